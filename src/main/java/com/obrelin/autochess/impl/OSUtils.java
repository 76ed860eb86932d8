/*
 * Classifies the ROM by reading vendor system properties one at a time and returning the first one
 * that is set, then falling back to the manufacturer name. Properties are read through reflection
 * on the hidden android.os.SystemProperties class, and any failure there is logged and treated as
 * the default value.
 */
package com.obrelin.autochess.impl;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * 根据系统属性判断 ROM 类型（刘海屏高度按 ROM 取值）
 */
public class OSUtils {

    public enum ROM_TYPE {
        MIUI,
        EMUI,
        OPPO,
        VIVO,
        SAMSUNG,
        OTHER
    }

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_OPPO_VERSION = "ro.build.version.opporom";
    private static final String KEY_VIVO_VERSION = "ro.vivo.os.version";

    public static ROM_TYPE GetRomType() {
        // A device that exposes more than one of these properties gets the type of the first one
        // checked.
        if (!TextUtils.isEmpty(getProperty(KEY_MIUI_VERSION_NAME, ""))) {
            return ROM_TYPE.MIUI;
        }
        if (!TextUtils.isEmpty(getProperty(KEY_EMUI_VERSION, ""))) {
            return ROM_TYPE.EMUI;
        }
        if (!TextUtils.isEmpty(getProperty(KEY_OPPO_VERSION, ""))) {
            return ROM_TYPE.OPPO;
        }
        if (!TextUtils.isEmpty(getProperty(KEY_VIVO_VERSION, ""))) {
            return ROM_TYPE.VIVO;
        }
        // 三星没有专属的版本属性，按厂商判断
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return ROM_TYPE.SAMSUNG;
        }
        return ROM_TYPE.OTHER;
    }

    private static String getProperty(String key, String defaultValue) {
        try {
            // The class is not part of the public SDK, so it is looked up by name, and its static
            // get is invoked with a null receiver.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defaultValue);
        } catch (Exception e) {
            Log.e("OSUtils", "getProperty " + key + " failed: " + e);
        }
        return defaultValue;
    }

    public static int getPropertyInt(String key, int defaultValue) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getInt = cls.getMethod("getInt", String.class, int.class);
            // invoke returns an Object, which is cast to Integer and unboxed for the int result.
            return (Integer) getInt.invoke(null, key, defaultValue);
        } catch (Exception e) {
            Log.e("OSUtils", "getPropertyInt " + key + " failed: " + e);
        }
        return defaultValue;
    }
}
