/*
 * Pairs an account uid with the moment its deletion was requested.
 */
package com.beltevik.sdk.modle;

/**
 * 注销账号信息
 */
public class LogoutInfo {

    /**
     * Identifies the account the request belongs to.
     */
    private String uid;
    private long cancelTimeUtc; // 注销申请时间（毫秒）

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getCancelTimeUtc() {
        return cancelTimeUtc;
    }

    public void setCancelTimeUtc(long cancelTimeUtc) {
        this.cancelTimeUtc = cancelTimeUtc;
    }
}
