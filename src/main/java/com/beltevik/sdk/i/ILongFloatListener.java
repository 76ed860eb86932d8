/*
 * Notified when the floating button is shown or hidden.
 */
package com.beltevik.sdk.i;

/**
 * 浮标显示/隐藏事件
 */
public interface ILongFloatListener {

    void Visible();

    void InVisible();
}
