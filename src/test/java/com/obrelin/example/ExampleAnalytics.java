/*
 * Runs the analytics client against a local AnalyticsServer and blocks in await until the expected
 * events have arrived, so the printout matches what was uploaded. server is shared static state:
 * run sets it, printReceived and hasEvent read it, and onPause waits for the online event only
 * once it is set, so a pause before run skips the wait.
 */
package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.weltazo.em.PaymentType;
import com.weltazo.em.TypeVirtualCurrency;
import com.weltazo.server.AnalyticsServer;
import com.weltazo.tool.Gamer;
import com.weltazo.tool.GamerCenter;
import com.weltazo.tool.XZLoginCallBack;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * The game's analytics calls (com.weltazo): run(activity) starts the analytics server stand-in, calls
 * Gamer.init as the game does, reports a few events and prints what the server received. The host
 * activity forwards onResume/onPause, permission and activity results to the static hooks below.
 */
public final class ExampleAnalytics {
    private static AnalyticsServer server;

    public static void run(Activity activity) {
        try {
            // run declares no checked exceptions, so a failed start is rethrown unchecked.
            server = AnalyticsServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Maps addresses starting with 127. to a region, so events sent from this machine get one.
        server.addPlace("127.", "中国", "广东", "深圳");
        System.out.println("-- analytics: Gamer.init");
        // channel, game area (the login access key), app id, permission tips, account (the secret key), country
        final GamerCenter center = Gamer.init(activity, "channel01", "demo-access-key", "app01", true,
                "demo-secret-key", "CN", new XZLoginCallBack() {
                    @Override
                    public void onLoginSuccess() {
                        System.out.println("analytics login: success");
                    }

                    @Override
                    public void onLoginFailed() {
                        System.out.println("analytics login: failed");
                    }
                });
        // Waits for a session and a first event before the player's events, so these are sent
        // after the client is up.
        await(() -> GamerCenter.session != null && server.events().size() >= 1);
        System.out.println("-- analytics: the player logs in and plays");
        center.setGameArea("s1");
        center.setRoleId("role-1");
        center.Login("player-1");
        center.ButtonClick("start");
        center.gameBegin("1-1");
        center.gameComplete("1-1");
        center.buyGift("starter", TypeVirtualCurrency.CNY, 6, "order-1", PaymentType.WECHAT);
        center.sendDataImmediately();
        // sendDataImmediately pushes the queue; the wait then lasts until a levelsComplete event
        // is on the server, or 20 s pass.
        await(() -> hasEvent("levelsComplete"));
        printReceived();
    }

    public static void onResume() {
        Gamer.onResume();
    }

    /** Reports the online time and uploads the queue. */
    public static void onPause() {
        Gamer.onPause();
        if (server != null) {
            await(() -> hasEvent("online"));
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Gamer.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only while Gamer.gamerCenter is set; before that the result is dropped.
        if (Gamer.gamerCenter != null) {
            Gamer.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void printReceived() {
        System.out.println("analytics server received " + server.uploads().size() + " upload(s), events:");
        for (JSONObject event : server.events()) {
            // getIntValue gives 0 when tick is absent, so an event without it prints tick=0.
            System.out.println("  " + event.getString("event") + " tick=" + event.getIntValue("tick") + " " + event);
        }
    }

    private static boolean hasEvent(String name) {
        for (JSONObject event : server.events()) {
            if (name.equals(event.getString("event"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Polls every 20 ms for at most 20 s, idling the main looper between checks so callbacks
     * posted there run; on timeout or interrupt it returns silently, so callers cannot tell which
     * happened.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private ExampleAnalytics() {
    }
}
