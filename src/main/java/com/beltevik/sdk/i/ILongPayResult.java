/*
 * Channel results keyed by an integer pay type, with a message on failure.
 */
package com.beltevik.sdk.i;

/**
 * 支付渠道的支付结果
 */
public interface ILongPayResult {

    void lyPayNo(int payType, String msg);

    void lyPayYes(int payType);
}
