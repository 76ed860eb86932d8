/*
 * Drives the static lifecycle hooks of Gamer and the instance calls of GamerCenter, then checks
 * the result on the local analytics server or in the local queue. The event helper reads uploaded
 * events, and queuedEvents reads rows that were never sent. Each test starts from init or
 * initAndSettle, which the base class supplies.
 */
package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.alibaba.fastjson.JSONObject;
import com.game.unity.permission.PermissionReslutListener;
import com.game.unity.permission.PermissionsManager;
import com.weltazo.server.AnalyticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lifecycle, crash, traceroute and the settings that reach the upload. */
@RunWith(RobolectricTestRunner.class)
public class GamerTest extends AnalyticsTestBase {

    /**
     * Scans every uploaded event in order and returns the last one whose "event" field equals
     * name, or null when none matches.
     */
    private JSONObject event(String name) {
        JSONObject found = null;
        for (JSONObject event : server.events()) {
            if (name.equals(event.getString("event"))) {
                found = event;
            }
        }
        return found;
    }

    @Test
    public void resumeAndPauseReportOnlineTime_unlessPermission200IsPending() throws Exception {
        initAndSettle();
        Thread.sleep(20);
        long resumed = DeviceUtil.getOffsetTime();
        Gamer.onResume();
        String[] camera = {Manifest.permission.CAMERA};
        // Leaves a CAMERA request with code 200 open; while it is open, onPause must not queue an
        // online event.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, camera,
                new PermissionReslutListener() {
                }, 200);
        Gamer.onPause();
        assertFalse(queuedNames().contains("online"));

        // Delivers the result for request 200 with -1, Android's PERMISSION_DENIED value. This
        // clears the pending state, so the second onPause reports online time.
        Gamer.onRequestPermissionsResult(200, camera, new int[]{-1});
        Gamer.onPause();
        await(() -> hasEvent("online"));
        JSONObject online = event("online");
        // The offset time is read just before onResume, so the reported start can be no earlier
        // than that reading.
        assertTrue(online.getLongValue("start") >= resumed);
        assertTrue(online.getLongValue("end") >= online.getLongValue("start"));
    }

    @Test
    public void crashBecomesErrorEvent() {
        GamerCenter center = init("", "");
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installs a no-op default handler first, so that whatever registerCrashHandler keeps of
        // the handler it finds does not reach the test runner's handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        try {
            center.registerCrashHandler();
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom"));
        } finally {
            // Restores the runner's handler even if the crash call throws, so later tests see the
            // usual default handler.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Read from the queue, not from the server: init ran with empty keys, so nothing logs in
        // or uploads.
        JSONObject error = queuedEvents().get(0);
        assertEquals("error", error.getString("event"));
        // Only the start is fixed, in Throwable.toString form "class: message".
        assertTrue(error.getString("error").startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void tracerouteToLocalHostIsUploaded() {
        GamerCenter center = initAndSettle();
        center.setTracerouteEventWithHost(activity, "127.0.0.1");
        await(() -> hasEvent("traceroute"));
        JSONObject trace = event("traceroute");
        assertEquals("127.0.0.1", trace.getString("target"));
        // The first hop recorded for the loopback target is the loopback address itself.
        assertEquals("127.0.0.1", trace.getJSONArray("routes").getJSONObject(0).getString("ip"));
    }

    @Test
    public void settingsReachTheUpload() {
        GamerCenter center = initAndSettle();
        center.setGameArea("area-9");
        center.setGameServer("server-2");
        center.setRoleId("role-7");
        Gamer.setDeviceID("idfa-1");
        Gamer.setEncode(1);
        // A second setEncode call does not replace the first: the upload still carries encode 1.
        Gamer.setEncode(5);
        center.sendDataImmediately();
        await(() -> hasEvent("setGameServer"));

        AnalyticsServer.Upload upload = server.uploads().get(0);
        assertEquals(1, upload.encode);
        assertEquals("area-9", upload.body.getString("gameArea"));
        assertEquals("role-7", upload.body.getString("roleId"));
        assertEquals("idfa-1", upload.body.getString("idfaimei"));
        // The setGameServer event carries "server-2" under the "gameArea" key, while the upload
        // body's gameArea still holds "area-9".
        assertEquals("server-2", event("setGameServer").getString("gameArea"));
    }
}
