/*
 * Languages the SDK can show its text in, as four fixed constants.
 */
package com.beltevik.sdk.enums;

/**
 * SDK 显示语言
 */
public enum LanguageType {
    Chinese, English, Japanese, Arabic
}
