package com.obrelin.pingFramwork

import android.app.Activity

interface Business {
    /**
     * @param activity 页面对象
     * @param host hostName 目标ip或域名
     * @param maxHops ping跳数,不传默认当前设备值
     * @param packetSize ping包大小,不传默认当前设备值
     * @param timeout 超时时间,单位毫秒,,不传默认当前设备值,最多0-255
     */
    fun startRouter(
        activity: Activity,
        host: String,
        maxHops: Int? = null,
        packetSize: Int? = null,
        timeout: Int? = null
    )

    /**
     * The argument defaults to null, so calling this with no argument passes a null listener.
     */
    fun setRouterListener(listener: TraceRouteListener? = null)

    /**
     * 在后台线程执行一次追踪(NetTask调用)
     */
    fun execTrace(trace: TraceTask)


}
