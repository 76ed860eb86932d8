/*
 * Thin wrapper over android.util.Log with a fixed default tag for the one-argument e.
 * String.valueOf turns a null message into the text null, so null is never passed to Log.
 */
package com.weltazo.tool;

import android.util.Log;

/**
 * 日志工具：e 总是输出，d 只在 isDebug 时输出
 */
public class Logd {
    public static boolean isDebug = false;
    private static final String TAG = "weltazo";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
