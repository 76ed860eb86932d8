/*
 * Returns the app's versionName, or an empty string when the lookup fails.
 */
package com.beltevik.sdk.support;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 游戏的版本号
 */
public class VersionHelper {

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return "";
        }
    }
}
