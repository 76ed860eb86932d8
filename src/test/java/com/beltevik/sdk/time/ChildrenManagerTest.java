/*
 * Runs a verified 15-year-old account through the SDK's time limits for minors, against the stub
 * account server that a SessionRig holds. Each test sets the server config and the account's
 * allowed hours or time left, then logs in. It then waits on the rig's event list, which records
 * the game callbacks in order, or on values the SDK saves to device storage under keys built from
 * the uid. Several tests move the server's clock with clockSkew, so the SDK's offsetTime, not the
 * test's own clock, decides which hour it is.
 */
package com.beltevik.sdk.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.SessionRig;
import com.beltevik.sdk.dialog.ChildDialog;
import com.beltevik.stub.server.AccountServer;
import com.beltevik.util.DeviceUtil;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/** A verified minor's play limits: allowance and hours from the server, notice, sync, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenManagerTest {

    private SessionRig rig;
    private AccountServer.Account minor;

    @Before
    public void setUp() throws Exception {
        // A fresh rig for each test, which tearDown closes, so no session carries over into the
        // next test.
        rig = new SessionRig();
        rig.server.commonConfig.put("force_realname", 1);
        rig.server.commonConfig.put("time_limit_minor", 1);
        minor = rig.account();
        minor.age = 15;
        minor.verified = true;
        // Hours 0 to 24 cover the whole day, so only the tests that narrow them can run out of
        // allowed hours.
        minor.minorMorningTime = 0;
        minor.minorNightTime = 24;
        minor.minorSyncTime = 5;
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void minorGetsTheServersLimitsTheNoticeAndSyncsPlayTime() throws Exception {
        // 1 rather than 0 shows that the SDK takes the server's morning hour rather than keeping a
        // zero.
        minor.minorMorningTime = 1;
        rig.login(minor);
        rig.waitFor(() -> rig.events.contains("onSuccess"));

        assertEquals(1, IlongSDK.packInfoModel.getChild_model_config().getMorningTime());
        assertEquals(24, IlongSDK.packInfoModel.getChild_model_config().getNightTime());
        Dialog notice = null;
        // Keeps the last ChildDialog that is still showing; closed dialogs and other kinds in
        // Robolectric's list leave notice as it was.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            notice = d instanceof ChildDialog && d.isShowing() ? d : notice;
        }
        assertEquals(IlongSDK.sdkDict.getSDK_POPUP_ADDICTION_NOTICE(),
                ((TextView) notice.findViewById(R.id.ly_notice_dialog_content_tv)).getText().toString());
        // The back icon must close the notice before the countdown is checked.
        notice.findViewById(R.id.ly_notice_dialog_back_iv).performClick();
        assertFalse(notice.isShowing());

        // The countdown runs and the server hears the time left.
        rig.waitFor(() -> minor.minorLeftTime < 3600, 20_000);
        // Only onSuccess: with a whole-day window and time left, the countdown never leads to the
        // child logout.
        assertEquals(Arrays.asList("onSuccess"), rig.events);
    }

    @Test
    public void minorIsLoggedOutWhenTodaysTimeRunsOut() throws Exception {
        // Earlier today this device used all but 5 s of the allowance.
        DeviceUtil.saveData(rig.activity, "children_key_time" + minor.uid, 5L);
        // A time point of now marks the saved 5 s as today's use, so the countdown goes on from 5
        // s and not from a fresh allowance.
        DeviceUtil.saveData(rig.activity, "children_key_time_point" + minor.uid, System.currentTimeMillis() / 1000);
        rig.login(minor);
        // 20 s leaves room for the 5 s to run out and for the logout to follow the login's
        // onSuccess.
        rig.waitFor(() -> rig.events.size() == 2, 20_000);

        assertEquals(Arrays.asList("onSuccess", "onLogout CHILD"), rig.events);
        // The child logout clears the session token as well.
        assertNull(IlongSDK.mToken);
    }

    @Test
    public void minorIsLoggedOutWhenTheAllowedHoursEndAfterTheClockIsResynced() throws Exception {
        // Read from the test's clock, so the window starts at the current hour and holds at login.
        // For example, at 14 the allowed hours are 14 to 16, and three hours of skew put the
        // server at 17.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minor.minorMorningTime = hour;
        minor.minorNightTime = hour + 2;
        rig.login(minor);
        rig.waitFor(() -> rig.events.contains("onSuccess"));

        // Three hours later on the server's clock: the first sync is answered 109, the SDK takes
        // the server's time, the next sync brings the hour past the allowed ones.
        rig.server.clockSkew = 3 * 3600_000L;
        rig.waitFor(() -> rig.events.size() == 2, 20_000);

        assertEquals(Arrays.asList("onSuccess", "onLogout CHILD"), rig.events);
        // offsetTime has taken up nearly all three hours of skew; the one-minute margin covers the
        // time between the server reading its clock and the SDK using it.
        assertTrue(IlongSDK.getInstance().offsetTime > 3 * 3600_000L - 60_000L);
    }

    @Test
    public void minorIsLoggedOutWhenTheAllowedHoursEndBeforeTheLoginCompletes() throws Exception {
        // need_bind_phone at 2 brings up the phone-binding page, which the test finds in the rig's
        // "normal" fragment.
        rig.server.commonConfig.put("need_bind_phone", 2);
        minor.minorMorningTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minor.minorNightTime = minor.minorMorningTime + 2;
        rig.login(minor);
        int skip = R.id.ll_bind_phone_no_bind_parent;
        rig.waitFor(() -> rig.fragment("normal") != null && rig.fragment("normal").findViewById(skip) != null);
        // Two hours pass on the optional phone-binding page before the player skips it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        // The skip comes after the two idle hours, so the login completes once the window of the
        // current hour plus two has ended.
        rig.tap(rig.fragment("normal"), skip);
        rig.waitFor(() -> rig.events.size() == 2);

        assertEquals(Arrays.asList("onSuccess", "onLogout CHILD"), rig.events);
    }

    @Test
    public void minorLoginIsRefusedWithoutTimeLeftOrOutsideTheAllowedHours() throws Exception {
        // With only 30 left, the first login is refused with the time-limit tip.
        minor.minorLeftTime = 30;
        rig.login(minor);
        rig.waitFor(() -> rig.events.size() == 1);

        minor.minorLeftTime = 3600;
        // Twelve hours ahead, wrapped by % 24, with a one-hour window, so the current hour lies
        // outside it. For example, at 9 the window is 21 to 22, and at 15 it is 3 to 4.
        minor.minorMorningTime = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        minor.minorNightTime = minor.minorMorningTime + 1;
        // The saved account logs in by itself this time.
        IlongSDK.getInstance().login();
        // Time left is back at 3600, so this refusal comes from the hours alone and carries the
        // other tip.
        rig.waitFor(() -> rig.events.size() == 2);

        assertEquals(Arrays.asList("onFailed " + rig.activity.getString(R.string.login_children_time_limit_tips),
                "onFailed " + rig.activity.getString(R.string.login_children_time_limit_light)), rig.events);
    }

    @Test
    public void childDebugModePlaysInTheDefaultHoursFromTenToTwentyTwo() throws Exception {
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // Skew that moves the server's clock to noon today, inside the 10 to 22 hours, whatever
        // hour the test runs at.
        rig.server.clockSkew = noon.getTimeInMillis() - System.currentTimeMillis();
        // The rig's init may have read the server's clock before it moved: the SDK reads it again.
        IlongSDK.getInstance().updateTime();
        // Waits until the SDK's offset matches the skew within a minute, so the login sees noon.
        rig.waitFor(() -> Math.abs(IlongSDK.getInstance().offsetTime - rig.server.clockSkew) < 60_000);
        // Debug mode is set before login; the asserts below show the account's own 0 to 24 hours
        // replaced by 10 and 22.
        IlongSDK.getInstance().setChildDebug(true);
        rig.login(minor);
        rig.waitFor(() -> !rig.events.isEmpty());

        assertEquals(Arrays.asList("onSuccess"), rig.events);
        assertEquals(10, IlongSDK.packInfoModel.getChild_model_config().getMorningTime());
        assertEquals(22, IlongSDK.packInfoModel.getChild_model_config().getNightTime());
    }

    @Test
    public void pauseStopsTheCountdownResumeRestartsItDestroyUnregisters() throws Exception {
        rig.login(minor);
        rig.waitFor(() -> rig.events.contains("onSuccess"));
        // The SDK's saved countdown for this account, under the same key the logout test seeds.
        String key = "children_key_time" + minor.uid;

        IlongSDK.getInstance().onPause();
        long paused = DeviceUtil.getData(rig.activity, key, 0L);
        // Six seconds of real time: a running countdown would lower the saved value within that
        // span, as the check after resume shows.
        long until = System.currentTimeMillis() + 6_000;
        rig.waitFor(() -> System.currentTimeMillis() > until);
        // Unchanged, so pause stopped both the countdown and its saving.
        assertEquals(paused, DeviceUtil.getData(rig.activity, key, 0L));

        IlongSDK.getInstance().onResume();
        // After resume the saved value falls again.
        rig.waitFor(() -> DeviceUtil.getData(rig.activity, key, 0L) < paused);

        assertTrue(timeReceiverRegistered());
        IlongSDK.getInstance().onDestroy();
        // onDestroy removes the time-change receiver that the session had registered.
        assertFalse(timeReceiverRegistered());
    }

    /**
     * True while any receiver on the application listens for ACTION_TIME_CHANGED; Robolectric's
     * shadow lists each registered receiver with its intent filter.
     */
    private boolean timeReceiverRegistered() {
        for (org.robolectric.shadows.ShadowApplication.Wrapper w
                : shadowOf(rig.activity.getApplication()).getRegisteredReceivers()) {
            if (w.getIntentFilter().hasAction(Intent.ACTION_TIME_CHANGED)) {
                return true;
            }
        }
        return false;
    }
}
