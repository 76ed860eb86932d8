package com.obrelin.pingFramwork

/**
 * 路由追踪回调,都在UI线程回调
 */
interface TraceRouteListener {
    /**
     * 追踪出错
     * @param errCode 错误码
     * @param errMsg 错误信息
     */
    fun OnNetTraceError(errCode: Int, errMsg: String)

    /**
     * 每一跳的结果 {"ttl":int,"ip":String,"time":float}
     */
    fun OnNetTraceUpdated(traceInfo: String)

    /**
     * 追踪完成 {"routes":[...],"target":String,"targetIP":String}
     */
    fun OnNetTraceFinished(traceInfo: String)
}
