/*
 * Two-outcome callback for the data server login; neither method carries any arguments.
 */
package com.weltazo.tool;

/**
 * 数据服务器登录结果回调
 */
public interface XZLoginCallBack {
    void onLoginSuccess();

    void onLoginFailed();
}
