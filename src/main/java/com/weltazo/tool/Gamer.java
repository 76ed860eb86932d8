/*
 * Static entry point that holds the shared SDK state (app id, application context, device id and
 * one GamerCenter) and forwards Activity lifecycle and permission callbacks to that center. The
 * six-argument init must run first, since it sets appContext and gamerCenter, which commonData and
 * the lifecycle methods read. commonData packs app, channel, account and device details into one
 * JSON string. Pause and resume are skipped while no center exists, and pause is also held back
 * while PermissionsManager reports request 200 as in progress.
 */
package com.weltazo.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.weltazo.constant.SdkConfig;
import com.game.unity.permission.PermissionsManager;

import org.json.JSONObject;

public class Gamer {
    public static boolean isAskPermission = true;

    private static Context appContext;

    public static GamerCenter gamerCenter;

    public static HttpUtil2 helper;

    public static String commonData(Context context, String channelCode, String
            gameAreaId, String accountId, String countryCode) {
        // Stays empty when any step throws; for example, calling this before init leaves
        // appContext null, so the NullPointerException is caught and "" is returned.
        String basicJson = "";
        try {
            JSONObject object = new JSONObject();
            object.put("appId", gameAppId);
            object.put("platform", "1");
            object.put("channelId", channelCode);
            object.put("gameArea", gameAreaId);
            object.put("packageId", ConnectionInfo.getPackageId(context));
            // Unlike packageId and deviceId, these values come from the context saved by init
            // rather than from the context argument.
            object.put("apkVersion", DeviceUtil.getAppVersion(appContext));
            object.put("sdkVersion", "1.0.5");
            // The countryCode argument is what fills the "ip" field.
            object.put("ip", countryCode);
            object.put("deviceId", DeviceUtil.getIMEI(context));
            object.put("accountId", accountId);

            object.put("manufacturer", DeviceUtil.getPhoneManufacturer());
            object.put("brand", DeviceUtil.getPhoneBrand());
            object.put("network", DeviceUtil.getPhoneNetWork(appContext));
            object.put("resolution", DeviceUtil.getSIMResolution(appContext));
            DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            int gcd = DeviceUtil.gcd(screenWidth, screenHeight);
            // The ratio is reduced by the gcd and written height first; for example, 1080x2400
            // with gcd 120 gives "20:9".
            String pixelRatio = (screenHeight / gcd) + ":" + (screenWidth / gcd);
            int statusBarHeight = DeviceUtil.getStatusBarHeight(appContext);
            float fontSizeSetting = DeviceUtil.getFontSize(appContext);
            object.put("screenWidth", screenWidth);
            object.put("screenHeight", screenHeight);
            object.put("pixelRatio", pixelRatio);
            object.put("statusBarHeight", statusBarHeight);
            object.put("fontSizeSetting", fontSizeSetting);
            Logd.e("basicJson", object.toString());
            basicJson = object.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return basicJson;
    }

    protected static GamerCenter getGamerCenter() {
        return gamerCenter;
    }

    // 应用调用，初始化
    public static GamerCenter init(Activity context, String channelCode, String gameAreaId,
                                   String gameAppId, boolean isPermissionTips,
                                   String accountId, String countryCode, XZLoginCallBack mLoginCallback) {
        SdkConfig.appId = gameAppId;
        // Delegates with appId moved to second place, because the six-argument overload takes
        // appId before channelCode.
        return init(context, gameAppId, channelCode, gameAreaId, accountId, mLoginCallback);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1024 is handled, and only on Android R or newer once all-files storage
        // access has been granted; any other result changes nothing.
        if (requestCode == 1024) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    gamerCenter.onPermissionEnd();
                }
            }
        }
    }

    public static void onPause() {
        Logd.e("onPause", "onPause calling...");
        GamerCenter dataCenter = getGamerCenter();
        if (dataCenter == null) {
            Logd.e("onPause", "dataCenter is null ....");
            return;
        }
        // While PermissionsManager reports request 200 as in progress, the pause is not forwarded
        // and queued data is not readied.
        boolean isPerming = PermissionsManager.getInstance().requestPermissioning(200);
        Logd.e("tag", "isPerming: " + isPerming);
        if (!isPerming) {
            // Pausing the center comes first, and then the send pool is asked to ready its queued
            // data.
            dataCenter.onPause();
            dataCenter.getSendDataPool().readyData();
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onResume() {
        Logd.e("tag_gamer", "onResume calling...");
        GamerCenter dataCenter = getGamerCenter();
        if (dataCenter == null) {
            return;
        }
        dataCenter.onResume();
    }

    public static void setDeviceID(String id) {
        Gamer.userDeviceID = id;
    }

    public static void setEncode(int encode) {
        // Only 0, 1 and 2 are accepted; for example, 3 or -1 leaves SdkConfig.encode unchanged.
        if (encode >= 0 && encode < 3) {
            SdkConfig.encode = encode;
        }
    }

    public static String gameAppId, userDeviceID;

    public static GamerCenter init(Activity context, String appId, String channelCode,
                                   String gameAreaId,
                                   String accountId, XZLoginCallBack mLoginCallback) {
        Gamer.gameAppId = appId;
        Gamer.appContext = context;
        // Each init call replaces the earlier center, so later lifecycle calls reach only the
        // newest one.
        Gamer.gamerCenter = new GamerCenter(context, channelCode, gameAreaId, accountId, mLoginCallback);
        // The flag is written only when nothing is stored yet, so an existing value survives
        // re-initialisation.
        if (TextUtils.isEmpty(DeviceUtil.getData(appContext, "key_game_data_permission"))) {
            DeviceUtil.saveData(appContext, "key_game_data_permission", "1");
        }
        // The center's permission-end step runs at once, without waiting for any permission
        // result.
        gamerCenter.onPermissionEnd();
        return gamerCenter;
    }

}
