/*
 * Exercises AppUtil's static helpers under Robolectric, with a resumed Activity placed in
 * UnityPlayer.currentActivity so the helpers that take no Context have one to work on. Each test
 * covers one area: the channel id read from the APK's ZIP comment, manifest meta-data or a
 * built-in default; the install intent; notch height chosen by ROM system properties; the exit
 * dialog; error forwarding to GameAgent; and package, clipboard and permission checks. The APK
 * path is held in a static field, so the channel test resets it before reading.
 */
package com.obrelin.autochess.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import com.tencent.bugly.agent.GameAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start other activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void channelIdFromApkCommentElseMetaDataElseBuildDefault() throws Exception {
        // A one-entry ZIP is enough to act as the APK, since the channel id lives in the archive
        // comment rather than in an entry.
        File apk = tmp.newFile("game.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(1);
        }
        // Pointing sourceDir at the temp file makes GetApkAbsPath and GetDownloadChannelId use
        // this archive.
        ApplicationInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        info.sourceDir = apk.getPath();
        ReflectionHelpers.setStaticField(AppUtil.class, "apkAbsPath", ""); // cached per process
        assertEquals(apk.getPath(), AppUtil.GetApkAbsPath());

        // The lookup order shows step by step: with no comment and no meta-data the built-in
        // default comes back, and CHANNEL_ID meta-data then replaces it.
        assertEquals("vietnam", AppUtil.GetDownloadChannelId());
        info.metaData = new Bundle();
        info.metaData.putString("CHANNEL_ID", "meta_channel");
        assertEquals("meta_channel", AppUtil.GetDownloadChannelId());

        AppUtil.WriteApkChannelId(apk.getPath(), "first");
        AppUtil.WriteApkChannelId(apk.getPath(), "google_play"); // replaces the comment written before
        assertEquals("google_play", AppUtil.ReadApkChannelId(apk.getPath()));
        // The meta-data set above is still present, so this shows the archive comment takes
        // priority over it.
        assertEquals("google_play", AppUtil.GetDownloadChannelId());
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals(1, zip.size()); // still a valid ZIP
        }
        assertTrue(AppUtil.checkHasFileInApkFile("images/android-logo-mask.png")); // the framework's, seen by every app
        assertFalse(AppUtil.checkHasFileInApkFile("no/such/asset.bin"));
    }

    @Test
    public void installIntentGoesThroughTheFileProvider() throws Exception {
        File file = new File(activity.getFilesDir(), "update.apk");
        assertTrue(file.createNewFile());
        // The file lies under getFilesDir, so the URI uses the provider's files mapping plus the
        // bare name rather than the file path.
        AppUtil.InstallAPK(file.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.vng.autochess.apputil.fileprovider/files/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void notchHeightPerRomType() {
        assertEquals(0f, AppUtil.getNotchHeight(), 0f);
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals(0f, AppUtil.getNotchHeight(), 0f);
        // A ro.miui.ui.version.name value alone still gives 0; only with ro.miui.notch set to 1
        // does the height become 80.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertEquals(80f, AppUtil.getNotchHeight(), 0f);
        ShadowSystemProperties.override("ro.miui.ui.version.name", "");
        // With that name cleared, ro.build.version.opporom decides, and this branch also needs its
        // package-manager feature before it reports 80.
        ShadowSystemProperties.override("ro.build.version.opporom", "V7");
        assertEquals(0f, AppUtil.getNotchHeight(), 0f);
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(80f, AppUtil.getNotchHeight(), 0f);
        ShadowSystemProperties.override("ro.build.version.opporom", "");
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10"); // no HwNotchSizeUtil here
        assertEquals(0f, AppUtil.getNotchHeight(), 0f);
    }

    @Test
    @SuppressWarnings("removal")
    public void exitDialogOkFinishesAndEndsTheProcess() {
        // Clicking OK posts its work, which runs only when the main looper is idled below, under
        // the exit veto.
        AppUtil.showExitDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SecurityManager before = System.getSecurityManager();
        // This manager turns System.exit into a SecurityException carrying the status, so the test
        // JVM keeps running and the status can be checked; checkPermission is left empty so every
        // other check, including restoring the old manager, passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("System.exit not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(activity.isFinishing());
        // The process shadow records the kill of this pid instead of ending the JVM, so it can be
        // asserted afterwards.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void errorsGoToBuglyAndGameAgent() {
        AppUtil.reportException(new IllegalStateException("caught")); // Bugly not initialised: dropped quietly
        AppUtil.reportError("lua", "attempt to index nil");
        // gameType and the newest entry of GameAgent.exceptions hold what reportError passed on:
        // the tag and message in place, alongside three other values.
        assertEquals(2, GameAgent.gameType);
        assertArrayEquals(new Object[]{4, "lua", "", "attempt to index nil", false},
                GameAgent.exceptions.get(GameAgent.exceptions.size() - 1));
    }

    @Test
    public void packagesClipboardAndPermissions() {
        // The app's own package is always installed; the other one exists only after the shadow
        // installs it.
        assertTrue(AppUtil.checkApkExist(activity, activity.getPackageName()));
        assertFalse(AppUtil.checkApkExist(activity, "com.example.absent"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(AppUtil.checkAppInstalled(activity, "com.example.other"));
        assertFalse(AppUtil.checkAppInstalled(activity, "com.example.absent"));

        AppUtil.CopyTextToClipboard("邀请码 123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String location = Manifest.permission.ACCESS_COARSE_LOCATION;
        // Before the grant both calls return false and checkAndRequestPermission requests exactly
        // this one permission; after the grant it returns true.
        assertFalse(AppUtil.checkHasPermission(location));
        assertFalse(AppUtil.checkAndRequestPermission(location));
        assertArrayEquals(new String[]{location}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(location);
        assertTrue(AppUtil.checkAndRequestPermission(location));
    }
}
