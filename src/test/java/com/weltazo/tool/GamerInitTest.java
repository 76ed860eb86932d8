/*
 * Tests of SDK start-up, run under Robolectric against the local analytics server that
 * AnalyticsTestBase supplies. With both keys set, init logs in, keeps a token and session, and
 * uploads startup; the location event waits in the queue until an explicit flush. A location
 * lookup error falls back to the location saved on the device. With empty keys nothing logs in,
 * nothing is uploaded and events stay queued.
 */
package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.weltazo.server.AnalyticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamerInitTest extends AnalyticsTestBase {

    @Test
    public void initLogsInStartsSessionAndSendsLocationAndStartup() {
        init("area-key", "account-secret");
        // startup goes out at once; the location answer comes later and is queued for the next flush
        await(() -> hasEvent("startup") && GamerCenter.session != null && queuedNames().contains("location"));
        // Forces the upload of the queued location event, so the next wait can find it on the
        // server.
        Gamer.gamerCenter.sendDataImmediately();
        await(() -> hasEvent("location") && allSent());

        assertTrue(loggedIn);
        assertNotNull(GamerCenter.tokenModel.getToken());
        // The offset between the server clock and the device clock must lie within 60000 ms on
        // either side.
        assertTrue(Math.abs(com.weltazo.constant.SdkConfig.serverTimeOffset) < 60000);
        // The body of the first recorded upload carries the app id and channel id.
        AnalyticsServer.Upload first = server.uploads().get(0);
        assertEquals("app01", first.body.getString("gameAPPID"));
        assertEquals("channel01", first.body.getString("channelId"));
        JSONObject location = null;
        // Keeps the last location event when several were uploaded; if none was, location stays
        // null and the next assertion fails with a NullPointerException.
        for (JSONObject event : server.events()) {
            if ("location".equals(event.getString("event"))) {
                location = event;
            }
        }
        assertEquals("CN", location.getString("country"));
        assertEquals("广东", location.getString("province"));
        assertEquals("深圳", location.getString("city"));
        // The location event is uploaded with a tick of 1.
        assertEquals(1, location.getIntValue("tick"));
        assertNotNull(location.getString("nodeId"));
    }

    @Test
    public void aLocationErrorKeepsTheLocationSavedEarlier() {
        // Saves a location answer in the code-0 format, with its fields under data, so that a
        // cached location exists before init runs.
        DeviceUtil.saveData(activity, "xz_key_location",
                "{\"code\":0,\"data\":{\"country\":\"中国\",\"province\":\"广东\",\"city\":\"深圳\",\"IP\":\"127.0.0.1\"}}");
        // Per the test name, this drops the server's place entry for the 127. prefix, so this
        // machine's location lookup ends in an error.
        server.removePlace("127.");
        init("area-key", "account-secret");
        await(() -> queuedNames().contains("location"));

        JSONObject location = queuedEvents().get(queuedNames().indexOf("location"));
        // The saved record has country "中国", yet the event reports "CN", so the event's country is
        // not copied verbatim from the saved JSON.
        assertEquals("CN", location.getString("country"));
        assertEquals("深圳", location.getString("city"));
    }

    @Test
    public void withoutKeysNothingLogsInAndEventsStayQueued() {
        init("", "");
        Gamer.gamerCenter.ButtonClick("start");
        Gamer.gamerCenter.sendDataImmediately();
        // With no login there is nothing to wait for, so the test gives background work 300 ms and
        // then checks that nothing happened.
        settle(300);

        assertNull(GamerCenter.tokenModel);
        assertFalse(loggedIn);
        assertTrue(server.uploads().isEmpty());
        // The first queued row is the button click, so no startup or location row was queued ahead
        // of it.
        assertEquals("button", queuedNames().get(0));
    }
}
