/*
 * Subclasses put their click handling in onNoDoubleClick, which onClick gates by elapsed time.
 */
package com.beltevik.util;

import android.view.View;

/**
 * 防止连续点击：两次点击间隔不足 1 秒时忽略后一次
 */
public abstract class SingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Ignored clicks do not move lastClickTime: of clicks at 5000, 5600 and 6000 ms, the first
        // and third run.
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
