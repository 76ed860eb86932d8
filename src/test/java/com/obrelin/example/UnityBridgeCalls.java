/*
 * Makes the bridge calls a game script would make against a live activity and prints each call
 * with its result on one line. run goes in order: the splash, AppUtil queries and actions, SDKMark
 * stores read back after writing, then pay, user and ad calls on the activity's platform, and last
 * an HTTP post. The post answers through a callback, which sets httpAnswered, so a caller can poll
 * that flag to know when the run is complete.
 */
package com.obrelin.example;

import android.Manifest;
import android.app.Activity;

import com.game.unity.tool.SDKMark;
import com.obrelin.autochess.impl.AppUtil;
import com.obrelin.autochess.impl.HttpClient;
import com.obrelin.autochess.impl.Platform;
import com.obrelin.autochess.impl.PlatformBase;
import com.obrelin.autochess.impl.SplashDialog;

import java.io.File;

/** The calls a game script makes to the Unity bridges (AppUtil, SDKMark, the Platform), printed. */
final class UnityBridgeCalls {
    /**
     * Set to true by either HttpClient callback, success or failure alike; volatile so a write
     * made on the callback's thread is seen by a thread polling it.
     */
    static volatile boolean httpAnswered;

    static void run(Activity activity) {
        new SplashDialog(activity, "s1|s2|v1").doShowSplash();
        print("AppUtil.GetApkAbsPath", AppUtil.GetApkAbsPath());
        print("AppUtil.GetDownloadChannelId", AppUtil.GetDownloadChannelId());
        print("AppUtil.checkHasFileInApkFile(images/android-logo-mask.png)", AppUtil.checkHasFileInApkFile("images/android-logo-mask.png"));
        print("AppUtil.getNotchHeight", AppUtil.getNotchHeight());
        print("AppUtil.getOSSdkCode", AppUtil.getOSSdkCode());
        print("AppUtil.getLoginTypes", AppUtil.getLoginTypes());
        print("AppUtil.checkHasPermission(ACCESS_COARSE_LOCATION)", AppUtil.checkHasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
        print("AppUtil.checkAppInstalled(self)", AppUtil.checkAppInstalled(activity, activity.getPackageName()));
        AppUtil.CopyTextToClipboard("邀请码 123");
        AppUtil.reportException(new IllegalStateException("caught in the example"));
        AppUtil.reportError("example", "reported from the example");
        try {
            // An empty file is created in the cache directory so InstallAPK is given a path that
            // exists; if it is already there, createNewFile returns false and leaves it as it is.
            File update = new File(activity.getCacheDir(), "update.apk");
            update.createNewFile();
            AppUtil.InstallAPK(update.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }

        print("SDKMark.getManufacturer", SDKMark.getManufacturer());
        print("SDKMark.getNetwork", SDKMark.getNetwork());
        SDKMark.saveData(activity, "lang", "vi");
        // Read back right after saveData with the same key, so the printed value shows whether the
        // stored value comes back.
        print("SDKMark.getData(lang)", SDKMark.getData(activity, "lang"));
        SDKMark.setSysData("game_guest", "g1");
        print("SDKMark.getSysData(game_guest)", SDKMark.getSysData("game_guest"));

        // The cast needs the given activity to be an ExampleActivity; any other Activity throws
        // ClassCastException here, after the AppUtil and SDKMark calls have already run.
        PlatformBase platform = ((ExampleActivity) activity).platform;
        // amount comes as the string "600" and order_time as a fourteen-digit string; the printed
        // line shows how parseFrom and getTimeStamp read them.
        Platform.PayInfo pay = Platform.PayInfo.parseFrom("{\"app_order_id\":\"o1\",\"amount\":\"600\",\"order_time\":\"20240102030405\"}");
        print("Platform.PayInfo.parseFrom -> amount, getTimeStamp", pay.amount + ", " + pay.getTimeStamp());
        platform.pay(pay);
        Platform.UserInfo user = Platform.UserInfo.parseFrom("{\"role_id\":\"r1\",\"role_lvl\":\"12\"}");
        // role_name is absent from the JSON, so the printed value shows what parseFrom leaves for
        // a missing key; role_lvl arrives as the string "12".
        print("Platform.UserInfo.parseFrom -> role_name, getRoleLvlNumber", user.role_name + ", " + user.getRoleLvlNumber());
        platform.setUserInfo(user);
        platform.initAd("LevelPlayAdsWrapper", activity, activity);
        platform.preloadAds("reward", "placement1");
        print("platform.hasAdLoaded(reward)", platform.hasAdLoaded("reward"));

        // the game's own web service; the runner points the setting at a server on this machine
        new HttpClient().postJson(System.getProperty("example.web", "http://web.game.example/") + "notice",
                "{\"lang\":\"vi\"}", new HttpClient.HttpCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        print("HttpClient.postJson onSuccess", result);
                        httpAnswered = true;
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        // The code and message are joined with a space, and the flag is set here
                        // too, so it means answered rather than succeeded.
                        print("HttpClient.postJson onFailed", code + " " + message);
                        httpAnswered = true;
                    }
                });
    }

    /**
     * String concatenation turns a null result into the text null, so a missing value still prints
     * a line.
     */
    static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }
}
