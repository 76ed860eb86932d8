/*
 * Base for the analytics tests. Before each test it resets the module's singletons and statics,
 * directly or through reflection, starts the analytics server, seeds a place for addresses
 * beginning 127., and builds a fresh activity. init calls Gamer.init with a callback that sets
 * loggedIn; initAndSettle also waits until the start-up events are uploaded, then clears the
 * server so a test sees only its own events. rows and the queued helpers read tb_postdata through
 * PostDateDao, and await and settle poll the main looper every 20 ms so posted work and network
 * answers get handled.
 */
package com.weltazo.tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.game.unity.permission.PermissionsManager;
import com.weltazo.constant.SdkConfig;
import com.weltazo.database.dao.PostDateDao;
import com.weltazo.database.helper.DatabaseHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.model.PostDateModel;
import com.weltazo.server.AnalyticsServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up: fresh module statics, the analytics server stand-in, waiting on the main looper. */
public abstract class AnalyticsTestBase {
    protected AnalyticsServer server;
    protected Activity activity;
    protected boolean loggedIn;

    @Before
    public void resetModule() throws Exception {
        // Singletons are nulled so each test builds them anew; these are set by name through
        // setStatic.
        setStatic(DatabaseHelper.class, "instance", null);
        setStatic(SendDataPool.class, "instance", null);
        setStatic(LocationManager.class, "instance", null);
        setStatic(CrashHandler.class, "INSTANCE", null);
        PermissionsManager.mananger = null;
        Gamer.gamerCenter = null;
        Gamer.gameAppId = null;
        Gamer.userDeviceID = null;
        GamerCenter.tokenModel = null;
        GamerCenter.session = null;
        // accountId and both gameArea fields go back to "unknown" rather than null, so every test
        // starts from the same values.
        GamerCenter.accountId = "unknown";
        GamerCenter.access_key = null;
        GamerCenter.secret_key = null;
        SdkConfig.encode = 0;
        SdkConfig.serverTimeOffset = 0;
        PostDateTable.gameArea = "unknown";
        PostDateModel.gameArea = "unknown";
        server = AnalyticsServer.start();
        // clear drops whatever the server recorded before this test; addPlace maps addresses
        // beginning 127. to a place, which covers clients on loopback.
        server.clear();
        server.addPlace("127.", "中国", "广东", "深圳");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets answers still on the way land before the next test resets the module. */
    @After
    public void letAnswersLand() {
        // Runs for the full 300 ms even when nothing is pending.
        settle(300);
    }

    /** Gamer.init as the game calls it; here the game-area and account arguments carry the login keys. */
    protected GamerCenter init(String accessKey, String secretKey) {
        return Gamer.init(activity, "channel01", accessKey, "app01", true, secretKey, "CN", new XZLoginCallBack() {
            @Override
            public void onLoginSuccess() {
                loggedIn = true;
            }

            @Override
            public void onLoginFailed() {
            }
        });
    }

    /** init, then wait until login, session, startup and location uploads are done, and forget those uploads. */
    protected GamerCenter initAndSettle() {
        GamerCenter center = init("area-key", "account-secret");
        // First waits for the startup event at the server, a session and a queued location row;
        // sendDataImmediately then pushes the queue, and the second wait needs the location event
        // uploaded and every row marked SUCCESSS.
        await(() -> hasEvent("startup") && GamerCenter.session != null && queuedNames().contains("location"));
        center.sendDataImmediately();
        await(() -> hasEvent("location") && allSent());
        // Only the server's record is cleared; rows stay in tb_postdata.
        server.clear();
        return center;
    }

    protected boolean allSent() {
        for (PostDateTable row : rows()) {
            // Any row not marked SUCCESSS, pending or failed, makes this false; an empty table
            // gives true.
            if (row.getSendType() != SendType.SUCCESSS) {
                return false;
            }
        }
        return true;
    }

    protected boolean hasEvent(String name) {
        for (JSONObject event : server.events()) {
            if (name.equals(event.getString("event"))) {
                return true;
            }
        }
        return false;
    }

    /** The rows in tb_postdata, with their event JSON parsed. */
    protected List<PostDateTable> rows() {
        return PostDateDao.queryAll(activity);
    }

    protected List<JSONObject> queuedEvents() {
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (PostDateTable row : rows()) {
            // Each row's data is parsed with fastjson, so a row whose data is not a JSON object
            // throws here.
            events.add(JSON.parseObject(row.getData()));
        }
        return events;
    }

    protected List<String> queuedNames() {
        List<String> names = new ArrayList<String>();
        for (JSONObject event : queuedEvents()) {
            names.add(event.getString("event"));
        }
        return names;
    }

    protected static void await(BooleanSupplier condition) {
        // The condition is checked after each idle and before any sleep, so one already true
        // returns at once; otherwise it fails with AssertionError after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending network answers arrive without expecting anything. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Unlike await there is no early exit: it idles and sleeps until the time is used up.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that class itself; setAccessible lets
        // private ones be written, and the null target works because the field is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
