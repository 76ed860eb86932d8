/*
 * Exercises the password recovery reached from the login chooser, against an account that
 * forgetPage registers on the account server with a phone, an e-mail address and a security
 * question. Each test picks a recovery type on the page and proves identity with a code the server
 * recorded or with the answer. It then goes through setPassword to the step that sets the new
 * password. Because account is the server's own record, its password field shows whether a reset
 * took effect. A wrong code or answer is refused only after the new password is submitted, and the
 * back arrow of that step returns to the first one.
 */
package com.beltevik.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.SessionRig;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private SessionRig sdk;
    /**
     * Set by forgetPage and read by the helpers and the tests.
     */
    private AccountServer.Account account;

    /** An account with a phone, an e-mail and a question; the player opens the recovery from the chooser. */
    private View forgetPage() throws Exception {
        String phone = SessionRig.newPhone();
        // The login name is built from a fresh phone number as n<number>, and the e-mail address
        // is built the same way.
        account = AccountServer.start().register("n" + phone, "oldpass1");
        account.phone = phone;
        account.email = "m" + phone + "@mail.example";
        account.question = "第一所学校";
        account.answer = "实验小学";
        // The rig is built only after the account exists on the server.
        sdk = new SessionRig();
        sdk.openChooser();
        // No saved account: the main button opens the account login, whose link opens the recovery.
        sdk.tap(sdk.fragment("login_check"), R.id.tv_login_check_type_1);
        sdk.tap(sdk.fragment("normal"), R.id.ly_login_account_forget_tv);
        // The recovery page replaces the login under the same "normal" tag.
        return sdk.fragment("normal");
    }

    /** Types the new password into the second step and confirms. */
    private void setPassword(String password) {
        // Fetched anew by tag rather than taken from the caller.
        View page = sdk.fragment("normal");
        sdk.type(page, R.id.et_forget_set_password_input, password);
        sdk.tap(page, R.id.tv_forget_set_password_confirm);
    }

    private void codeRequested(View page, String to) throws Exception {
        sdk.type(page, R.id.forget_account_et, to);
        sdk.tap(page, R.id.forget_send_verify_code_tv);
        // Waits until the server has recorded a code for the target and the button shows its
        // countdown, whose text ends in "s".
        sdk.waitFor(() -> sdk.server.lastCode(to) != null);
        sdk.waitFor(() -> ((TextView) page.findViewById(R.id.forget_send_verify_code_tv)).getText().toString().endsWith("s"));
    }

    @Test
    public void phoneCodeResetsThePasswordAndOnlyTheNewOneLogsIn() throws Exception {
        View page = forgetPage();
        codeRequested(page, account.phone);
        sdk.type(page, R.id.forget_verify_code_et, sdk.server.lastCode(account.phone));
        // A correct code moves on to the password step.
        sdk.tap(page, R.id.tv_forget_password_confirm);
        setPassword("newpass2");
        sdk.waitFor(() -> sdk.events.contains("onSuccess"));
        // The new password logs in the same account.
        assertEquals(account.uid, IlongSDK.mUserInfo.getUid());

        // The old password no longer logs in.
        IlongSDK.getInstance().showLoginAccount(account.phone);
        // Waits until the account login dialog appears under the "normal" tag.
        sdk.waitFor(() -> sdk.fragment("normal") != null);
        View login = sdk.fragment("normal");
        sdk.type(login, R.id.ly_login_account_input_pwd_et, "oldpass1");
        sdk.tap(login, R.id.ly_login_account_tv);
        // The server refuses the old password, and the account-or-password error toast appears.
        sdk.waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emailCodeResetsThePasswordAfterAWrongCodeIsRefused() throws Exception {
        View page = forgetPage();
        // Switches the page from phone recovery to e-mail recovery.
        page.findViewById(R.id.ll_type_email).performClick();
        codeRequested(page, account.email);
        String code = sdk.server.lastCode(account.email);
        // Chooses a code sure to be wrong: if the real code is 0000 the test types 1111, otherwise
        // 0000.
        sdk.type(page, R.id.forget_verify_code_et, "0000".equals(code) ? "1111" : "0000");
        sdk.tap(page, R.id.tv_forget_password_confirm);
        setPassword("newpass2");
        // The refusal shows only after the new password is submitted, and the stored password is
        // unchanged.
        sdk.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("oldpass1", account.password);

        // The back arrow of the password step returns to the code step, where the right code is
        // typed.
        sdk.tap(sdk.fragment("normal"), R.id.iv_forget_set_password_back);
        sdk.type(page, R.id.forget_verify_code_et, code);
        sdk.tap(page, R.id.tv_forget_password_confirm);
        setPassword("newpass2");
        sdk.waitFor(() -> sdk.events.contains("onSuccess"));
        assertEquals("newpass2", account.password);
        assertEquals(account.uid, IlongSDK.mUserInfo.getUid());
    }

    @Test
    public void securityQuestionIsShownAndOnlyTheRightAnswerResets() throws Exception {
        View page = forgetPage();
        page.findViewById(R.id.ll_type_question).performClick();
        // The question step is found by the account's login name.
        sdk.type(page, R.id.ly_forget_question_account_et, account.name);
        sdk.tap(page, R.id.ly_forget_question_next_tv);
        sdk.waitFor(() -> page.findViewById(R.id.tv_forget_question_answer_tip) != null);
        TextView tip = page.findViewById(R.id.tv_forget_question_answer_tip);
        // The prompt ends with the question stored for the account.
        assertTrue(tip.getText().toString().endsWith("第一所学校"));

        // A wrong answer; as with codes, it is refused only after the new password is submitted.
        sdk.type(page, R.id.et_forget_question_answer, "中心小学");
        sdk.tap(page, R.id.tv_forget_pwd_confirm);
        setPassword("newpass2");
        sdk.waitFor(() -> "密保答案错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("oldpass1", account.password);

        sdk.tap(sdk.fragment("normal"), R.id.iv_forget_set_password_back);
        sdk.type(page, R.id.et_forget_question_answer, "实验小学");
        sdk.tap(page, R.id.tv_forget_pwd_confirm);
        setPassword("newpass2");
        sdk.waitFor(() -> sdk.events.contains("onSuccess"));
        assertEquals("newpass2", account.password);
    }

    @Test
    public void serviceRowShowsTheContactsAndALongPressCopiesTheDigits() throws Exception {
        View page = forgetPage();
        // The service row opens a ServiceContentDialog rather than a recovery form.
        page.findViewById(R.id.ll_type_service).performClick();
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service instanceof ServiceContentDialog);

        // A long press copies that contact's digits to the clipboard; each copy replaces the last,
        // so item 0 holds the one just copied.
        service.findViewById(R.id.tv_service_content_tel).performLongClick();
        ClipboardManager clipboard = sdk.activity.getSystemService(ClipboardManager.class);
        assertEquals("4000000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        service.findViewById(R.id.tv_service_content_qq).performLongClick();
        assertEquals("10000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Each copy is confirmed with the text_tips_copy toast.
        assertEquals(sdk.activity.getString(R.string.text_tips_copy), ShadowToast.getTextOfLatestToast());
    }
}
