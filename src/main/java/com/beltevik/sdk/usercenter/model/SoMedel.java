/*
 * Data bean for key data: a String res and an int len, with getters and setters.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * /keys/v3 返回的密钥数据：res 和 len
 */
public class SoMedel {

    private String res;
    /**
     * Stored as given; nothing here checks it against the length of res.
     */
    private int len;

    public String getRes() {
        return this.res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public int getLen() {
        return this.len;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
