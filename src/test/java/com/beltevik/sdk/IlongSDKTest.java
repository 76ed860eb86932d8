/*
 * Drives IlongSDK end to end under Robolectric through a SessionRig built for each test. The rig
 * supplies the activity, a server whose settings tests change, the recorded callback events and
 * wait helpers. The tests cover what init applies (theme, channel id, server time offset and
 * language dictionary), the language picked from settings or the device locale, login fetching key
 * and config before showing the chooser, login with no network, and the exit dialog. tearDown
 * resets the server clock skew to 0 and restores the Constant.ALLOWS_LANGUAGE value that setUp
 * saved, so no test's changes carry into the next.
 */
package com.beltevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.beltevik.sdk.enums.LanguageType;
import com.beltevik.sdk.enums.TypeTheme;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.tools.http.Constant;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IlongSDKTest {

    private SessionRig rig;
    private boolean allowsLanguage;

    @Before
    public void setUp() throws Exception {
        rig = new SessionRig(false);
        allowsLanguage = Constant.ALLOWS_LANGUAGE;
    }

    @After
    public void tearDown() {
        rig.server.clockSkew = 0;
        Constant.ALLOWS_LANGUAGE = allowsLanguage;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void initAppliesThemeChannelServerTimeAndDictionary() throws Exception {
        // A temporary zip with one META-INF entry holding 1024 becomes the app's sourceDir, so the
        // SDK reads 1024 from the installed package and getSid must return it.
        File apk = File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/9d0b011a75f9"));
            zip.write("1024".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(rig.activity.getPackageManager()).getInternalMutablePackageInfo(rig.activity.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        // The server clock is set one hour (3,600,000 ms) ahead, so offsetTime should come out
        // near that value.
        rig.server.clockSkew = 3600_000L;

        IlongSDK.getInstance().setTheme(TypeTheme.White);
        rig.init();
        // init finishes asynchronously, so the test waits for both the dictionary and the offset.
        // The wait accepts any offset above 3,500,000 ms to allow for request time.
        rig.waitFor(() -> IlongSDK.sdkDict != null && IlongSDK.getInstance().offsetTime > 3500_000L);

        // The White theme must have been applied to the activity as the ILong_Theme_White style.
        assertEquals(Integer.valueOf(R.style.ILong_Theme_White), shadowOf(rig.activity).callGetThemeResId());
        assertEquals("1024", IlongSDK.getInstance().getSid());
        // With a zh-rCN device locale, the dictionary holds the Chinese texts.
        assertEquals("验证码已发送", IlongSDK.sdkDict.getSDK_TOAST_CODE_SEND());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void fluentSettingsHideTheGuestEntryAndPickTheLanguage() throws Exception {
        // The setters return the SDK, so they chain. The explicitly set language replaces the
        // zh-rCN locale's texts, as the code-sent text asserted below shows.
        IlongSDK.getInstance().setGuestEnable(false).setLanguage(LanguageType.Japanese);
        rig.init();
        View chooser = rig.openChooser();

        // setGuestEnable(false) hides the guest entry in the chooser.
        assertEquals(View.GONE, chooser.findViewById(R.id.iv_login_check_guest).getVisibility());
        assertEquals("Code sent", IlongSDK.sdkDict.getSDK_TOAST_CODE_SEND());
    }

    @Test
    @Config(qualifiers = "ar")
    public void anArabicDeviceGetsTheArabicLanguage() {
        rig.init();
        // With no language set, the ar locale selects Arabic.
        assertEquals(LanguageType.Arabic, IlongSDK.getInstance().targetLanguage);
    }

    @Test
    public void loginFetchesKeyAndConfigAndShowsTheChooser() throws Exception {
        rig.init();
        IlongSDK.getInstance().login();
        rig.waitFor(() -> rig.fragment("login_check") != null);

        // login has fetched the key and the package config, whose guest_login is 1 here.
        assertTrue(IlongSDK.getInstance().isAcquireSOKey);
        assertEquals(1, IlongSDK.packInfoModel.getCommon_config().getGuest_login());
        View view = rig.fragment("login_check");
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_login_check_guest).getVisibility());
        // No saved account and no one-key login: only the guest entry is offered.
        assertEquals(View.GONE, view.findViewById(R.id.iv_login_check_account).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_login_check_phone).getVisibility());
        // Showing the chooser reports no callback event.
        assertTrue(rig.events.isEmpty());
    }

    @Test
    public void loginWithoutNetworkFails() {
        // A null active network makes the SDK see no connection.
        shadowOf(rig.activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        rig.init();
        String message = SdkTextProvider.getServiceFailedText();
        IlongSDK.getInstance().login();

        // The failure arrives before login() returns, carrying the service-failed text, and no
        // chooser dialog is created.
        assertEquals(Collections.singletonList("onFailed " + message), rig.events);
        assertNull(IlongSDK.getInstance().loginCheckDialog);
    }

    @Test
    public void exitDialogButtonReachesOnExit() {
        rig.init();
        IlongSDK.getInstance().exitSDK();
        // exitSDK shows its dialog through the main looper, so the looper is drained before the
        // fragment tagged normal is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) rig.activity.getFragmentManager().findFragmentByTag("normal");
        dialog.getDialog().findViewById(R.id.ilong_exit_sdk_out_btn).performClick();
        assertEquals(Collections.singletonList("onExit"), rig.events);
    }
}
