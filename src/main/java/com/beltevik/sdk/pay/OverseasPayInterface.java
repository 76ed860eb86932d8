/*
 * Implements ILongPayInterface without any payment: hasPay and isUseWX always return false, and
 * each pay method only shows a long toast. The Activity argument is ignored.
 */
package com.beltevik.sdk.pay;

import android.app.Activity;

import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.i.ILongPayInterface;

public class OverseasPayInterface implements ILongPayInterface {

    public OverseasPayInterface(Activity activity) {
    }

    // 是否有支付渠道
    @Override
    public boolean hasPay() {
        return false;
    }

    // 是否有微信支付
    @Override
    public boolean isUseWX() {
        return false;
    }

    // 调用支付宝支付
    @Override
    public void aliPay(String params) {
        ToastUtils.showMainLong("海外版不支持支付");
    }

    // 调用微信支付
    @Override
    public void wxPay(String params) {
        ToastUtils.showMainLong("海外版不支持支付");
    }

    // 调用银联支付
    @Override
    public void unionPay(String tn) {
        ToastUtils.showMainLong("海外版不支持支付");
    }
}
