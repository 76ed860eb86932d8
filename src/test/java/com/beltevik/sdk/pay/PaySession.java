package com.beltevik.sdk.pay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For PayTest and UpdateAccountTest: a fresh SDK against the account server stand-in, the game's
 * callbacks recorded as events, a guest login through the chooser, and a looper that runs until
 * the server's replies came back.
 */
public class PaySession {

    public final AccountServer server;
    public final Activity activity;
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public PaySession() throws Exception {
        server = AccountServer.start();
        Constant.ServerType = 0;
        Constant.Is_Overseas = false;
        Constant.initUrl();
        Field instance = IlongSDK.class.getDeclaredField("ilongSDK");
        instance.setAccessible(true);
        instance.set(null, null);
        IlongSDK.packInfoModel = null;
        IlongSDK.sdkDict = null;
        IlongSDK.mToken = null;
        IlongSDK.mUserInfo = null;
        IlongSDK.imgToken = null;
        IlongSDK.TYPE_USER = "USER_NORMAL";
        server.commonConfig.put("guest_pay", 0);
        server.commonConfig.put("force_realname", 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Puts back the statics a test may have changed (sandbox and overseas mode). */
    public void close() {
        Constant.ServerType = 0;
        Constant.Is_Overseas = false;
        Constant.initUrl();
    }

    public void init() {
        IlongSDK.getInstance().init(activity, "pay-app", new IlongLoginCallBack() {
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
                events.add("pay onSuccess " + result);
            }

            @Override
            public void onFailed() {
                events.add("pay onFailed");
            }

            @Override
            public void onCancel() {
                events.add("pay onCancel");
            }

            @Override
            public void onSuccess4Bind(String payType) {
                events.add("pay onSuccess4Bind " + payType);
            }
        }, () -> events.add("onExit"));
    }

    /** Inits the SDK and logs in as a guest. */
    public void loginAsGuest() throws InterruptedException {
        init();
        login();
    }

    /** Logs in: the player taps the guest entry of the chooser. */
    public void login() throws InterruptedException {
        IlongSDK.getInstance().login();
        waitFor(() -> IlongSDK.getInstance().loginCheckDialog != null);
        IlongSDK.getInstance().loginCheckDialog.getView().findViewById(R.id.iv_login_check_guest).performClick();
        waitFor(() -> events.contains("onSuccess") || guestTips() != null);
        if (guestTips() != null) {
            // With force_realname the guest's play time is shown first: the player enters the game.
            guestTips().performClick();
            waitFor(() -> events.contains("onSuccess"));
        }
        events.clear();
    }

    private static View guestTips() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View join = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.join_game);
        return join != null && join.isShown() ? join : null;
    }

    /** The game's order, as Unity hands it to pay(bundle). */
    public static Bundle order() {
        Bundle bundle = new Bundle();
        bundle.putString("amount", "6.0");
        bundle.putString("app_order_id", "G1001");
        bundle.putString("app_uid", "role-7");
        bundle.putString("notify_uri", "http://game.example/notify");
        bundle.putString("product_name", "60钻石");
        bundle.putString("product_id", "diamond60");
        bundle.putString("app_username", "勇者");
        return bundle;
    }

    /** The dialog fragment shown under the tag, or null. */
    public DialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.isRemoving() ? null : dialog;
    }

    /** The player taps a view of the dialog fragment shown under the tag. */
    public void tap(String tag, int id) {
        shown(tag).getView().findViewById(id).performClick();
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
