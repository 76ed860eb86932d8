/*
 * Guest play-time limits from the SDK configuration, all in seconds: time left, the remaining time
 * at which a prompt is due, and the sync interval.
 */
package com.beltevik.sdk.modle;

/**
 * 游客可玩时长配置（秒）
 */
public class GuestConfigModel {

    private long leftTime; // 剩余时长
    private long tipsTime; // 剩余多少时提示
    private int syncTime; // 同步间隔

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long leftTime) {
        this.leftTime = leftTime;
    }

    public long getTipsTime() {
        return tipsTime;
    }

    public void setTipsTime(long tipsTime) {
        this.tipsTime = tipsTime;
    }

    public int getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(int syncTime) {
        this.syncTime = syncTime;
    }
}
