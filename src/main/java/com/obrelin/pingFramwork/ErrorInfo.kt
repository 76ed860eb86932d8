/*
 * Groups numeric error codes and Chinese message strings as compile-time constants in one shared
 * object.
 */
package com.obrelin.pingFramwork

object ErrorInfo {
    const val IP_ADDRESS_ERROR = 10222
    const val IP_ADDRESS_ERROR_INFO_1 = "目标地址解析失败,请确定目标地址正确"
    const val IP_ADDRESS_ERROR_INFO = "目标地址不能为空"
    const val IP_ADDRESS_ERROR_INFO_2 = "请先等待上一次完成后再试"
    const val NO_FINISH = 10223

}
