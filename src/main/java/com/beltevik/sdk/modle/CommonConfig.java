/*
 * Feature switches from the common part of the SDK configuration, held as ints. The first four
 * fields are public and can be read or written directly; the last three are reached only through
 * their getter and setter pairs.
 */
package com.beltevik.sdk.modle;

/**
 * SDK 公共配置（SDK 配置 common_config），1 为开启
 */
public class CommonConfig {

    public int force_realname; // 强制实名
    public int need_bind_phone; // 绑定手机：0 不需要
    public int time_limit_guest; // 游客限时
    public int time_limit_minor; // 未成年人防沉迷
    private int guest_pay; // 游客可支付
    private int ip_detection; // 按 IP 判断海外
    private int guest_login; // 允许游客登录

    public int getForce_realname() {
        return force_realname;
    }

    public int getGuest_pay() {
        return guest_pay;
    }

    public void setGuest_pay(int guest_pay) {
        this.guest_pay = guest_pay;
    }

    public int getIp_detection() {
        return ip_detection;
    }

    public void setIp_detection(int ip_detection) {
        this.ip_detection = ip_detection;
    }

    public int getGuest_login() {
        return guest_login;
    }

    public void setGuest_login(int guest_login) {
        this.guest_login = guest_login;
    }
}
