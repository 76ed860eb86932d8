package com.beltevik.sdk.enums;

/**
 * 账号类型（服务端 userType 字段）
 */
public enum UserType {
    GUEST, NORMAL
}
