/*
 * Payment outcomes as fixed constants, one per possible result.
 */
package com.beltevik.sdk.enums;

/**
 * 支付结果
 */
public enum PayResultType {
    SUCCESS, FAIL_PAY, CANEL
}
