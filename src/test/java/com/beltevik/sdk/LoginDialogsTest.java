/*
 * Walks each IlongSDK login dialog by clicking its views under Robolectric. A SessionRig supplies
 * the activity, a server that holds accounts and config and records request paths, and the list of
 * callback events. setUp notes how many requests the server has already seen, so that paths()
 * returns only this test's requests, and then runs init. tearDown logs out and resets
 * force_realname and pnvsKey, which some tests change. rig.waitFor covers network-driven steps,
 * and idle advances the main looper clock for timed delays.
 */
package com.beltevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.stub.server.AccountServer;
import com.beltevik.util.DeviceIdUtil;
import com.beltevik.util.DeviceUtil;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The login dialogs a player taps, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    /**
     * Shared counter that makes every name() result distinct within a run, even when two names are
     * made in the same millisecond.
     */
    private static int seq;
    private SessionRig rig;
    /**
     * The server's request count at the start of the test, or after loggedInOnceAndOut; paths()
     * slices from this offset.
     */
    private int seen;

    @Before
    public void setUp() throws Exception {
        rig = new SessionRig(false);
        seen = rig.server.requests().size();
        rig.init();
    }

    @After
    public void tearDown() {
        // Clears the session so the next test starts logged out, then resets the server settings
        // that tests change.
        IlongSDK.getInstance().logoutInner();
        rig.server.commonConfig.put("force_realname", 0);
        rig.server.pnvsKey = "";
    }

    /* ---------------------------------------------------------- account login */

    @Test
    public void accountLoginRunsThePostLoginChainAndSavesTheAccount() throws Exception {
        // With force_realname set to 1 and the account marked verified, the chain must ask for the
        // real-name status after the user detail and end with verify 1.
        rig.server.commonConfig.put("force_realname", 1);
        AccountServer.Account account = rig.server.register(name(), "secret1");
        account.verified = true;
        View login = openAccountDialog();
        rig.type(login, R.id.ly_login_account_input_account_et, account.name);
        rig.type(login, R.id.ly_login_account_input_pwd_et, "secret1");
        login.findViewById(R.id.ly_login_account_tv).performClick();
        rig.waitFor(() -> rig.events.contains("onSuccess"));

        List<String> paths = paths();
        assertTrue(paths.indexOf("/Oauth/User/detail") < paths.indexOf("/nppa/authentication/query"));
        assertEquals(account.uid, IlongSDK.mUserInfo.getUid());
        assertEquals("1", IlongSDK.mUserInfo.getVerify());
        assertTrue(IlongSDK.getInstance().isLoginSuccess);
        assertNull(IlongSDK.getInstance().loginDialog);
        // Index 0 of the saved records is the account just used, and it carries this login's token
        // and the last-login flag.
        UserPhoneInfo saved = LoginDataUtils.getLoginData(rig.activity).get(0);
        assertEquals(account.name, saved.getUsername());
        assertEquals(IlongSDK.mToken, saved.getiToken());
        assertTrue(saved.isLastLogin());
    }

    @Test
    public void accountDialogRefusesAnEmptyFieldAndStaysOnAWrongPassword() throws Exception {
        AccountServer.Account account = rig.server.register(name(), "secret1");
        View login = openAccountDialog();
        rig.type(login, R.id.ly_login_account_input_account_et, account.name);
        // Request count before clicking with an empty password. It must stay the same, which shows
        // the check runs before any request.
        int before = paths().size();
        login.findViewById(R.id.ly_login_account_tv).performClick();
        // An empty password fails the local length check, which shows the pwd_length_tips toast.
        assertEquals(rig.activity.getString(R.string.pwd_length_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(before, paths().size());

        rig.type(login, R.id.ly_login_account_input_pwd_et, "wrong99");
        login.findViewById(R.id.ly_login_account_tv).performClick();
        rig.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Another 500 ms of looper time lets any delayed close run before the test checks that the
        // dialog is still open.
        idle(500);
        assertNotNull(IlongSDK.getInstance().loginDialog);
        assertTrue(rig.events.isEmpty());
        // A failed login stores no record.
        assertTrue(LoginDataUtils.getLoginData(rig.activity).isEmpty());
    }

    /* ---------------------------------------------------------- login chooser */

    @Test
    public void chooserDeletesAfterConfirmingAndLogsInWithThePickedRecord() throws Exception {
        AccountServer.Account a = rig.server.register(name(), "secret1");
        AccountServer.Account b = rig.server.register(name(), "secret2");
        AccountServer.Account c = rig.server.register(name(), "secret3");
        for (AccountServer.Account x : new AccountServer.Account[] {a, b, c}) {
            // Saved in the order a, b, c; the chooser first shows c, the latest save.
            LoginDataUtils.saveLoginAccountData(rig.activity, x.name, x.password, "USER_NORMAL");
        }
        View chooser = rig.openChooser();
        assertEquals(c.name, rig.text(chooser, R.id.tv_record_account));
        // iv_record_show opens the list of saved records. Idling lets the RecyclerView lay out so
        // row() can find its view holders.
        chooser.findViewById(R.id.iv_record_show).performClick();
        RecyclerView list = chooser.findViewById(R.id.rv_login_check_record);
        idle(100);

        // Deleting the shown record (c): nothing goes before the player confirms.
        row(list, 0).findViewById(R.id.iv_phone_record_delete).performClick();
        // Still three records until the confirm dialog's button is pressed.
        assertEquals(3, LoginDataUtils.getLoginData(rig.activity).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_no_title_dialog_confirm_tv).performClick();
        idle(100);
        assertEquals(2, LoginDataUtils.getLoginData(rig.activity).size());
        // With c gone, the chooser shows b, the most recent remaining record.
        assertEquals(b.name, rig.text(chooser, R.id.tv_record_account));

        // Pick a from the list, then the main button logs in with it.
        row(list, 1).performClick();
        assertEquals(a.name, rig.text(chooser, R.id.tv_record_account));
        assertEquals(View.GONE, list.getVisibility());
        // The main button logs in with the shown record's saved password.
        chooser.findViewById(R.id.tv_login_check_type_1).performClick();
        rig.waitFor(() -> rig.events.contains("onSuccess"));
        // After the login, a is first in the saved list and holds the new token.
        UserPhoneInfo first = LoginDataUtils.getLoginData(rig.activity).get(0);
        assertEquals(a.name, first.getUsername());
        assertEquals(IlongSDK.mToken, first.getiToken());
        assertNull(IlongSDK.getInstance().loginCheckDialog);
    }

    @Test
    public void chooserEntriesOpenTheAccountDialogAndCloseCancels() throws Exception {
        LoginDataUtils.saveLoginAccountData(rig.activity, name(), "secret1", "USER_NORMAL");
        View chooser = rig.openChooser();
        // With a saved account, the guest entry stays visible and the phone entry is hidden.
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_login_check_guest).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.iv_login_check_phone).getVisibility());
        // The account entry opens the account dialog. It is dismissed so the chooser's close
        // button can be tested next.
        chooser.findViewById(R.id.iv_login_check_account).performClick();
        idle(100);
        assertNotNull(IlongSDK.getInstance().loginDialog);
        IlongSDK.getInstance().loginDialog.dismiss();

        // Closing the chooser reports onCancel once and clears loginCheckDialog.
        chooser.findViewById(R.id.iv_login_check_close).performClick();
        idle(100);
        assertEquals(Collections.singletonList("onCancel"), rig.events);
        assertNull(IlongSDK.getInstance().loginCheckDialog);
    }

    @Test
    public void aRecordWhosePasswordIsRefusedLosesItAndOpensTheAccountDialog() throws Exception {
        AccountServer.Account a = rig.server.register(name(), "secret1");
        // The record is saved with a password the server does not accept, so the chooser's login
        // fails.
        LoginDataUtils.saveLoginAccountData(rig.activity, a.name, "oldpass", "USER_NORMAL");
        View chooser = rig.openChooser();
        chooser.findViewById(R.id.tv_login_check_type_1).performClick();
        rig.waitFor(() -> IlongSDK.getInstance().loginDialog != null);

        // The refused password is blanked while the record stays, and the account dialog opens
        // with the name filled in.
        assertEquals("", LoginDataUtils.getLoginData(rig.activity).get(0).getPassword());
        assertEquals(a.name, rig.text(IlongSDK.getInstance().loginDialog.getView(), R.id.ly_login_account_input_account_et));
        assertTrue(rig.events.isEmpty());
    }

    /* ------------------------------------------------------------- auto login */

    @Test
    public void autoLoginUsesTheSavedTokenAfterItsDelay() throws Exception {
        // Leaves one saved record that holds a valid token, with no session open.
        String name = loggedInOnceAndOut();
        String token = LoginDataUtils.getLoginData(rig.activity).get(0).getiToken();
        IlongSDK.getInstance().login();
        // After 1000 ms of looper time the auto-login view shows the name, but the session request
        // has not been sent yet. It goes out later, and the saved token becomes the session token.
        idle(1000);
        View auto = rig.fragment("auto_login");
        assertEquals(name, rig.text(auto, R.id.tv_auto_loading_username));
        assertFalse(paths().contains("/v2/oauth/session"));
        rig.waitFor(() -> rig.events.contains("onSuccess"));
        assertTrue(paths().contains("/v2/oauth/session"));
        assertEquals(token, IlongSDK.mToken);
        assertNull(IlongSDK.getInstance().autoLoginDialog);
    }

    @Test
    public void autoLoginWithARefusedTokenClearsItAndReturnsToTheChooser() throws Exception {
        // A token the server does not know.
        savedToken(name(), "stale-token");
        IlongSDK.getInstance().login();
        rig.waitFor(() -> IlongSDK.getInstance().loginCheckDialog != null);

        assertTrue(paths().contains("/v2/oauth/session"));
        // The refused token is blanked in the record, the auto-login dialog closes, and the
        // chooser opens with no event.
        assertEquals("", LoginDataUtils.getLoginData(rig.activity).get(0).getiToken());
        assertNull(IlongSDK.getInstance().autoLoginDialog);
        assertTrue(rig.events.isEmpty());
    }

    @Test
    public void autoLoginSwitchAccountOpensTheChooserAndDropsTheReplyInFlight() throws Exception {
        loggedInOnceAndOut();
        IlongSDK.getInstance().login();
        idle(2100);
        // The token request has gone out; the player switches before its reply is handled.
        rig.fragment("auto_login").findViewById(R.id.ll_auto_loading_change).performClick();
        // Waiting for the path, then sleeping 300 ms and idling, gives the reply time to arrive
        // and be handled. The reply must leave no token and no event behind, with the chooser
        // open.
        rig.waitFor(() -> paths().contains("/v2/oauth/session"));
        Thread.sleep(300);
        idle(1000);

        assertNotNull(IlongSDK.getInstance().loginCheckDialog);
        assertNull(IlongSDK.mToken);
        assertTrue(rig.events.isEmpty());
    }

    /* ------------------------------------------------------------ guest login */

    @Test
    public void guestLoginShowsTheTipsThenCountsDownAndSyncs() throws Exception {
        rig.server.commonConfig.put("force_realname", 1);
        // With no saved account, the guest entry starts quick registration and the remaining-time
        // query. The tips dialog then opens before any event is reported.
        rig.openChooser().findViewById(R.id.iv_login_check_guest).performClick();
        rig.waitFor(() -> LoginHelper.dialog != null && LoginHelper.dialog.isShowing());
        assertTrue(paths().contains("/api/user/newquickReg"));
        assertTrue(paths().contains("/account/remain/play/guest"));
        assertTrue(rig.events.isEmpty());

        Dialog tips = LoginHelper.dialog;
        String uid = IlongSDK.mUserInfo.getUid();
        assertEquals(uid, text(tips.findViewById(R.id.tv_guest_id)));
        // Tapping the guest id copies it to the clipboard.
        tips.findViewById(R.id.tv_guest_id).performClick();
        ClipboardManager clipboard = rig.activity.getSystemService(ClipboardManager.class);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // join_game closes the tips, reports onSuccess and syncs play time. The countdown stored
        // under guest_key_time plus the uid then falls below 3600 seconds.
        tips.findViewById(R.id.join_game).performClick();
        rig.waitFor(() -> rig.events.contains("onSuccess") && paths().contains("/account/sync/play/guest")
                && DeviceUtil.getData(rig.activity, "guest_key_time" + uid, 0L) < 3600);
        assertFalse(tips.isShowing());
        // A guest login sets the user type to USER_NOTREGISTER.
        assertEquals("USER_NOTREGISTER", IlongSDK.TYPE_USER);
    }

    @Test
    public void guestNearTheLimitIsWarnedAndLoggedOutWhenTimeIsOver() throws Exception {
        rig.server.commonConfig.put("force_realname", 1);
        // The server records 300 seconds left for this device's guest.
        guestWithLeftTime(300);
        rig.openChooser().findViewById(R.id.iv_login_check_guest).performClick();
        // Inside the tips window the login ends at once; the first tick warns without forcing.
        rig.waitFor(() -> rig.events.contains("onSuccess") && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_guest_limit_close) != null);
        String uid = IlongSDK.mUserInfo.getUid();
        // The stored countdown falling below 300 shows that the timer ticks locally.
        rig.waitFor(() -> DeviceUtil.getData(rig.activity, "guest_key_time" + uid, 0L) < 300);
        Dialog warning = ShadowDialog.getLatestDialog();
        // Closing the first warning does not log the guest out.
        warning.findViewById(R.id.iv_guest_limit_close).performClick();
        assertFalse(rig.events.contains("onLogout GUEST"));

        // Zeroing the stored countdown makes the next tick treat the time as over: a new dialog
        // opens with the limit toast, and closing it logs the guest out and clears the token.
        DeviceUtil.saveData(rig.activity, "guest_key_time" + uid, 0L);
        rig.waitFor(() -> ShadowDialog.getLatestDialog() != warning);
        assertEquals(rig.activity.getString(R.string.login_guest_onehoour_limit), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_guest_limit_close).performClick();
        assertEquals("onLogout GUEST", rig.events.get(rig.events.size() - 1));
        assertNull(IlongSDK.mToken);
    }

    @Test
    public void guestWithoutTimeLeftGetsTheTimeOverTipsAndFails() throws Exception {
        rig.server.commonConfig.put("force_realname", 1);
        // With 30 seconds left, login fails with the limit text, and the tips dialog shows its
        // time-over layout instead of the normal one.
        guestWithLeftTime(30);
        rig.openChooser().findViewById(R.id.iv_login_check_guest).performClick();
        rig.waitFor(() -> !rig.events.isEmpty() && LoginHelper.dialog != null && LoginHelper.dialog.isShowing());

        assertEquals("onFailed " + rig.activity.getString(R.string.login_guest_onehoour_limit), rig.events.get(0));
        assertEquals(View.VISIBLE, LoginHelper.dialog.findViewById(R.id.guest_tips_time_over).getVisibility());
        assertEquals(View.GONE, LoginHelper.dialog.findViewById(R.id.guest_tips_normal).getVisibility());
        // toLogin takes the player on to the account dialog.
        LoginHelper.dialog.findViewById(R.id.toLogin).performClick();
        idle(100);
        assertNotNull(IlongSDK.getInstance().loginDialog);
    }

    /* -------------------------------------------------------------- SMS login */

    @Test
    public void smsLoginSendsACodeWithCountdownAndRefusesAWrongCode() throws Exception {
        // Builds an 11-digit number from 139 and eight digits of the clock so each run uses a
        // fresh phone number. For example, a nanoTime/1000 ending in 00001234 gives 13900001234.
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        openAccountDialog().findViewById(R.id.ly_login_account_sms_tv).performClick();
        idle(100);
        View sms = rig.fragment("sms_login");
        rig.type(sms, R.id.ly_sms_login_account_et, phone);
        sms.findViewById(R.id.ly_sms_login_verify_code_tv).performClick();
        // Waits until the server has issued a code and the button shows a countdown ending in s;
        // the button stays disabled meanwhile.
        rig.waitFor(() -> rig.server.lastCode(phone) != null && rig.text(sms, R.id.ly_sms_login_verify_code_tv).endsWith("s"));
        assertFalse(sms.findViewById(R.id.ly_sms_login_verify_code_tv).isEnabled());

        // Picks whichever of two codes differs from the issued one, so this attempt is always
        // wrong.
        rig.type(sms, R.id.ly_sms_login_code_et, rig.server.lastCode(phone).equals("123456") ? "654321" : "123456");
        sms.findViewById(R.id.ly_sms_login_tv).performClick();
        rig.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rig.events.isEmpty());

        // Entering the issued code then logs in.
        rig.type(sms, R.id.ly_sms_login_code_et, rig.server.lastCode(phone));
        sms.findViewById(R.id.ly_sms_login_tv).performClick();
        rig.waitFor(() -> rig.events.contains("onSuccess"));
        idle(1000);
        // One login runs the post-login chain once and reports once.
        assertEquals(Collections.singletonList("onSuccess"), rig.events);
        assertEquals(1, Collections.frequency(paths(), "/Oauth/User/detail"));
        UserPhoneInfo saved = LoginDataUtils.getLoginData(rig.activity).get(0);
        assertEquals(phone, saved.getUsername());
        // An SMS login is saved with type 3.
        assertEquals(3, saved.getType());
        assertNull(IlongSDK.getInstance().smsLoginDialog);
    }

    /* ---------------------------------------------------------- one-key login */

    @Test
    public void oneKeyEntryFallsBackToTheAccountDialog() throws Exception {
        // A non-empty pnvs key reaches packInfoModel, yet both one-key entries stay hidden.
        rig.server.pnvsKey = "pnvs-test-key";
        View chooser = rig.openChooser();
        assertEquals("pnvs-test-key", IlongSDK.packInfoModel.getPnvs_key());
        assertEquals(View.GONE, chooser.findViewById(R.id.iv_login_check_phone).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.tv_login_check_type_2).getVisibility());

        // showLogin(1) lands on the account dialog, under the fragment tag normal, and reports no
        // event.
        IlongSDK.getInstance().showLogin(1);
        idle(100);
        assertNotNull(IlongSDK.getInstance().loginDialog);
        assertNotNull(rig.fragment("normal"));
        assertTrue(rig.events.isEmpty());
    }

    /* ------------------------------------------------------------------ helpers */

    /** Paths the server saw in this test. */
    private List<String> paths() {
        // The server's list covers every request it has received; starting the subList at seen
        // keeps only this test's requests.
        List<String> all = rig.server.requests();
        return all.subList(seen, all.size());
    }

    private static synchronized String name() {
        // For example, a clock ending in 12345 with seq at 7 gives player12345x7.
        return "player" + System.currentTimeMillis() % 100000 + "x" + (++seq);
    }

    /** Logs in once with a saved password from the chooser (which saves the token), then out. */
    private String loggedInOnceAndOut() throws Exception {
        AccountServer.Account a = rig.server.register(name(), "secret1");
        LoginDataUtils.saveLoginAccountData(rig.activity, a.name, a.password, "USER_NORMAL");
        // With the password saved, the main button logs in directly. Logging out then clears the
        // session, and events and seen are reset so the caller's checks start clean.
        rig.openChooser().findViewById(R.id.tv_login_check_type_1).performClick();
        rig.waitFor(() -> rig.events.contains("onSuccess"));
        IlongSDK.getInstance().logout();
        rig.events.clear();
        seen = rig.server.requests().size();
        return a.name;
    }

    private void savedToken(String name, String token) {
        // The record holds no password, only the given token.
        UserPhoneInfo info = new UserPhoneInfo(name, 1, "", "USER_NORMAL");
        info.setiToken(token);
        LoginDataUtils.saveLoginData(rig.activity, name, info);
    }

    /** The guest account of this device, as /api/user/newquickReg keeps it, with the time it has left. */
    private void guestWithLeftTime(long seconds) {
        // The account is bound to this device's pid and flagged as a guest, so quick registration
        // on this device returns it with the given seconds left.
        String pid = DeviceIdUtil.getPid(rig.activity);
        AccountServer.Account guest = rig.server.register("guest" + name(), null);
        guest.pid = pid;
        guest.guest = true;
        guest.guestLeftTime = seconds;
    }

    /** The chooser's main button opens the account dialog when no account is saved. */
    private View openAccountDialog() throws Exception {
        rig.openChooser().findViewById(R.id.tv_login_check_type_1).performClick();
        idle(100);
        // The account dialog's root view, used for typing and clicks.
        return IlongSDK.getInstance().loginDialog.getView();
    }

    private View row(RecyclerView list, int position) {
        // The list must have been laid out first, which is why the tests idle; otherwise
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due, so posted delays
        // pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
