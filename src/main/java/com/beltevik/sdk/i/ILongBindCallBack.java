/*
 * Reports whether the email is bound, or why the lookup failed.
 */
package com.beltevik.sdk.i;

/**
 * 查询邮箱绑定状态的回调
 */
public interface ILongBindCallBack {

    void onSuccess(boolean bind);

    void onFailed(String msg);
}
