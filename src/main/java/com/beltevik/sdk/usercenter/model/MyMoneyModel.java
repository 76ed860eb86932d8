/*
 * Data bean pairing a balance string with an int flag for whether a payment password is set.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * payHome.do 返回的 data：余额（分）和是否已设置支付密码（0 未设置 / 1 已设置）
 */
public class MyMoneyModel {

    private String money;
    /**
     * Kept as an int, so any value other than 0 or 1 passes through unchanged.
     */
    private int payPassword;

    public String getMoney() {
        return this.money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getPayPassword() {
        return this.payPassword;
    }

    public void setPayPassword(int payPassword) {
        this.payPassword = payPassword;
    }
}
