/*
 * Abstract callback for one request: subclasses implement ReqYes for a response body and ReqNo for
 * a NetException, each receiving the params.
 */
package com.beltevik.sdk.tools.http;

/**
 * HttpUtil 请求的回调：ReqYes 收到响应，ReqNo 请求失败；两者都带回发起请求时的参数
 */
public abstract class SdkJsonReqHandler {

    protected final Object params;

    public SdkJsonReqHandler(Object params) {
        this.params = params;
    }

    public abstract void ReqYes(Object params, String body);

    public abstract void ReqNo(Object params, NetException e);
}
