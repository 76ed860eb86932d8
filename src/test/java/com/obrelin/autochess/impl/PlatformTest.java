/*
 * Checks the JSON parsing of Platform.PayInfo and Platform.UserInfo, with their defaults and time
 * stamps, and PlatformBase's orientation messages to Unity and its ad lifecycle. Messages are read
 * back from UnityPlayer.messages, where each entry holds the object, method and argument of one
 * send.
 */
package com.obrelin.autochess.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;

import com.unity3d.player.UnityPlayer;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * GregorianCalendar months start at 0 and it uses the default time zone, so this equals the
     * order_time and role_ctime strings below read as local time.
     */
    private static final long JAN_2_2024_030405 = new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTimeInMillis();

    @Test
    public void payInfoAndUserInfoParseWithDefaultsAndTimeStamps() {
        Platform.PayInfo pay = Platform.PayInfo.parseFrom(
                "{\"app_order_id\":\"o1\",\"amount\":\"600\",\"product_cnt\":2,\"order_time\":\"20240102030405\"}");
        assertEquals("o1", pay.app_order_id);
        // amount arrives as a string and is parsed to an int; zone_id is absent here and defaults
        // to "0".
        assertEquals(600, pay.amount);
        assertEquals(2, pay.product_cnt);
        assertEquals("0", pay.zone_id);
        assertEquals(JAN_2_2024_030405, pay.getTimeStamp());
        // Without order_time the time stamp is 0, not an error.
        assertEquals(0, Platform.PayInfo.parseFrom("{}").getTimeStamp());

        Platform.UserInfo user = Platform.UserInfo.parseFrom(
                "{\"role_name\":\"\",\"role_lvl\":\"12\",\"friend_list\":[\"a\",2],\"role_ctime\":\"20240102030405\"}");
        // An empty role_name is replaced by a default name, scene defaults to 1, and friend_list
        // entries of any JSON type become strings.
        assertEquals("未起名", user.role_name);
        assertEquals(1, user.scene);
        assertEquals(12, user.getRoleLvlNumber());
        assertArrayEquals(new String[]{"a", "2"}, user.friend_list);
        assertEquals(JAN_2_2024_030405, user.getRoleCreateTimeStamp());
    }

    @Test
    public void platformBaseTellsUnityTheOrientationAndDrivesAds() {
        PlatformBase platform = new PlatformBase();
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        platform.onConfigurationChanged(config);
        assertArrayEquals(new String[]{"PlatformBridge", "OnScreenOrientationChanged", "true"}, last());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        platform.onConfigurationChanged(config);
        assertArrayEquals(new String[]{"PlatformBridge", "OnScreenOrientationChanged", "false"}, last());

        Application app = RuntimeEnvironment.getApplication();
        // initAd picks the ad wrapper by its class name; a played ad counts as no longer loaded,
        // and disposeAds drops one that is still loaded.
        platform.initAd("LevelPlayAdsWrapper", app, null);
        assertTrue(platform.hasInitedAd());
        platform.preloadAds("reward", "placement1");
        assertTrue(platform.hasAdLoaded("reward"));
        platform.playAd("reward", "placement1");
        assertFalse(platform.hasAdLoaded("reward"));
        platform.preloadAds("interstitial", "placement2");
        platform.disposeAds();
        assertFalse(platform.hasAdLoaded("interstitial"));
    }

    private static String[] last() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }
}
