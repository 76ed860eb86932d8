/*
 * Robolectric tests of the TraceRouteCore singleton's listener. start registers a listener that
 * stores the error text, collects each hop update and keeps the finished report, then starts a
 * trace from a fresh activity. One test traces to loopback and checks that the finished JSON's
 * routes match the updates one for one; the other checks that a blank host is rejected with an
 * error and no other callback.
 */
package com.obrelin.pingFramwork

import android.app.Activity
import android.os.Looper
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TraceRouteCoreTest {
    private val updates = ArrayList<String>()
    private var finished: String? = null
    private var error: String? = null

    private fun start(host: String) {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TraceRouteCore.instance.setRouterListener(object : TraceRouteListener {
            override fun OnNetTraceError(errCode: Int, errMsg: String) { error = "$errCode $errMsg" }
            override fun OnNetTraceUpdated(traceInfo: String) { updates.add(traceInfo) }
            override fun OnNetTraceFinished(traceInfo: String) { finished = traceInfo }
        })
        TraceRouteCore.instance.startRouter(activity, host)
    }

    @Test
    fun traceToLocalhostReportsHopsThenRoutes() {
        start("127.0.0.1")
        // The trace finishes off the test thread, so the loop idles the main looper every 20 ms
        // until the report arrives or 20 seconds pass; on timeout finished!! throws.
        val end = System.currentTimeMillis() + 20000
        while (finished == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val json = JSONObject(finished!!)
        assertEquals("127.0.0.1", json.getString("target"))
        assertEquals("127.0.0.1", json.getString("targetIP"))
        val routes = json.getJSONArray("routes")
        assertEquals(updates.size, routes.length())
        val last = routes.getJSONObject(routes.length() - 1)
        // Each update is the JSON text of one route entry, so the last update must equal the last
        // entry serialized again.
        assertEquals(updates.last(), last.toString())
        assertEquals("127.0.0.1", last.getString("ip"))
        assertTrue(last.getDouble("time") >= 0)
        assertNull(error)
    }

    @Test
    fun blankHostGivesError() {
        start(" ")
        shadowOf(Looper.getMainLooper()).idle()
        // A one-space host counts as blank; the error is expected after a single idle, with no
        // updates and no finished report.
        assertEquals("10222 目标地址不能为空", error)
        assertNull(finished)
        assertTrue(updates.isEmpty())
    }
}
