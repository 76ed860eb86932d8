package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.stub.server.AccountServer;

import java.time.Duration;

/**
 * The game's part of the account SDK: starts the account server stand-in, then calls the SDK as a
 * game does (init with its three callbacks, then login), printing each callback. Runs under
 * Robolectric: it idles the main looper until the login chooser is shown (or 10 s pass).
 */
public class ExampleSdk {

    /** Set by the login callbacks: the login ended without the chooser. */
    private static volatile boolean ended;

    public static void run(Activity activity) {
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
        // The replies come back on the main looper, which runs here only when it is idled.
        long end = System.currentTimeMillis() + 10_000;
        while (!ended && IlongSDK.getInstance().loginCheckDialog == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[ExampleSdk] login chooser shown: " + (IlongSDK.getInstance().loginCheckDialog != null));
    }
}
