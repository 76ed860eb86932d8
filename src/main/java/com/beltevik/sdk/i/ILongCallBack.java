/*
 * Single notification with no arguments, for callers that need no result data.
 */
package com.beltevik.sdk.i;

/**
 * 通用回调
 */
public interface ILongCallBack {

    void onCall();
}
