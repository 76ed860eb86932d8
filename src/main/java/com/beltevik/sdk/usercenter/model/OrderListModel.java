/*
 * Typed bean for the order-list reply: code, msg and a List of CenterOrderModel entries.
 */
package com.beltevik.sdk.usercenter.model;

import java.util.List;

/**
 * getOrder.do 解密后的整个返回：订单列表在 data 中
 */
public class OrderListModel {

    private int code;
    private String msg;
    /**
     * Null until set; no empty list is created here, so check it before iterating.
     */
    private List<CenterOrderModel> data;

    public int getCode() {
        return this.code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<CenterOrderModel> getData() {
        return this.data;
    }

    public void setData(List<CenterOrderModel> data) {
        this.data = data;
    }
}
