/*
 * Stores and reads one string kept under its own key in DeviceUtil's preferences, and compares two
 * millisecond times by local calendar day.
 */
package com.weltazo.tool;

import android.content.Context;

import java.util.Calendar;

/**
 * 事件 tick 计数的存取与日期比较
 */
public class DateUtil {
    private static final String KEY_INDEX = "xz_key_event_index";

    /** 未保存过时返回 "" */
    public static String getIndexKey(Context context) {
        String value = DeviceUtil.getData(context, KEY_INDEX);
        // DeviceUtil.getData returns "" for a missing key or on failure, and the null check covers
        // any other null result.
        return value == null ? "" : value;
    }

    public static void saveIndexKey(Context context, String value) {
        DeviceUtil.saveData(context, KEY_INDEX, value);
    }

    /** 两个毫秒时间是否在本地时区的同一天 */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Each Calendar uses the default time zone, so the answer depends on the device's zone.
        // Two times one minute apart, at 23:59 and 00:01, give different DAY_OF_YEAR values and
        // return false.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
