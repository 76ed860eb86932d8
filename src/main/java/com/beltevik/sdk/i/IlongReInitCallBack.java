package com.beltevik.sdk.i;

/**
 * 获取密钥和 SDK 配置的回调
 */
public interface IlongReInitCallBack {

    void initSuccess();

    void initFail(String msg);
}
