package com.obrelin.pingFramwork

/**
 * 单次ping任务
 * @param host 目标地址
 */
class PingTask(var host: String)
