package com.beltevik.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 游客注册用的设备标识（pid）：首次生成后保存，同一安装内不变
 */
public class DeviceIdUtil2 {

    public static String getPid(Activity activity) {
        String pid = DeviceUtil.getData(activity, "key_pid");
        if (TextUtils.isEmpty(pid)) {
            pid = UUID.randomUUID().toString().replace("-", "");
            DeviceUtil.saveData(activity, "key_pid", pid);
        }
        return pid;
    }
}
