/*
 * Returns the app's package name for reports; get only forwards the call to getPackageId.
 */
package com.weltazo.tool;

import android.content.Context;

/**
 * 应用包信息
 */
public class ConnectionInfo {

    public static String get(Context context) {
        return getPackageId(context);
    }

    public static String getPackageId(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If reading the package name throws, the stack trace is printed and "unknown" is
        // returned.
        return "unknown";
    }
}
