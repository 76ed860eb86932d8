/*
 * Callback interface with one method for a failure as an IOException and one for the text result.
 */
package com.beltevik.sdk.usercenter.helper;

import java.io.IOException;

/**
 * HttpUtils 请求结果回调：onResponse 收到解密后的文本，onFail 收到网络或解析失败。
 */
public interface IHttpCallback {

    void onFail(IOException e);

    void onResponse(String result);
}
