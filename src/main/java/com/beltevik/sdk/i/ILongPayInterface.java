/*
 * Payment channel bridge: availability checks plus one launch method per channel.
 */
package com.beltevik.sdk.i;

/**
 * 支付渠道
 */
public interface ILongPayInterface {

    boolean hasPay();

    boolean isUseWX();

    void aliPay(String payInfo);

    void wxPay(String payInfo);

    void unionPay(String tn);
}
