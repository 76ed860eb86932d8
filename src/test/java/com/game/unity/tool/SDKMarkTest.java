/*
 * Checks SDKMark's static helpers: the device-id message sent to Unity after the location
 * permission step, the pause, resume and location messages, preference and system-setting storage,
 * and the device-info getters. Each message lands in UnityPlayer.messages as a three-string array
 * of target, method and payload, read through last(). setUp clears the permission manager
 * singleton and the message list, so each test starts with no pending request and no messages. The
 * After method restores the default uncaught-exception handler, which init replaces.
 */
package com.game.unity.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.game.unity.permission.PermissionsManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SDKMarkTest {
    /**
     * Captured when the test instance is built, before any init runs.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionsManager.mananger = null;
        UnityPlayer.messages.clear();
    }

    @After
    public void restoreCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original); // SDKMark.init installs CrashHandler
    }

    private static String[] last() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void initSendsTheDeviceIdToUnityAfterThePermissionResult() {
        SDKMark.init(activity);
        // Without the permission held, init only requests it. Nothing is sent until the result
        // arrives.
        assertTrue(UnityPlayer.messages.isEmpty());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, asked);

        // A denial still produces an id. It is saved under key_imei_local_unity, sent to Unity and
        // returned by getImei.
        SDKMark.onPermissionFinish(1100, asked, new int[]{PackageManager.PERMISSION_DENIED});
        String id = SDKMark.getData(activity, "key_imei_local_unity");
        assertFalse(id.isEmpty());
        assertArrayEquals(new String[]{"LyGame", "onReceivedImei", id}, last());
        assertEquals(id, SDKMark.getImei());
    }

    @Test
    public void pauseResumeAndLocationMessages() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        SDKMark.init(activity);
        assertEquals("onReceivedImei", last()[1]); // permission already held: sent at once
        SDKMark.onPause();
        // Pause and resume send an empty payload.
        assertArrayEquals(new String[]{"LyGame", "onPauseActive", ""}, last());
        SDKMark.onResume();
        assertArrayEquals(new String[]{"LyGame", "onResumeActive", ""}, last());

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(121.5);
        // The network provider is enabled with a last known fix, so androidGetlocation has a
        // position to report.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        SDKMark.androidGetlocation(activity);
        // Idling the main looper lets queued location work finish before the last message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("receiveLoaction", last()[1]);
        JSONObject json = new JSONObject(last()[2]);
        assertFalse(json.has("city")); // Robolectric's Geocoder finds no address: only the position
        // lbs joins latitude and longitude with a comma, so 31.2 and 121.5 give "31.2,121.5".
        assertEquals("31.2,121.5", json.getString("lbs"));
    }

    @Test
    public void storesPrefsAndSettingsAndReadsDeviceInfo() {
        SDKMark.init(activity);
        SDKMark.saveData(activity, "lang", "vi");
        assertEquals("vi", SDKMark.getData(activity, "lang"));
        // An absent key reads as an empty string, not null.
        assertEquals("", SDKMark.getData(activity, "absent"));
        SDKMark.setSysData("game_guest", "g1");
        assertEquals("g1", SDKMark.getSysData("game_guest"));

        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("Xiaomi", SDKMark.getManufacturer());
        // Without READ_PHONE_STATE the network is reported as unknown. With it and an active Wi-Fi
        // connection, the result becomes wifi.
        assertEquals("unknown", SDKMark.getNetwork()); // no phone permission
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", SDKMark.getNetwork());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With a subscriber id set on the telephony shadow, getResolution must return the fixed
        // text asserted below.
        shadowOf(tm).setSubscriberId("460011234567890");
        assertEquals("中国联通", SDKMark.getResolution());
    }
}
