/*
 * Maps LanguageType to a Locale and applies it in two ways: setLanguage rewrites the given
 * context's own resources in place, while wrapContext returns a new configuration context and
 * leaves the original untouched. getString builds on wrapContext and caches the wrapped context in
 * three static fields, rebuilding it only when the current activity or the target language
 * changes.
 */
package com.beltevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.enums.LanguageType;

import java.util.Locale;

/**
 * SDK 语言：按 LanguageType 切换资源的语言，读取当前语言的文本
 */
public class LanguageUtil {

    /**
     * The cache key and value for getString; they are read and written only inside that
     * synchronized method.
     */
    private static Context sBase;
    private static LanguageType sType;
    private static Context sLocalized;

    private static Locale getLocale(LanguageType type) {
        // Null and any type not listed below fall back to simplified Chinese.
        if (type == null) {
            return Locale.SIMPLIFIED_CHINESE;
        }
        switch (type) {
            case English:
                return Locale.ENGLISH;
            case Japanese:
                return Locale.JAPANESE;
            case Arabic:
                return new Locale("ar");
            default:
                return Locale.SIMPLIFIED_CHINESE;
        }
    }

    /**
     * 设置 context 的资源语言
     */
    public static void setLanguage(Context context, LanguageType type) {
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(getLocale(type));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void applyLanguage(Activity activity, LanguageType type) {
        setLanguage(activity, type);
    }

    /**
     * 返回按语言包装后的 context（attachBaseContext 用）
     */
    public static Context wrapContext(Context context, LanguageType type) {
        if (context == null) {
            return null;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(getLocale(type));
        return context.createConfigurationContext(config);
    }

    /**
     * SDK 当前语言的文本；没有 Activity 时返回 ""
     */
    public static synchronized String getString(int resId) {
        Context base = IlongSDK.getActivity();
        if (base == null) {
            return "";
        }
        LanguageType type = IlongSDK.getInstance().targetLanguage;
        // The activity is compared by identity, so a new activity instance or a different language
        // forces a rebuild; otherwise the cached context is reused.
        if (sLocalized == null || sBase != base || sType != type) {
            sBase = base;
            sType = type;
            sLocalized = wrapContext(base, type);
        }
        return sLocalized.getString(resId);
    }

    public static String getLocalizedString(int resId) {
        return getString(resId);
    }
}
