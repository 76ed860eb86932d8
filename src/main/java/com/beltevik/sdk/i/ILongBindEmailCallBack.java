/*
 * Receives the bind state once the email binding flow ends.
 */
package com.beltevik.sdk.i;

/**
 * 绑定邮箱结果
 */
public interface ILongBindEmailCallBack {

    void update(boolean bind);
}
