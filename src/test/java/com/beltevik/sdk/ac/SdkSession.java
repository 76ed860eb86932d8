package com.beltevik.sdk.ac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.stub.server.AccountServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the tests of registration, password recovery and the web pages: a fresh SDK on a new
 * activity, initialised against the account server stand-in, with the game's login callbacks
 * kept in events; the player's taps and typing; the main looper run until the server replied.
 */
public class SdkSession {

    public final AccountServer server = AccountServer.start();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final Activity activity;

    public SdkSession(boolean overseas) throws Exception {
        // Another test may have loaded Constant before the server set its address.
        Constant.initUrl();
        Field instance = IlongSDK.class.getDeclaredField("ilongSDK");
        instance.setAccessible(true);
        instance.set(null, null);
        IlongSDK.packInfoModel = null;
        IlongSDK.sdkDict = null;
        IlongSDK.imgToken = null;
        Constant.Is_Overseas = overseas;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        IlongSDK.getInstance().login();
        waitFor(() -> dialog("login_check") != null && IlongSDK.sdkDict != null);
    }

    /** A unique phone number, as the server keeps its accounts for the whole run. */
    public static String newPhone() {
        return "13" + String.valueOf(System.nanoTime() % 1_000_000_000L + 1_000_000_000L).substring(1);
    }

    /** The view of the shown dialog fragment with this tag (the latest one), or null. */
    public View dialog(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public void tap(View root, int id) {
        assertTrue("not enabled", root.findViewById(id).isEnabled());
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (the SDK's replies arrive there from okhttp's threads) until done. */
    public void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; server saw " + server.requests() + ", events " + events,
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
