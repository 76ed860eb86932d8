/*
 * Holds the SDK configuration returned by the server and keeps a running estimate of server time.
 * calTime must be called once the object is filled: it records the elapsed time since boot and, if
 * no realtime value came with the data, takes server_time instead. getRealtime then adds the
 * seconds elapsed since that moment, so the estimate is not affected by changes to the device
 * clock.
 */
package com.beltevik.sdk.modle;

import android.os.SystemClock;

/**
 * SDK 配置（/Oauth/Pack/detail 的 data）
 */
public class PackInfoModel {

    public long server_time; // 服务器时间（秒）
    private String bbs;
    private CommonConfig common_config;
    private boolean mainland_ip;
    private String pnvs_key; // 一键登录
    private long realtime; // 服务器当前时间（秒）
    private ChildConfigModel child_model_config;
    private GuestConfigModel guest_model_config;
    private ActivationMethod activationMethod;
    private long receiveTime; // 收到配置时的开机时长（毫秒）

    /**
     * 收到配置后调用：记下此刻，之后 getRealtime 按经过的时间推算服务器时间
     */
    public void calTime() {
        receiveTime = SystemClock.elapsedRealtime();
        // A missing or non-positive realtime falls back to server_time, so an object carrying only
        // server_time still has a starting point.
        if (realtime <= 0) {
            realtime = server_time;
        }
    }

    public long getRealtime() {
        // Before calTime has run, the stored value is returned with nothing added.
        if (receiveTime == 0) {
            return realtime;
        }
        // Example: realtime 1000, calTime at 5000 ms since boot, called at 12500 ms: 1000 + 7500 /
        // 1000 = 1007; integer division drops the extra half second.
        return realtime + (SystemClock.elapsedRealtime() - receiveTime) / 1000;
    }

    public void setRealtime(long realtime) {
        this.realtime = realtime;
    }

    public String getBbs() {
        return bbs;
    }

    public void setBbs(String bbs) {
        this.bbs = bbs;
    }

    public CommonConfig getCommon_config() {
        return common_config;
    }

    public void setCommon_config(CommonConfig common_config) {
        this.common_config = common_config;
    }

    public boolean isMainland_ip() {
        return mainland_ip;
    }

    public void setMainland_ip(boolean mainland_ip) {
        this.mainland_ip = mainland_ip;
    }

    public String getPnvs_key() {
        return pnvs_key;
    }

    public void setPnvs_key(String pnvs_key) {
        this.pnvs_key = pnvs_key;
    }

    public ChildConfigModel getChild_model_config() {
        return child_model_config;
    }

    public void setChild_model_config(ChildConfigModel child_model_config) {
        this.child_model_config = child_model_config;
    }

    public GuestConfigModel getGuest_model_config() {
        return guest_model_config;
    }

    public void setGuest_model_config(GuestConfigModel guest_model_config) {
        this.guest_model_config = guest_model_config;
    }

    public ActivationMethod getActivationMethod() {
        return activationMethod;
    }

    public void setActivationMethod(ActivationMethod activationMethod) {
        this.activationMethod = activationMethod;
    }
}
