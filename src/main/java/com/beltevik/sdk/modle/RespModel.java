/*
 * Generic reply envelope with an error code, error text and a payload.
 */
package com.beltevik.sdk.modle;

/**
 * 接口返回的通用结构：errno 为 200 时成功，data 为数据的 JSON 文本
 */
public class RespModel {

    private int errno;
    private String errinfo;
    /**
     * The payload stays as JSON text and needs a second parse into its own model.
     */
    private String data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getErrinfo() {
        return errinfo;
    }

    public void setErrinfo(String errinfo) {
        this.errinfo = errinfo;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
