package com.beltevik.sdk.enums;

/**
 * SDK 主题颜色
 */
public enum TypeTheme {
    White, Black
}
