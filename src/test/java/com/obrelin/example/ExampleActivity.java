/*
 * Forwards the activity's lifecycle to the platform, SDKMark, the analytics example and the
 * account SDK, with each callback fanning out to whichever parts take it.
 * UnityPlayer.currentActivity is set first in onCreate so the calls that follow find this
 * activity. The scripted parts run last, after the platform and SDKMark are initialised.
 */
package com.obrelin.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.beltevik.sdk.IlongSDK;
import com.game.unity.tool.SDKMark;
import com.obrelin.autochess.impl.PlatformBase;
import com.unity3d.player.UnityPlayer;

/**
 * Plays the Unity player activity: it sets UnityPlayer.currentActivity, forwards the lifecycle,
 * permission and activity results to SDKMark and the channel Platform, and lets each part make the
 * calls a game script makes (one static run(Activity) helper per part).
 */
public class ExampleActivity extends Activity {
    /**
     * One PlatformBase per activity; each override below forwards to it.
     */
    final PlatformBase platform = new PlatformBase();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // init receives an empty JSON config and the saved state before platform.onCreate runs.
        platform.init("{}", savedInstanceState);
        platform.onCreate();
        SDKMark.init(this);
        UnityBridgeCalls.run(this);
        ExampleAnalytics.run(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKMark.onResume();
        platform.onResume();
        // onResume and onPause also reach ExampleAnalytics, whose onPause waits for the online
        // event once its server runs.
        ExampleAnalytics.onResume();
        IlongSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKMark.onPause();
        platform.onPause();
        ExampleAnalytics.onPause();
        IlongSDK.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // The platform and the account SDK are torn down before super.onDestroy, while the
        // activity is still usable.
        platform.onDestroy();
        IlongSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKMark.onPermissionFinish(requestCode, permissions, grantResults);
        platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ExampleAnalytics.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results skip SDKMark; ExampleAnalytics passes them on only once its Gamer
        // centre exists.
        platform.onActivityResult(requestCode, resultCode, data);
        ExampleAnalytics.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        platform.onConfigurationChanged(newConfig);
        IlongSDK.getInstance().onConfigurationChanged(this, newConfig);
    }
}
