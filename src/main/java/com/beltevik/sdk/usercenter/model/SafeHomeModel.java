/*
 * Data bean with three booleans for whether email, mobile and security question are bound.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * securityHome.do 返回的 data：是否绑定邮箱、手机和密保问题（服务器给 0/1）
 */
public class SafeHomeModel {

    /**
     * Stored as boolean though the class comment says the server sends 0 or 1, so those numbers
     * must be mapped to false and true when the bean is filled.
     */
    private boolean bindEmail;
    private boolean bindMobile;
    private boolean bindQuestion;

    public boolean isBindEmail() {
        return this.bindEmail;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    public boolean isBindMobile() {
        return this.bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isBindQuestion() {
        return this.bindQuestion;
    }

    public void setBindQuestion(boolean bindQuestion) {
        this.bindQuestion = bindQuestion;
    }
}
