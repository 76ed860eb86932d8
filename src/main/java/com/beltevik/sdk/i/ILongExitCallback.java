/*
 * The game's hook for the SDK exit event; it carries no data.
 */
package com.beltevik.sdk.i;

/**
 * 退出回调（游戏实现）
 */
public interface ILongExitCallback {

    void onExit();
}
