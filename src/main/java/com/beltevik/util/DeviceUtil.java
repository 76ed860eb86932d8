/*
 * Groups device helpers (network state, OS version, dp and px conversion, random strings, a JSON
 * check) with storage and file helpers. All key-value storage goes through one private
 * SharedPreferences file reached via sp, and a key must be read with the getData overload of the
 * type it was saved with. clearApplicationData deletes that preferences file along with the rest
 * of the app's data, so every value saved here is gone afterwards.
 */
package com.beltevik.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.beltevik.sdk.IlongSDK;
import com.obrelin.wb.util.LYSDKLayoutTool;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * 设备与本地存储工具
 */
public class DeviceUtil {

    private static final String SP_NAME = "ilong_sdk_data";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * The framework returns the same instance for the same name, so every helper here shares one
     * store.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isConnect(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // No active network, or one that is not yet connected, counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isJSON(String text) {
        if (text == null) {
            return false;
        }
        String s = text.trim();
        try {
            // After trimming, a leading '[' selects array parsing and anything else is tried as an
            // object, so an empty or plain-text string throws and yields false.
            if (s.startsWith("[")) {
                new JSONArray(s);
            } else {
                new JSONObject(s);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getRandomString(int length) {
        // Each of the length characters is drawn uniformly from the 36 in CHARS; a length of 0
        // gives an empty string.
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncation rounds positive results: 10dp at density 2.75 is 27.5, plus
        // 0.5 is 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2sp(Context context, float pxValue) {
        // No rounding here, and scaledDensity also includes the user's font scale.
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * 账号密码等提交前的编码（与保存账号记录的编码相同）
     */
    public static String encodeData(String data) {
        // A null data throws NullPointerException at getBytes, before any encoding.
        return LYSDKLayoutTool.encode(data.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 保存本次登录的账号类型
     */
    public static void saveLoginType(Context context) {
        saveData(context, "key_login_type", IlongSDK.TYPE_USER);
    }

    /**
     * SDK 文件目录
     */
    public static String getBasePath(Context context) {
        return new File(context.getFilesDir(), "ilongsdk").getAbsolutePath();
    }

    /**
     * 删除目录下的文件，deleteThisPath 为 true 时连目录一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        File file = new File(filePath);
        // Children are always deleted, subdirectories included, because the recursive call passes
        // true; the flag only decides whether the top path goes too. Delete results are not
        // checked, and a path that does not exist does nothing.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFolderFile(f.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * 清除应用数据（lib 目录除外）
     */
    public static void clearApplicationData(Context context) {
        // The parent of the cache directory is the app's data directory; every entry in it except
        // lib is removed, so preferences written by saveData are deleted too.
        File appDir = context.getCacheDir().getParentFile();
        String[] names = appDir == null ? null : appDir.list();
        if (names == null) {
            return;
        }
        for (String name : names) {
            if (!name.equals("lib")) {
                deleteFolderFile(new File(appDir, name).getAbsolutePath(), true);
            }
        }
    }

    public static void saveData(Context context, String key, String value) {
        // apply writes to disk asynchronously, while getData sees the new value at once.
        sp(context).edit().putString(key, value).apply();
    }

    public static void saveData(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void saveData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * 没有保存过时返回 ""
     */
    public static String getData(Context context, String key) {
        // Reading a key that was stored with another type throws ClassCastException.
        return sp(context).getString(key, "");
    }

    public static long getData(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static boolean getData(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
