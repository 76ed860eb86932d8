/*
 * Plain data holder for a single balance value, kept as a String with a getter and setter.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * accountHome.do 返回的 data：余额（分）
 */
public class CenterHomeData {

    private String money;

    public String getMoney() {
        return this.money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
