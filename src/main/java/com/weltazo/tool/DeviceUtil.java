/*
 * Gathers device and network facts for event reports and stores small strings in one private
 * SharedPreferences file. Most getters catch exceptions and fall back to "unknown" or "", so
 * callers get a string rather than an error. getIMEI and DateUtil's index key both go through
 * getData and saveData and share that one file.
 */
package com.weltazo.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weltazo.constant.SdkConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;

/**
 * 设备信息与本地存储
 */
public class DeviceUtil {
    /**
     * Name of the single private preferences file behind getData and saveData.
     */
    private static final String DATA_FIELD = "xz_game_data";
    /**
     * Preferences key under which getIMEI caches the identifier, so later calls return the same
     * value.
     */
    private static final String KEY_IMEI = "xz_key_imei";

    /** 按服务器时间校正后的当前毫秒时间 */
    public static long getOffsetTime() {
        // Adds SdkConfig.serverTimeOffset to the device clock: a device reading 1000 ms with an
        // offset of 250 gives 1250. CustomEvent's ts is taken from this corrected value.
        return System.currentTimeMillis() + SdkConfig.serverTimeOffset;
    }

    public static String getAppVersion(Context context) {
        try {
            // Reads the versionName of this app's own package; if the lookup throws, the trace is
            // printed and "unknown" is returned.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    /**
     * 设备标识：先取已保存的值，再取 ANDROID_ID，都没有时生成 16 位随机串并保存
     */
    public static String getIMEI(Context context) {
        String imei = getData(context, KEY_IMEI);
        // The cached value is returned first, so once an id is saved it stays fixed even if
        // ANDROID_ID later changes.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty id, or one containing eight zeros in a row, is discarded and replaced by a
        // random 16-character string of lowercase letters and digits.
        if (TextUtils.isEmpty(imei) || imei.contains("00000000")) {
            imei = getRandomString(16);
        }
        // Every non-cached path saves its result, so the random fallback is generated only once
        // while the stored data survives.
        saveData(context, KEY_IMEI, imei);
        return imei;
    }

    public static String getPhoneManufacturer() {
        return TextUtils.isEmpty(Build.MANUFACTURER) ? "unknown" : Build.MANUFACTURER;
    }

    /** 手机型号 */
    public static String getPhoneBrand() {
        return TextUtils.isEmpty(Build.MODEL) ? "unknown" : Build.MODEL;
    }

    /** 上网方式：wifi、2g、3g、4g、5g 或 unknown */
    public static String getPhoneNetWork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network the result is "unknown".
            if (info == null) {
                return "unknown";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes: GPRS, EDGE and CDMA count as "2g", LTE as "4g", NR as "5g", and
                // every other subtype, including ones not listed, falls to "3g".
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5g";
                    default:
                        return "3g";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for connections that are neither wifi nor mobile, and after any exception.
        return "unknown";
    }

    /** sim卡类型（运营商） */
    public static String getSIMResolution(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm.getSimOperator();
            // A few operator-code prefixes map to fixed carrier names in Chinese. Any other
            // non-empty code returns the SIM operator name, or the code itself if that name is
            // empty.
            if (!TextUtils.isEmpty(operator)) {
                if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
                    return "中国移动";
                } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
                    return "中国联通";
                } else if (operator.startsWith("46003") || operator.startsWith("46011")) {
                    return "中国电信";
                }
                String name = tm.getSimOperatorName();
                return TextUtils.isEmpty(name) ? operator : name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty operator code or an exception gives "unknown".
        return "unknown";
    }

    public static int gcd(int a, int b) {
        // Euclid's algorithm, for example gcd(12, 8) to gcd(8, 4) to gcd(4, 0), giving 4. When b
        // is 0, a is returned as given.
        return b == 0 ? a : gcd(b, a % b);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension "status_bar_height" by name. An id of 0 means it was not
        // found and gives 0; otherwise its size is returned in pixels.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** 系统字体缩放 */
    public static float getFontSize(Context context) {
        // Returns a scale factor, 1.0 at the default size, not a font size in points.
        return context.getResources().getConfiguration().fontScale;
    }

    /** 第一个非回环 IPv4 地址 */
    public static String getPhoneIp() {
        try {
            // Walks the interfaces in the order the system lists them and returns the first
            // non-loopback IPv4 address. IPv6 addresses are skipped. If no address qualifies or
            // the enumeration throws, the result is "unknown".
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements(); ) {
                    InetAddress address = addrs.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknown";
    }

    public static String getRandomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        // Each character is drawn independently from the 36 letters and digits in base; a length
        // of 0 or less gives "".
        for (int i = 0; i < length; i++) {
            sb.append(base.charAt(random.nextInt(base.length())));
        }
        return sb.toString();
    }

    public static String getData(Context context, String key) {
        try {
            // A missing key reads as "", so callers test for empty rather than null; any exception
            // also yields "".
            return context.getSharedPreferences(DATA_FIELD, Context.MODE_PRIVATE).getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveData(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(DATA_FIELD, Context.MODE_PRIVATE).edit();
            editor.putString(key, value);
            // commit writes synchronously, and its boolean result is ignored. Exceptions are
            // printed and swallowed, so the caller cannot tell whether the value was stored.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
