/*
 * Reads and writes strings in a single private preferences file used by every caller.
 */
package com.beltevik.sdk.support;

import android.content.Context;

/**
 * SharedPreferences 读写
 */
public class SpUtils {

    private static final String SP_NAME = "ilong_sdk_sp";

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply saves in the background, so the value can be read back at once but may not yet be
        // on disk.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
