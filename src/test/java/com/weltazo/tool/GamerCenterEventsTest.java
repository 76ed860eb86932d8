/*
 * Checks GamerCenter's event calls against the rows they queue in tb_postdata. Each test makes a
 * run of calls, some with an empty, zero or empty-list argument. assertQueued compares the queued
 * names in order, so a rejected call shows only as a missing name. It also checks that each row
 * has tick and nodeId, and returns the parsed events for field checks. One test seeds the saved
 * index key to show that tick counts on within a day and restarts on a new one.
 */
package com.weltazo.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.weltazo.em.GenderType;
import com.weltazo.em.PaymentType;
import com.weltazo.em.TypeVirtualCurrency;
import com.weltazo.em.TypeVirtualItem;
import com.weltazo.model.coin.VirtualCoin;
import com.weltazo.model.coin.VirtualItemType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Each family of event calls queues one row per valid call; a call failing checkParams queues nothing. */
@RunWith(RobolectricTestRunner.class)
public class GamerCenterEventsTest extends AnalyticsTestBase {
    private GamerCenter center;
    /**
     * items has one entry and none is empty; buyVirtualItemsByRC and exchangeVIbyVI given none
     * queue nothing, while openGift with none and a coin list still queues.
     */
    private final ArrayList<VirtualItemType> items = new ArrayList<VirtualItemType>(Arrays.asList(new VirtualItemType("sword", 1)));
    private final ArrayList<VirtualItemType> none = new ArrayList<VirtualItemType>();

    @Before
    public void initWithoutLogin() {
        center = init("", "");  // no keys: nothing is uploaded, rows stay queued
    }

    private List<JSONObject> assertQueued(String... names) {
        // Compared as ordered lists, so an extra, missing or reordered event all fail.
        assertEquals(Arrays.asList(names), queuedNames());
        List<JSONObject> events = queuedEvents();
        for (JSONObject event : events) {
            assertNotNull(event.getInteger("tick"));
            assertNotNull(event.getString("nodeId"));
        }
        return events;
    }

    @Test
    public void tickCountsOnWithinTheDayAndRestartsOnANewOne() {
        long now = System.currentTimeMillis();
        // Seeds button at index 5 two days back and logout at index 5 today: the first click
        // restarts at tick 1, logout counts on to 6, and the second click goes on from 1 to 2.
        DateUtil.saveIndexKey(activity, "[{\"EVENT\":\"button\",\"INDEX\":5,\"TIME\":" + (now - 2 * 86400000L)
                + "},{\"EVENT\":\"logout\",\"INDEX\":5,\"TIME\":" + now + "}]");
        center.ButtonClick("a");
        center.logout();
        center.ButtonClick("b");
        List<JSONObject> events = assertQueued("button", "logout", "button");
        assertEquals(1, events.get(0).getIntValue("tick"));
        assertEquals(6, events.get(1).getIntValue("tick"));
        assertEquals(2, events.get(2).getIntValue("tick"));
    }

    @Test
    public void accountAndRoleEvents() {
        center.Login("player1");
        // An empty account id is rejected, so only two login rows are expected.
        center.Login("");
        center.Login("player1");
        center.logout();
        center.Register("13800000000", "", "", "");
        center.Register("", "", "", "");
        center.MobileBind("13800000000", true);
        center.setAccountType("guest");
        center.setAge(18);
        // setAge(0) queues nothing, so only one setAge appears.
        center.setAge(0);
        center.setGender(GenderType.FEMALE);
        center.setLevel(3);
        center.setGameServer("s1");
        center.ExitEvent();
        center.addRoleLogin("r1", "hero", "5");
        center.addRoleRegister("r1", "hero", "1");
        List<JSONObject> events = assertQueued("login", "login", "logout", "register", "mobileBind", "setAccountType",
                "setAge", "setGender", "setLevel", "setGameServer", "exit", "roleLogin", "roleRegister");
        // The second login row has tick 2; the rejected Login("") between them did not advance the
        // count.
        assertEquals(2, events.get(1).getIntValue("tick"));
        // The logout row carries the account id that the earlier Login calls set.
        assertEquals("player1", events.get(2).getString("accountId"));
        // Index 7 is setGender; FEMALE is stored as 2.
        assertEquals(2, events.get(7).getIntValue("gender"));
    }

    @Test
    public void purchaseEvents() {
        center.buyGift("gift1", TypeVirtualCurrency.CNY, 6, "o1", PaymentType.WECHAT);
        // An empty order id makes buyGift queue nothing.
        center.buyGift("gift1", TypeVirtualCurrency.CNY, 6, "", PaymentType.WECHAT);
        center.buyVirtualCurrency("gems", 60, TypeVirtualCurrency.CNY, 6, "o2", PaymentType.ALIPAY);
        center.buyVirtualItemsByRC(TypeVirtualCurrency.USD, 1, items, "o3", PaymentType.GOOGLE);
        center.buyVirtualItemsByRC(TypeVirtualCurrency.USD, 1, none, "o4", PaymentType.GOOGLE);
        List<JSONObject> events = assertQueued("buyGift", "buyVirtualCurrency", "buyVirtualItemsByRC");
        // The payment type is stored as its enum name.
        assertEquals("WECHAT", events.get(0).getString("iapType"));
        assertEquals("sword", events.get(2).getJSONArray("virtualItems").getJSONObject(0).getString("vid"));
    }

    @Test
    public void virtualEconomyEvents() {
        center.buyVirtualItemsByVC("gold", 10, items);
        center.consumeVirtualItem(TypeVirtualItem.PROP, "potion", 1);
        // A count of 0 is rejected, so one consumeVirtualItem is expected.
        center.consumeVirtualItem(TypeVirtualItem.PROP, "potion", 0);
        center.exchangeVCbyVC("gold", 10, "gem", 1);
        center.exchangeVCbyVI(items, "gold", 5);
        center.exchangeVIbyVI(items, items);
        center.exchangeVIbyVI(items, none);
        center.openGift("daily", none, new ArrayList<VirtualCoin>(Arrays.asList(new VirtualCoin("gold", 5))));
        center.sysGiveVC("gold", 100);
        center.sysGiveVI(items);
        List<JSONObject> events = assertQueued("buyVirtualItemsByVC", "consumeVirtualItem", "exchangeVCbyVC",
                "exchangeVCbyVI", "exchangeVIbyVI", "openGift", "sysGiveVC", "sysGiveVI");
        // Index 6 is sysGiveVC and index 5 openGift, whose coin list is stored under vCurrencies.
        assertEquals("gold", events.get(6).getString("cCode"));
        assertEquals("gold", events.get(5).getJSONArray("vCurrencies").getJSONObject(0).getString("cCode"));
    }

    @Test
    public void levelEvents() {
        center.gameBegin("1-1");
        // An empty level name queues nothing.
        center.gameBegin("");
        center.gameComplete("1-1");
        center.gameFail("1-2", "timeout");
        assertQueued("levelsBegin", "levelsComplete", "levelsFail");
    }

    @Test
    public void screenAndButtonEvents() {
        center.ActivityLife("MainActivity", "onCreate");
        center.ActivityUserRunningTime(30, "MainActivity");
        center.ButtonClick("start");
        assertQueued("activityLife", "activityTime", "button");
    }

    @Test
    public void customOtherAndErrorEvents() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("mode", "pvp");
        center.custumEvent("match", values);
        center.OtherEvent("share", "menu");
        center.errorReport("oops");
        List<JSONObject> events = assertQueued("match", "other", "error");
        // The map passed to custumEvent is stored as the params object, and the event is named
        // after its first argument.
        assertEquals("pvp", events.get(0).getJSONObject("params").getString("mode"));
    }
}
