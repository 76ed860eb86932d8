/*
 * Real-name verification outcome: success, or failure with a message.
 */
package com.beltevik.sdk.i;

/**
 * 实名认证回调
 */
public interface ILongUserCardCallback {

    void onSuccess();

    void onFailed(String msg);
}
