/*
 * Game-side receiver of payment success, bind success, failure or cancel.
 */
package com.beltevik.sdk.i;

/**
 * 支付回调（游戏实现）
 */
public interface ILongPayCallback {

    void onSuccess(String result);

    void onSuccess4Bind(String payType);

    void onFailed();

    void onCancel();
}
