package com.obrelin.example;

import android.Manifest;
import android.app.Activity;

import com.game.unity.tool.SDKMark;
import com.obrelin.autochess.impl.AppUtil;
import com.obrelin.autochess.impl.PlatformBase;

/** The calls a game script makes to the Unity bridges (AppUtil, SDKMark, the Platform), printed. */
final class UnityBridgeCalls {

    static void run(Activity activity) {
        print("AppUtil.GetApkAbsPath", AppUtil.GetApkAbsPath());
        print("AppUtil.GetDownloadChannelId", AppUtil.GetDownloadChannelId());
        print("AppUtil.getNotchHeight", AppUtil.getNotchHeight());
        print("AppUtil.getOSSdkCode", AppUtil.getOSSdkCode());
        print("AppUtil.getLoginTypes", AppUtil.getLoginTypes());
        print("AppUtil.checkHasPermission(ACCESS_COARSE_LOCATION)", AppUtil.checkHasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
        print("AppUtil.checkAppInstalled(self)", AppUtil.checkAppInstalled(activity, activity.getPackageName()));
        AppUtil.CopyTextToClipboard("邀请码 123");
        AppUtil.reportError("example", "reported from the example");
        print("SDKMark.getManufacturer", SDKMark.getManufacturer());
        print("SDKMark.getNetwork", SDKMark.getNetwork());
        SDKMark.saveData(activity, "lang", "vi");
        print("SDKMark.getData(lang)", SDKMark.getData(activity, "lang"));

        PlatformBase platform = ((ExampleActivity) activity).platform;
        platform.initAd("LevelPlayAdsWrapper", activity, activity);
        platform.preloadAds("reward", "placement1");
        print("platform.hasAdLoaded(reward)", platform.hasAdLoaded("reward"));
    }

    static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}
