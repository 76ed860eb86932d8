package com.beltevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.beltevik.sdk.enums.LanguageType;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.TypeTheme;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IlongSDKTest {

    private AccountServer server;
    private Activity activity;
    private boolean allowsLanguage;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        // Another test may have loaded Constant before the server set its address.
        Constant.initUrl();
        Field instance = IlongSDK.class.getDeclaredField("ilongSDK");
        instance.setAccessible(true);
        instance.set(null, null);
        IlongSDK.packInfoModel = null;
        IlongSDK.sdkDict = null;
        allowsLanguage = Constant.ALLOWS_LANGUAGE;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.clockSkew = 0;
        Constant.ALLOWS_LANGUAGE = allowsLanguage;
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void initAppliesThemeChannelServerTimeAndDictionary() throws Exception {
        File apk = File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/9d0b011a75f9"));
            zip.write("1024".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();
        server.clockSkew = 3600_000L;

        IlongSDK.getInstance().setTheme(TypeTheme.White);
        init();
        waitFor(() -> IlongSDK.sdkDict != null && IlongSDK.getInstance().offsetTime > 3500_000L);

        assertEquals(Integer.valueOf(R.style.ILong_Theme_White), shadowOf(activity).callGetThemeResId());
        assertEquals("1024", IlongSDK.getInstance().getSid());
        assertEquals("验证码已发送", IlongSDK.sdkDict.getSDK_TOAST_CODE_SEND());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void fluentSettingsHideTheGuestEntryAndPickTheLanguage() throws Exception {
        IlongSDK.getInstance().setGuestEnable(false).setLanguage(LanguageType.English);
        init();
        IlongSDK.getInstance().login();
        waitFor(() -> chooser() != null && IlongSDK.sdkDict != null);

        assertEquals(View.GONE, chooser().findViewById(R.id.iv_login_check_guest).getVisibility());
        assertEquals("Code sent", IlongSDK.sdkDict.getSDK_TOAST_CODE_SEND());
    }

    @Test
    public void loginFetchesKeyAndConfigAndShowsTheChooser() throws Exception {
        init();
        IlongSDK.getInstance().login();
        waitFor(() -> chooser() != null);

        assertTrue(IlongSDK.getInstance().isAcquireSOKey);
        assertEquals(1, IlongSDK.packInfoModel.getCommon_config().getGuest_login());
        View view = chooser();
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_login_check_guest).getVisibility());
        // No saved account and no one-key login: only the guest entry is offered.
        assertEquals(View.GONE, view.findViewById(R.id.iv_login_check_account).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_login_check_phone).getVisibility());
        assertTrue(events.isEmpty());
    }

    @Test
    public void loginWithoutNetworkFails() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        init();
        String message = SdkTextProvider.getServiceFailedText();
        IlongSDK.getInstance().login();

        assertEquals(Collections.singletonList("onFailed " + message), events);
        assertNull(IlongSDK.getInstance().loginCheckDialog);
    }

    @Test
    public void exitDialogButtonReachesOnExit() {
        init();
        IlongSDK.getInstance().exitSDK();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("normal");
        dialog.getDialog().findViewById(R.id.ilong_exit_sdk_out_btn).performClick();
        assertEquals(Collections.singletonList("onExit"), events);
    }

    private View chooser() {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("login_check");
        return dialog == null ? null : dialog.getView();
    }

    private void init() {
        IlongSDK.getInstance().init(activity, "test-app", new IlongLoginCallBack() {
            @Override
            public void onSuccess(String session) {
                events.add("onSuccess");
            }

            @Override
            public void onFailed(String msg) {
                events.add("onFailed " + msg);
            }

            @Override
            public void onCancel() {
                events.add("onCancel");
            }

            @Override
            public void onLogout(LogoutType type) {
                events.add("onLogout " + type);
            }

            @Override
            public void onSwitchAccount(String session) {
                events.add("onSwitchAccount");
            }
        }, new ILongPayCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess4Bind(String payType) {
            }
        }, () -> events.add("onExit"));
    }

    /** Runs the main looper (the SDK's replies arrive there from okhttp's threads) until done. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; server saw " + server.requests() + ", events " + events,
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
