/*
 * Reason passed to the game's onLogout callback, one constant per case.
 */
package com.beltevik.sdk.enums;

/**
 * 登出原因：默认、游客时间用完、未成年人防沉迷
 */
public enum LogoutType {
    DEFAULT, GUEST, CHILD
}
