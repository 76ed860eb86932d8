package com.beltevik.sdk.i;

/**
 * 游客升级账号的回调；onFailed: 1 非游客账号，2 升级失败，3 未登录
 */
public interface ILongUpdateAccountCallback {

    void onSuccess();

    void onFailed(int code);
}
