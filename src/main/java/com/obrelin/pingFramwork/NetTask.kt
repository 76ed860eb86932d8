/*
 * Runs one trace on the AsyncTask background thread by handing TraceRouteCore a TraceTask built
 * from the host at index 0 and the starting hop at index 3.
 */
package com.obrelin.pingFramwork

import android.os.AsyncTask
import android.util.Log

/**
 * 在后台线程执行路由追踪
 * 参数: targetIp, count, byteSize, startIndex, activity
 */
@Suppress("DEPRECATION")
class NetTask : AsyncTask<Any?, Void, Void?>() {

    override fun doInBackground(vararg params: Any?): Void? {
        val host = params[0] as String
        val startIndex = params[3] as Int
        Log.e("路由", "NetTask start $host")
        TraceRouteCore.instance.execTrace(TraceTask(host, startIndex))
        return null
    }
}
