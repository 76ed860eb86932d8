/*
 * Holds the activation method entry of the SDK configuration: an integer code plus texts for a
 * title, a message and a cancel option, each with a plain getter and setter.
 */
package com.beltevik.sdk.modle;

/**
 * 账号激活方式（SDK 配置 activationMethod）
 */
public class ActivationMethod {

    /**
     * Defaults to 0 until it is set.
     */
    private int activationMethodCode;
    private String title;
    private String msg;
    private String cancel_info;

    public int getActivationMethodCode() {
        return activationMethodCode;
    }

    public void setActivationMethodCode(int activationMethodCode) {
        this.activationMethodCode = activationMethodCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCancel_info() {
        return cancel_info;
    }

    public void setCancel_info(String cancel_info) {
        this.cancel_info = cancel_info;
    }
}
