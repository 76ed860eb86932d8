package com.obrelin.pingFramwork

/**
 * 一次路由追踪任务
 * @param host 目标地址
 * @param hop 当前跳数(ttl),从起始编号开始
 */
class TraceTask(var host: String, var hop: Int)
