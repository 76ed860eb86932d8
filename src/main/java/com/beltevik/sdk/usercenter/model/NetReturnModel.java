/*
 * Outer envelope of a server reply: an int code, a message and a data payload.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * 服务器返回的外层数据：code、msg、data
 */
public class NetReturnModel {

    private int code;
    /**
     * Kept as raw text, so turning the payload into one of the data beans is a separate step.
     */
    private String data;
    private String msg;

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
