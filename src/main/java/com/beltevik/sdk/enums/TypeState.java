package com.beltevik.sdk.enums;

/**
 * 实名配置状态（已废弃，仅作 setRealNameConfig 的参数类型）
 */
public enum TypeState {
}
