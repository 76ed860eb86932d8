/*
 * Holds the anti-addiction settings for minors from the SDK configuration: time left today, the
 * allowed playing hours and the sync interval, read and written through paired accessors.
 */
package com.beltevik.sdk.modle;

/**
 * 未成年人防沉迷配置
 */
public class ChildConfigModel {

    private long clacTime; // 当天剩余时长（秒）
    /**
     * Both bounds are hours of the day, not seconds like clacTime and syncTime.
     */
    private int morningTime; // 允许游戏的开始小时
    private int nightTime; // 允许游戏的结束小时
    private int syncTime; // 同步间隔（秒）
    /**
     * Kept as an int, so callers compare it with a number rather than test it as a boolean.
     */
    private int is_holiday;
    private long leftTime;
    private long tipsTime;

    public long getClacTime() {
        return clacTime;
    }

    public void setClacTime(long clacTime) {
        this.clacTime = clacTime;
    }

    public int getMorningTime() {
        return morningTime;
    }

    public void setMorningTime(int morningTime) {
        this.morningTime = morningTime;
    }

    public int getNightTime() {
        return nightTime;
    }

    public void setNightTime(int nightTime) {
        this.nightTime = nightTime;
    }

    public int getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(int syncTime) {
        this.syncTime = syncTime;
    }

    public int getIs_holiday() {
        return is_holiday;
    }

    public void setIs_holiday(int is_holiday) {
        this.is_holiday = is_holiday;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public void setTipsTime(long tipsTime) {
        this.tipsTime = tipsTime;
    }
}
