package com.beltevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.dialog.ActivationDialog;
import com.beltevik.sdk.dialog.LYBaseDialog;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

/** The gates a login passes after the password: activation, pending deletion, phone binding, real name. */
@RunWith(RobolectricTestRunner.class)
public class LoginGatesTest {

    /**
     * Built anew for each test in setUp and rebuilt partway through the activation test; tearDown
     * closes whichever rig is current, which logs out and restores the server config.
     */
    private SessionRig rig;
    private AccountServer.Account account;

    @Before
    public void setUp() throws Exception {
        rig = new SessionRig();
        account = rig.account();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    @Test
    public void activationCodeIsRefusedAndTheGameStaysLoggedOut() throws Exception {
        account.needActivation = true;
        rig.login(account);
        rig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ActivationDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(R.id.activation_code_sure_tv).getRootView();
        // The activation notice must name the account that is being held back.
        assertTrue(((TextView) root.findViewById(R.id.activation_notice_tv)).getText().toString().contains(account.name));

        // A blank code is stopped before any request.
        int asked = rig.count("/account/whitelist");
        rig.tap(root, R.id.activation_code_sure_tv);
        assertEquals(asked, rig.count("/account/whitelist"));

        rig.type(root, R.id.activation_code_input_et, "GAME-2026");
        rig.tap(root, R.id.activation_code_sure_tv);
        // Both conditions are needed: waiting on the request count alone could read a toast left
        // from earlier, and waiting on the toast alone could pass before this submit reached the
        // server.
        rig.waitFor(() -> rig.count("/account/whitelist") > asked && "激活码无效".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the dialog open so the player can retry or cancel.
        assertTrue(dialog.isShowing());

        rig.tap(root, R.id.activation_code_cancel_tv);
        assertFalse(dialog.isShowing());
        assertEquals("未激活，无法进入游戏", ShadowToast.getTextOfLatestToast());
        // Cancelling activation fires no game callback and leaves no token.
        assertTrue(rig.events.isEmpty());
        assertNull(IlongSDK.mToken);

        // Activation method 1, in a new start: a notice whose confirm opens the activation page (msg) instead.
        rig.close();
        // The first rig was closed, so its config is restored; the new rig's constructor has
        // already run init, and the value set next is read only by this login.
        rig = new SessionRig();
        rig.server.activationMethod.fluentPut("activationMethodCode", 1).put("msg", "http://bbs.forum.example/activate");
        rig.login(account);
        rig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LYBaseDialog);
        rig.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.ly_no_title_dialog_confirm_tv);
        // The notice's confirm starts an activity whose data is the msg URL, rather than showing
        // the code dialog.
        assertEquals("http://bbs.forum.example/activate", shadowOf(rig.activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void pendingDeletionIsRecoveredAndTheLoginFinishes() throws Exception {
        account.cancelPending = true;
        // Three days back is 3 * 24 * 3600 * 1000 = 259,200,000 ms; the final long factor makes
        // the product long.
        account.cancelRequestTime = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        rig.login(account);
        // The tip fragment can be added before its text is filled from the server reply, so the
        // wait also needs non-empty text.
        rig.waitFor(() -> rig.fragment("close_account_tip") != null
                && ((TextView) rig.fragment("close_account_tip").findViewById(R.id.tv_close_account_tips)).length() > 0);
        // The expected date uses the device's default locale and the same yyyy-MM-dd pattern, so
        // it matches only if the tip shows the request day.
        String deletion = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(account.cancelRequestTime);
        View tip = rig.fragment("close_account_tip");
        assertTrue(((TextView) tip.findViewById(R.id.tv_close_account_tips)).getText().toString().contains(deletion));

        rig.tap(tip, R.id.tv_close_account_go);
        rig.waitFor(() -> !rig.events.isEmpty());
        assertEquals(Collections.singletonList("onSuccess"), rig.events);
        // Recovery must also clear the pending flag on the server's account.
        assertFalse(account.cancelPending);
    }

    @Test
    public void forcedPhoneBindingRefusesAWrongCodeThenBinds() throws Exception {
        rig.server.commonConfig.put("need_bind_phone", 1);
        // Gives an 11-digit number: the remainder is at most eight digits and %08d pads it, so a
        // remainder of 1234567 gives 13901234567.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        rig.login(account);
        rig.waitFor(() -> bindForm() != null);
        View form = bindForm();
        // Under need_bind_phone 1 the skip row is hidden, so binding cannot be bypassed.
        assertEquals(View.GONE, form.findViewById(R.id.ll_bind_phone_no_bind_parent).getVisibility());

        rig.type(form, R.id.et_bind_phone, phone);
        rig.tap(form, R.id.bind_send_verify_code_tv);
        // The send button turns disabled once the code is issued, which shows the request
        // completed on the device side.
        rig.waitFor(() -> rig.server.lastCode(phone) != null && !form.findViewById(R.id.bind_send_verify_code_tv).isEnabled());
        String code = rig.server.lastCode(phone);

        // Picks whichever of two fixed codes differs from the real one, so this submit is always
        // wrong.
        rig.type(form, R.id.bind_verify_code_et, code.equals("123456") ? "654321" : "123456");
        rig.tap(form, R.id.tv_bind_phone_login);
        rig.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(rig.events.isEmpty());

        rig.type(form, R.id.bind_verify_code_et, code);
        rig.tap(form, R.id.tv_bind_phone_login);
        rig.waitFor(() -> !rig.events.isEmpty());
        assertEquals(Collections.singletonList("onSuccess"), rig.events);
        // The server's account now carries the bound phone.
        assertEquals(phone, account.phone);
    }

    @Test
    public void optionalPhoneBindingCanBeSkipped() throws Exception {
        rig.server.commonConfig.put("need_bind_phone", 2);
        rig.login(account);
        rig.waitFor(() -> bindForm() != null);
        View skip = bindForm().findViewById(R.id.ll_bind_phone_no_bind_parent);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        rig.waitFor(() -> !rig.events.isEmpty());
        assertEquals(Collections.singletonList("onSuccess"), rig.events);
        // Skipping binds nothing; the account's phone stays empty.
        assertEquals("", account.phone);
    }

    @Test
    public void forcedRealNameRefusesABadIdThenVerifies() throws Exception {
        rig.server.commonConfig.put("force_realname", 1);
        rig.login(account);
        rig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
        Dialog card = ShadowDialog.getLatestDialog();
        View root = card.findViewById(R.id.ly_card_submit_tv).getRootView();
        rig.type(root, R.id.ly_card_name_et, "王小明");

        // Too short: refused on the device.
        int asked = rig.count("/nppa/authentication");
        // Ten digits is short of 18, so the device refuses it; the unchanged count shows no
        // request was sent.
        rig.type(root, R.id.ly_card_id_et, "1101011990");
        rig.tap(root, R.id.ly_card_submit_tv);
        assertEquals(asked, rig.count("/nppa/authentication"));

        // Well formed, wrong check digit: refused by the server.
        String good = idNumber("19900101");
        // Keeps the 17-digit body and swaps the check digit for 1 or 0, whichever differs.
        // Example: good is 110101199001011237, which ends in 7, so the 0 variant is sent.
        rig.type(root, R.id.ly_card_id_et, good.substring(0, 17) + (good.endsWith("0") ? "1" : "0"));
        rig.tap(root, R.id.ly_card_submit_tv);
        rig.waitFor(() -> rig.count("/nppa/authentication") > asked && "姓名或身份证号不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(card.isShowing());
        assertTrue(rig.events.isEmpty());

        rig.type(root, R.id.ly_card_id_et, good);
        rig.tap(root, R.id.ly_card_submit_tv);
        rig.waitFor(() -> !rig.events.isEmpty());
        assertEquals(Collections.singletonList("onSuccess"), rig.events);
        assertTrue(account.verified);
        // The cached user info must report verified as "1" after a successful check.
        assertEquals("1", IlongSDK.mUserInfo.getVerify());
    }

    @Test
    public void aMinorWhoVerifiesAtLoginGetsTheMinorLimits() throws Exception {
        rig.server.commonConfig.put("force_realname", 1);
        // Minors may play at any hour, so the login passes whenever the test runs.
        account.minorMorningTime = 0;
        account.minorNightTime = 24;
        rig.login(account);
        rig.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
        View root = ShadowDialog.getLatestDialog().findViewById(R.id.ly_card_submit_tv).getRootView();
        rig.type(root, R.id.ly_card_name_et, "王小明");
        // A Jan 1 birth date twelve years back makes the age exactly 12 on any day of the current
        // year.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12;
        rig.type(root, R.id.ly_card_id_et, idNumber(year + "0101"));
        rig.tap(root, R.id.ly_card_submit_tv);
        rig.waitFor(() -> !rig.events.isEmpty());

        assertEquals(Collections.singletonList("onSuccess"), rig.events);
        assertEquals(12, IlongSDK.mUserInfo.getAge());
        // Verifying as a minor at login must set up the children manager.
        assertTrue(LoginHelper.getChildrenManager() != null);
    }

    /** An 18-digit ID number with the given birth date (yyyyMMdd) and its right check digit. */
    static String idNumber(String birth) {
        // The body is area 110101, the 8-digit birth date and sequence 123, giving 17 digits. Each
        // digit is weighted and the sum taken mod 11 picks the check character. Example for
        // 19900101: the sum is 126, 126 % 11 = 5, index 5 of "10X98765432" is 7, giving
        // 110101199001011237.
        String body = "110101" + birth + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /**
     * The "normal" tag also holds the account login form, so the view counts as the bind form only
     * when it has the phone field.
     */
    private View bindForm() {
        View view = rig.fragment("normal");
        return view == null || view.findViewById(R.id.et_bind_phone) == null ? null : view;
    }
}
