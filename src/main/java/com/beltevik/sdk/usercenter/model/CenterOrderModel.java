/*
 * Mutable data bean for one order entry: id, creation time, product name, amount and status, each
 * with a getter and setter.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * getOrder.do 返回 data 数组中的一个订单
 */
public class CenterOrderModel {

    private int id;
    /**
     * Stored as a long, unlike the int id and amount.
     */
    private long createTime;
    private String productName;
    /**
     * Held as an int, while the balance beans keep money as a String.
     */
    private int amount;
    /**
     * Raw int code; no constants for its values are defined here.
     */
    private int status;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getProductName() {
        return this.productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getAmount() {
        return this.amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
