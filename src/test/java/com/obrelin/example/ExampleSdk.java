package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The game's part of the account SDK: starts the account server stand-in, then calls the SDK as a
 * game does (init with its three callbacks, then login), printing each callback. Runs under
 * Robolectric: it idles the main looper until the login chooser is shown, then plays the
 * player who taps the guest entry, until the login ends. The other parts of the example start
 * from here, each on a freshly started game.
 */
public class ExampleSdk {

    /** Set by the login callbacks: the login ended without the chooser. */
    private static volatile boolean ended;

    public static void run(Activity activity) {
        // The game starts as on a fresh install: no saved accounts, no device id of the SDK.
        ended = false;
        for (String prefs : new String[]{"ilong_sdk_data", "ilong_sdk_sp"}) {
            activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        AccountServer.start();
        IlongSDK.getInstance().init(activity, "example-app", new IlongLoginCallBack() {
            @Override
            public void onSuccess(String session) {
                System.out.println("[ExampleSdk] login onSuccess session=" + session);
                ended = true;
            }

            @Override
            public void onFailed(String msg) {
                System.out.println("[ExampleSdk] login onFailed " + msg);
                ended = true;
            }

            @Override
            public void onCancel() {
                System.out.println("[ExampleSdk] login onCancel");
                ended = true;
            }

            @Override
            public void onLogout(LogoutType type) {
                System.out.println("[ExampleSdk] onLogout " + type);
            }

            @Override
            public void onSwitchAccount(String session) {
                System.out.println("[ExampleSdk] onSwitchAccount " + session);
            }
        }, new ILongPayCallback() {
            @Override
            public void onSuccess(String result) {
                System.out.println("[ExampleSdk] pay onSuccess " + result);
            }

            @Override
            public void onFailed() {
                System.out.println("[ExampleSdk] pay onFailed");
            }

            @Override
            public void onCancel() {
                System.out.println("[ExampleSdk] pay onCancel");
            }

            @Override
            public void onSuccess4Bind(String payType) {
                System.out.println("[ExampleSdk] pay onSuccess4Bind " + payType);
            }
        }, new ILongExitCallback() {
            @Override
            public void onExit() {
                System.out.println("[ExampleSdk] onExit");
            }
        });
        IlongSDK.getInstance().login();
        idleUntil(() -> ended || IlongSDK.getInstance().loginCheckDialog != null);
        System.out.println("[ExampleSdk] login chooser shown: " + (IlongSDK.getInstance().loginCheckDialog != null));
        if (IlongSDK.getInstance().loginCheckDialog == null) {
            return;
        }
        // The player taps the guest entry of the chooser.
        View guest = IlongSDK.getInstance().loginCheckDialog.getView().findViewById(R.id.iv_login_check_guest);
        if (guest.getVisibility() == View.VISIBLE) {
            System.out.println("[ExampleSdk] the player taps the guest entry");
            guest.performClick();
            idleUntil(() -> ended);
        }
    }

    /** The replies come back on the main looper, which runs here only when it is idled (10 s at most). */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
