package com.beltevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.stub.server.AccountServer;
import com.beltevik.util.DeviceIdUtil2;
import com.beltevik.util.DeviceUtil;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Issue 5, jobs 1-6: the login dialogs a player taps, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    private static int seq;
    private AccountServer server;
    private Activity activity;
    private int seen;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        Constant.initUrl();
        Field instance = IlongSDK.class.getDeclaredField("ilongSDK");
        instance.setAccessible(true);
        instance.set(null, null);
        IlongSDK.packInfoModel = null;
        IlongSDK.sdkDict = null;
        IlongSDK.mToken = null;
        IlongSDK.mUserInfo = null;
        LoginHelper.dialog = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        seen = server.requests().size();
        init();
    }

    @After
    public void tearDown() {
        IlongSDK.getInstance().logoutInner();
        server.commonConfig.put("force_realname", 0);
        server.pnvsKey = "";
    }

    /* ------------------------------------------------------------------ job 1 */

    @Test
    public void accountLoginRunsThePostLoginChainAndSavesTheAccount() throws Exception {
        server.commonConfig.put("force_realname", 1);
        AccountServer.Account account = server.register(name(), "secret1");
        account.verified = true;
        View login = openAccountDialog();
        type(login, R.id.ly_login_account_input_account_et, account.name);
        type(login, R.id.ly_login_account_input_pwd_et, "secret1");
        login.findViewById(R.id.ly_login_account_tv).performClick();
        waitFor(() -> events.contains("onSuccess"));

        List<String> paths = paths();
        assertTrue(paths.indexOf("/Oauth/User/detail") < paths.indexOf("/nppa/authentication/query"));
        assertEquals(account.uid, IlongSDK.mUserInfo.getUid());
        assertEquals("1", IlongSDK.mUserInfo.getVerify());
        assertTrue(IlongSDK.getInstance().isLoginSuccess);
        assertNull(IlongSDK.getInstance().loginDialog);
        UserPhoneInfo saved = LoginDataUtils.getLoginData(activity).get(0);
        assertEquals(account.name, saved.getUsername());
        assertEquals(IlongSDK.mToken, saved.getiToken());
        assertTrue(saved.isLastLogin());
    }

    @Test
    public void accountDialogRefusesAnEmptyFieldAndStaysOnAWrongPassword() throws Exception {
        AccountServer.Account account = server.register(name(), "secret1");
        View login = openAccountDialog();
        type(login, R.id.ly_login_account_input_account_et, account.name);
        int before = paths().size();
        login.findViewById(R.id.ly_login_account_tv).performClick();
        assertEquals(activity.getString(R.string.pwd_length_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(before, paths().size());

        type(login, R.id.ly_login_account_input_pwd_et, "wrong99");
        login.findViewById(R.id.ly_login_account_tv).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        idle(500);
        assertNotNull(IlongSDK.getInstance().loginDialog);
        assertTrue(events.isEmpty());
        assertTrue(LoginDataUtils.getLoginData(activity).isEmpty());
    }

    /* ------------------------------------------------------------------ job 2 */

    @Test
    public void chooserDeletesAfterConfirmingAndLogsInWithThePickedRecord() throws Exception {
        AccountServer.Account a = server.register(name(), "secret1");
        AccountServer.Account b = server.register(name(), "secret2");
        AccountServer.Account c = server.register(name(), "secret3");
        for (AccountServer.Account x : new AccountServer.Account[] {a, b, c}) {
            LoginDataUtils.saveLoginAccountData(activity, x.name, x.password, "USER_NORMAL");
        }
        View chooser = openChooser();
        assertEquals(c.name, text(chooser, R.id.tv_record_account));
        chooser.findViewById(R.id.iv_record_show).performClick();
        RecyclerView list = chooser.findViewById(R.id.rv_login_check_record);
        idle(100);

        // Deleting the shown record (c): nothing goes before the player confirms.
        row(list, 0).findViewById(R.id.iv_phone_record_delete).performClick();
        assertEquals(3, LoginDataUtils.getLoginData(activity).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_no_title_dialog_confirm_tv).performClick();
        idle(100);
        assertEquals(2, LoginDataUtils.getLoginData(activity).size());
        assertEquals(b.name, text(chooser, R.id.tv_record_account));

        // Pick a from the list, then the main button logs in with it.
        row(list, 1).performClick();
        assertEquals(a.name, text(chooser, R.id.tv_record_account));
        assertEquals(View.GONE, list.getVisibility());
        chooser.findViewById(R.id.tv_login_check_type_1).performClick();
        waitFor(() -> events.contains("onSuccess"));
        UserPhoneInfo first = LoginDataUtils.getLoginData(activity).get(0);
        assertEquals(a.name, first.getUsername());
        assertEquals(IlongSDK.mToken, first.getiToken());
        assertNull(IlongSDK.getInstance().loginCheckDialog);
    }

    @Test
    public void chooserEntriesOpenTheAccountDialogAndCloseCancels() throws Exception {
        LoginDataUtils.saveLoginAccountData(activity, name(), "secret1", "USER_NORMAL");
        View chooser = openChooser();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_login_check_guest).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.iv_login_check_phone).getVisibility());
        chooser.findViewById(R.id.iv_login_check_account).performClick();
        idle(100);
        assertNotNull(IlongSDK.getInstance().loginDialog);
        IlongSDK.getInstance().loginDialog.dismiss();

        chooser.findViewById(R.id.iv_login_check_close).performClick();
        idle(100);
        assertEquals(Collections.singletonList("onCancel"), events);
        assertNull(IlongSDK.getInstance().loginCheckDialog);
    }

    @Test
    public void aRecordWhosePasswordIsRefusedLosesItAndOpensTheAccountDialog() throws Exception {
        AccountServer.Account a = server.register(name(), "secret1");
        LoginDataUtils.saveLoginAccountData(activity, a.name, "oldpass", "USER_NORMAL");
        View chooser = openChooser();
        chooser.findViewById(R.id.tv_login_check_type_1).performClick();
        waitFor(() -> IlongSDK.getInstance().loginDialog != null);

        assertEquals("", LoginDataUtils.getLoginData(activity).get(0).getPassword());
        assertEquals(a.name, text(IlongSDK.getInstance().loginDialog.getView(), R.id.ly_login_account_input_account_et));
        assertTrue(events.isEmpty());
    }

    /* ------------------------------------------------------------------ job 3 */

    @Test
    public void autoLoginUsesTheSavedTokenAfterItsDelay() throws Exception {
        String name = loggedInOnceAndOut();
        String token = LoginDataUtils.getLoginData(activity).get(0).getiToken();
        IlongSDK.getInstance().login();
        idle(1000);
        DialogFragment auto = fragment("auto_login");
        assertEquals(name, text(auto.getView(), R.id.tv_auto_loading_username));
        assertFalse(paths().contains("/v2/oauth/session"));
        waitFor(() -> events.contains("onSuccess"));
        assertTrue(paths().contains("/v2/oauth/session"));
        assertEquals(token, IlongSDK.mToken);
        assertNull(IlongSDK.getInstance().autoLoginDialog);
    }

    @Test
    public void autoLoginWithARefusedTokenClearsItAndReturnsToTheChooser() throws Exception {
        savedToken(name(), "stale-token");
        IlongSDK.getInstance().login();
        waitFor(() -> IlongSDK.getInstance().loginCheckDialog != null);

        assertTrue(paths().contains("/v2/oauth/session"));
        assertEquals("", LoginDataUtils.getLoginData(activity).get(0).getiToken());
        assertNull(IlongSDK.getInstance().autoLoginDialog);
        assertTrue(events.isEmpty());
    }

    @Test
    public void autoLoginSwitchAccountOpensTheChooserAndDropsTheReplyInFlight() throws Exception {
        loggedInOnceAndOut();
        IlongSDK.getInstance().login();
        idle(2100);
        // The token request has gone out; the player switches before its reply is handled.
        fragment("auto_login").getView().findViewById(R.id.ll_auto_loading_change).performClick();
        waitFor(() -> paths().contains("/v2/oauth/session"));
        Thread.sleep(300);
        idle(1000);

        assertNotNull(IlongSDK.getInstance().loginCheckDialog);
        assertNull(IlongSDK.mToken);
        assertTrue(events.isEmpty());
    }

    /* ------------------------------------------------------------------ job 4 */

    @Test
    public void guestLoginShowsTheTipsThenCountsDownAndSyncs() throws Exception {
        server.commonConfig.put("force_realname", 1);
        openChooser().findViewById(R.id.iv_login_check_guest).performClick();
        waitFor(() -> LoginHelper.dialog != null && LoginHelper.dialog.isShowing());
        assertTrue(paths().contains("/api/user/newquickReg"));
        assertTrue(paths().contains("/account/remain/play/guest"));
        assertTrue(events.isEmpty());

        Dialog tips = LoginHelper.dialog;
        String uid = IlongSDK.mUserInfo.getUid();
        assertEquals(uid, text(tips.findViewById(R.id.tv_guest_id)));
        tips.findViewById(R.id.tv_guest_id).performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tips.findViewById(R.id.join_game).performClick();
        waitFor(() -> events.contains("onSuccess") && paths().contains("/account/sync/play/guest")
                && DeviceUtil.getData(activity, "guest_key_time" + uid, 0L) < 3600);
        assertFalse(tips.isShowing());
        assertEquals("USER_NOTREGISTER", IlongSDK.TYPE_USER);
    }

    @Test
    public void guestNearTheLimitIsWarnedAndLoggedOutWhenTimeIsOver() throws Exception {
        server.commonConfig.put("force_realname", 1);
        guestWithLeftTime(300);
        openChooser().findViewById(R.id.iv_login_check_guest).performClick();
        // Inside the tips window the login ends at once; the first tick warns without forcing.
        waitFor(() -> events.contains("onSuccess") && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_guest_limit_close) != null);
        String uid = IlongSDK.mUserInfo.getUid();
        waitFor(() -> DeviceUtil.getData(activity, "guest_key_time" + uid, 0L) < 300);
        Dialog warning = ShadowDialog.getLatestDialog();
        warning.findViewById(R.id.iv_guest_limit_close).performClick();
        assertFalse(events.contains("onLogout GUEST"));

        DeviceUtil.saveData(activity, "guest_key_time" + uid, 0L);
        waitFor(() -> ShadowDialog.getLatestDialog() != warning);
        assertEquals(activity.getString(R.string.login_guest_onehoour_limit), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_guest_limit_close).performClick();
        assertEquals("onLogout GUEST", events.get(events.size() - 1));
        assertNull(IlongSDK.mToken);
    }

    @Test
    public void guestWithoutTimeLeftGetsTheTimeOverTipsAndFails() throws Exception {
        server.commonConfig.put("force_realname", 1);
        guestWithLeftTime(30);
        openChooser().findViewById(R.id.iv_login_check_guest).performClick();
        waitFor(() -> !events.isEmpty() && LoginHelper.dialog != null && LoginHelper.dialog.isShowing());

        assertEquals("onFailed " + activity.getString(R.string.login_guest_onehoour_limit), events.get(0));
        assertEquals(View.VISIBLE, LoginHelper.dialog.findViewById(R.id.guest_tips_time_over).getVisibility());
        assertEquals(View.GONE, LoginHelper.dialog.findViewById(R.id.guest_tips_normal).getVisibility());
        LoginHelper.dialog.findViewById(R.id.toLogin).performClick();
        idle(100);
        assertNotNull(IlongSDK.getInstance().loginDialog);
    }

    /* ------------------------------------------------------------------ job 5 */

    @Test
    public void smsLoginSendsACodeWithCountdownAndRefusesAWrongCode() throws Exception {
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        openAccountDialog().findViewById(R.id.ly_login_account_sms_tv).performClick();
        idle(100);
        View sms = fragment("sms_login").getView();
        type(sms, R.id.ly_sms_login_account_et, phone);
        sms.findViewById(R.id.ly_sms_login_verify_code_tv).performClick();
        waitFor(() -> server.lastCode(phone) != null && text(sms, R.id.ly_sms_login_verify_code_tv).endsWith("s"));
        assertFalse(sms.findViewById(R.id.ly_sms_login_verify_code_tv).isEnabled());

        type(sms, R.id.ly_sms_login_code_et, server.lastCode(phone).equals("123456") ? "654321" : "123456");
        sms.findViewById(R.id.ly_sms_login_tv).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(events.isEmpty());

        type(sms, R.id.ly_sms_login_code_et, server.lastCode(phone));
        sms.findViewById(R.id.ly_sms_login_tv).performClick();
        waitFor(() -> events.contains("onSuccess"));
        idle(1000);
        // One login runs the post-login chain once and reports once.
        assertEquals(Collections.singletonList("onSuccess"), events);
        assertEquals(1, Collections.frequency(paths(), "/Oauth/User/detail"));
        UserPhoneInfo saved = LoginDataUtils.getLoginData(activity).get(0);
        assertEquals(phone, saved.getUsername());
        assertEquals(3, saved.getType());
        assertNull(IlongSDK.getInstance().smsLoginDialog);
    }

    /* ------------------------------------------------------------------ job 6 */

    @Test
    public void oneKeyEntryFallsBackToTheAccountDialog() throws Exception {
        server.pnvsKey = "pnvs-test-key";
        View chooser = openChooser();
        assertEquals("pnvs-test-key", IlongSDK.packInfoModel.getPnvs_key());
        assertEquals(View.GONE, chooser.findViewById(R.id.iv_login_check_phone).getVisibility());
        assertEquals(View.GONE, chooser.findViewById(R.id.tv_login_check_type_2).getVisibility());

        IlongSDK.getInstance().showLogin(1);
        idle(100);
        assertNotNull(IlongSDK.getInstance().loginDialog);
        assertNotNull(fragment("normal"));
        assertTrue(events.isEmpty());
    }

    /* ------------------------------------------------------------------ helpers */

    /** Paths the server saw in this test. */
    private List<String> paths() {
        List<String> all = server.requests();
        return all.subList(seen, all.size());
    }

    private static synchronized String name() {
        return "player" + System.currentTimeMillis() % 100000 + "x" + (++seq);
    }

    /** Logs in once with a saved password from the chooser (which saves the token), then out. */
    private String loggedInOnceAndOut() throws Exception {
        AccountServer.Account a = server.register(name(), "secret1");
        LoginDataUtils.saveLoginAccountData(activity, a.name, a.password, "USER_NORMAL");
        openChooser().findViewById(R.id.tv_login_check_type_1).performClick();
        waitFor(() -> events.contains("onSuccess"));
        IlongSDK.getInstance().logout();
        events.clear();
        seen = server.requests().size();
        return a.name;
    }

    private void savedToken(String name, String token) {
        UserPhoneInfo info = new UserPhoneInfo(name, 1, "", "USER_NORMAL");
        info.setiToken(token);
        LoginDataUtils.saveLoginData(activity, name, info);
    }

    /** The guest account of this device, as /api/user/newquickReg keeps it, with the time it has left. */
    private void guestWithLeftTime(long seconds) {
        String pid = DeviceIdUtil2.getPid(activity);
        AccountServer.Account guest = server.register("guest" + name(), null);
        guest.pid = pid;
        guest.guest = true;
        guest.guestLeftTime = seconds;
    }

    private View openChooser() throws Exception {
        IlongSDK.getInstance().login();
        waitFor(() -> IlongSDK.getInstance().loginCheckDialog != null);
        return fragment("login_check").getView();
    }

    /** The chooser's main button opens the account dialog when no account is saved. */
    private View openAccountDialog() throws Exception {
        openChooser().findViewById(R.id.tv_login_check_type_1).performClick();
        idle(100);
        return IlongSDK.getInstance().loginDialog.getView();
    }

    private DialogFragment fragment(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void init() {
        IlongSDK.getInstance().init(activity, "test-app", new IlongLoginCallBack() {
            @Override
            public void onSuccess(String session) {
                events.add("onSuccess");
            }

            @Override
            public void onFailed(String msg) {
                events.add("onFailed " + msg);
            }

            @Override
            public void onCancel() {
                events.add("onCancel");
            }

            @Override
            public void onLogout(LogoutType type) {
                events.add("onLogout " + type);
            }

            @Override
            public void onSwitchAccount(String session) {
                events.add("onSwitchAccount");
            }
        }, new ILongPayCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess4Bind(String payType) {
            }
        }, () -> events.add("onExit"));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (the SDK's replies arrive there from okhttp's threads) until done. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; server saw " + paths() + ", events " + events,
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle(100);
        }
    }
}
