/*
 * Answers whether READ_PHONE_STATE is granted, leaving the check to the PermissionsManager
 * singleton.
 */
package com.game.unity.permission;

import android.Manifest;
import android.content.Context;

/**
 * 电话权限检查
 */
public class MPerMissionTool {

    public static boolean hasPhonePermision(Context context) {
        return PermissionsManager.getInstance().hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
