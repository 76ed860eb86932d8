/*
 * Produces two identifiers backed by DeviceUtil's preferences: getDeviceId prefers the system
 * ANDROID_ID and falls back to a stored random value only when that is empty, while getPid always
 * uses its own stored random value under a separate key.
 */
package com.beltevik.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识：ANDROID_ID，取不到时用保存的随机 UUID
 */
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = DeviceUtil.getData(context, "key_device_id");
            if (TextUtils.isEmpty(id)) {
                // With the dashes removed the UUID is 32 hex characters, and it is saved so later
                // calls return the same value.
                id = UUID.randomUUID().toString().replace("-", "");
                DeviceUtil.saveData(context, "key_device_id", id);
            }
        }
        return id;
    }

    /**
     * 游客注册用的设备标识（pid）：首次生成后保存，同一安装内不变
     */
    public static String getPid(Activity activity) {
        String pid = DeviceUtil.getData(activity, "key_pid");
        if (TextUtils.isEmpty(pid)) {
            pid = UUID.randomUUID().toString().replace("-", "");
            DeviceUtil.saveData(activity, "key_pid", pid);
        }
        return pid;
    }
}
