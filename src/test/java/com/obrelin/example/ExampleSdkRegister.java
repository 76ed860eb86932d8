/*
 * Drives registration and password recovery. run keeps the activity and server in static fields
 * for the helpers. It then reaches each SDK page through openChooser, which logs out, calls login,
 * leaves any auto login and returns the view of the fragment with the given tag. Each page is
 * filled with type and tap. Codes are read from server.lastCode, and idleUntil pumps the main
 * looper until a field appears, a code arrives or isLoginSuccess turns true. The same phone
 * account is registered first, then given an e-mail and a question in the server's store, then
 * recovered three ways. A last login checks that only the newest password works.
 */
package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Registration, password recovery and the agreement pages, run after ExampleSdk.run (the SDK is
 * initialised, a guest is logged in). The game logs out and calls login again; the player taps
 * through the SDK's dialogs: registers by phone (reading an agreement page on the way), by
 * e-mail (an overseas build), then recovers the password by phone code, by e-mail code and by
 * security question. The codes the account server stand-in "sends" are read from it, as the
 * player would read them off the phone or the mailbox. ExampleSdk's callbacks print onSuccess.
 */
public class ExampleSdkRegister {

    /**
     * These are set at the start of run and read by dialog, forget and openChooser.
     */
    private static Activity activity;
    private static AccountServer server;

    public static void run(Activity activity) {
        ExampleSdkRegister.activity = activity;
        server = AccountServer.start();
        // The 13-digit millisecond clock, from index 5 on, gives 8 digits, so the phone has 11
        // digits and changes from run to run.
        String phone = "139" + String.valueOf(System.currentTimeMillis()).substring(5);

        System.out.println("[ExampleSdkRegister] register by phone " + phone);
        View page = openChooser("register");
        // The first ClickableSpan in the agreement text is clicked directly on the next line. A
        // plain click on the TextView would not reach a span, and the text needs at least one.
        TextView agreement = page.findViewById(R.id.tv_sdk_register_agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        idleUntil(() -> dialog("normal") != null);
        // The agreement page opens as the "normal" fragment. After its title and loaded URL are
        // printed, a back key-up alone is dispatched to its dialog before the register page is
        // filled.
        View web = dialog("normal");
        System.out.println("[ExampleSdkRegister] agreement page: " + text(web, R.id.tv_sdk_web_title) + " "
                + shadowOf((WebView) web.findViewById(R.id.web_sdk_agreement)).getLastLoadedUrl());
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("normal")).getDialog()
                .dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        type(page, R.id.et_sdk_register_account, phone);
        tap(page, R.id.tv_sdk_register_verify_code);
        // The wait needs both the code stored on the server and the button's countdown text ending
        // in "s", so the code is read only once it exists.
        idleUntil(() -> server.lastCode(phone) != null && text(page, R.id.tv_sdk_register_verify_code).endsWith("s"));
        System.out.println("[ExampleSdkRegister] code sent, countdown " + text(page, R.id.tv_sdk_register_verify_code));
        type(page, R.id.et_sdk_register_code, server.lastCode(phone));
        System.out.println("[ExampleSdkRegister] register enabled before the agreement is ticked: "
                + page.findViewById(R.id.tv_sdk_register).isEnabled());
        ((CheckBox) page.findViewById(R.id.cb_sdk_register_agreement)).setChecked(true);
        // Register is tapped once the code is typed and the agreement box is ticked. The print
        // above shows whether the button was enabled before the tick.
        tap(page, R.id.tv_sdk_register);
        // The set-password field appears inside the same register view once registration goes
        // through.
        idleUntil(() -> page.findViewById(R.id.ly_sdk_set_pwd_et) != null);
        type(page, R.id.ly_sdk_set_pwd_et, "secret77");
        tap(page, R.id.ly_sdk_set_pwd_tv);
        idleUntil(() -> IlongSDK.getInstance().isLoginSuccess);
        report("phone registration");

        System.out.println("[ExampleSdkRegister] register by e-mail (overseas build)");
        IlongSDK.getInstance().setIsOverSeas(true);
        // The e-mail is built from the phone, so it is as unique as the phone.
        String email = "u" + phone + "@mail.example";
        String oldImage = IlongSDK.imgToken;
        View mail = openChooser("register_email");
        // Waiting for a new image token makes sure the server's code below belongs to the token
        // this register page fetched.
        idleUntil(() -> IlongSDK.imgToken != null && !IlongSDK.imgToken.equals(oldImage));
        type(mail, R.id.et_register_email, email);
        type(mail, R.id.et_register_email_code, server.lastCode(IlongSDK.imgToken));
        ((CheckBox) mail.findViewById(R.id.cb_sdk_register_email_agreement)).setChecked(true);
        tap(mail, R.id.tv_register_email);
        idleUntil(() -> mail.findViewById(R.id.et_register_email_password) != null);
        // Two codes are used: the image code went with the e-mail step, and this one is the code
        // the server stored for the address.
        type(mail, R.id.et_register_email_password_code, server.lastCode(email));
        type(mail, R.id.et_register_email_password, "secret77");
        tap(mail, R.id.tv_register_email_password);
        idleUntil(() -> IlongSDK.getInstance().isLoginSuccess);
        report("e-mail registration");
        IlongSDK.getInstance().setIsOverSeas(false);

        // The phone account gets an e-mail address and a security question in the server's store.
        AccountServer.Account account = server.find(phone);
        // These fields are changed in the server's store directly, so recovery by e-mail and by
        // question can be used for the phone account.
        account.email = "m" + phone + "@mail.example";
        account.question = "第一所学校";
        account.answer = "实验小学";
        // Each recovery sets a new password. newpass2 is then refused and newpass3, the last one,
        // logs in.
        forget(account, 0, "newpass1");
        forget(account, 1, "newpass2");
        forget(account, 2, "newpass3");

        System.out.println("[ExampleSdkRegister] the old password no longer logs in");
        tap(openChooser("login_check"), R.id.iv_login_check_account);
        View login = dialog("normal");
        type(login, R.id.ly_login_account_input_account_et, phone);
        type(login, R.id.ly_login_account_input_pwd_et, "newpass2");
        tap(login, R.id.ly_login_account_tv);
        // The wait ends on the server's wrong-account-or-password toast text.
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        report("old password");
        type(login, R.id.ly_login_account_input_pwd_et, "newpass3");
        tap(login, R.id.ly_login_account_tv);
        idleUntil(() -> IlongSDK.getInstance().isLoginSuccess);
        report("new password");
    }

    /** Recovery by phone code (0), e-mail code (1) or security question (2), from the login dialog. */
    private static void forget(AccountServer.Account account, int way, String password) {
        System.out.println("[ExampleSdkRegister] forgotten password, way " + way);
        // The recovery starts from the chooser's account form, through its forgotten-password
        // link, and the recovery page is the "normal" fragment.
        View chooser = openChooser("login_check");
        tap(chooser, R.id.iv_login_check_account);
        tap(dialog("normal"), R.id.ly_login_account_forget_tv);
        View page = dialog("normal");
        if (way == 0) {
            page.findViewById(R.id.ll_type_service).performClick();
            Dialog service = ShadowDialog.getLatestDialog();
            // The long click copies the service phone text, which the next line reads back from
            // the clipboard's primary clip.
            service.findViewById(R.id.tv_service_content_tel).performLongClick();
            System.out.println("[ExampleSdkRegister] service dialog, copied "
                    + activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
            service.dismiss();
        }
        if (way < 2) {
            // Ways 0 and 1 share the code flow and differ only in the address. Way 1 first
            // switches the page to its e-mail tab.
            String to = way == 0 ? account.phone : account.email;
            if (way == 1) {
                page.findViewById(R.id.ll_type_email).performClick();
            }
            type(page, R.id.forget_account_et, to);
            tap(page, R.id.forget_send_verify_code_tv);
            idleUntil(() -> server.lastCode(to) != null);
            type(page, R.id.forget_verify_code_et, server.lastCode(to));
            tap(page, R.id.tv_forget_password_confirm);
        } else {
            page.findViewById(R.id.ll_type_question).performClick();
            type(page, R.id.ly_forget_question_account_et, account.name);
            tap(page, R.id.ly_forget_question_next_tv);
            // The answer tip appears only after the server has found the account's question.
            idleUntil(() -> page.findViewById(R.id.tv_forget_question_answer_tip) != null);
            System.out.println("[ExampleSdkRegister] " + text(page, R.id.tv_forget_question_answer_tip));
            type(page, R.id.et_forget_question_answer, account.answer);
            tap(page, R.id.tv_forget_pwd_confirm);
        }
        // All three ways end on the same set-password page, which is again the "normal" fragment.
        View set = dialog("normal");
        type(set, R.id.et_forget_set_password_input, password);
        tap(set, R.id.tv_forget_set_password_confirm);
        idleUntil(() -> IlongSDK.getInstance().isLoginSuccess);
        report("recovery way " + way + ", new password " + password + " (server keeps " + account.password + ")");
    }

    /** The game logs out and logs in again; the player switches away from the saved account. */
    private static View openChooser(String tag) {
        IlongSDK.getInstance().logout();
        IlongSDK.getInstance().login();
        // The wait covers both outcomes: an automatic login of the saved account, shown as
        // autoLoginDialog, or the chooser itself.
        idleUntil(() -> IlongSDK.getInstance().autoLoginDialog != null || dialog("login_check") != null);
        if (dialog("auto_login") != null) {
            tap(dialog("auto_login"), R.id.ll_auto_loading_change);
        }
        idleUntil(() -> dialog("login_check") != null);
        // For any tag other than "login_check", the register link is tapped. Which register
        // fragment then shows depends on the overseas setting.
        if (!"login_check".equals(tag)) {
            tap(dialog("login_check"), R.id.tv_login_check_register);
        }
        // The result is null when no added fragment has the tag.
        return dialog(tag);
    }

    private static void report(String action) {
        System.out.println("[ExampleSdkRegister] " + action + ": logged in " + IlongSDK.getInstance().isLoginSuccess
                + (IlongSDK.mUserInfo == null ? "" : " as " + IlongSDK.mUserInfo.getName())
                + ", last toast " + ShadowToast.getTextOfLatestToast());
    }

    private static View dialog(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is not added counts as absent.
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after each click runs the dialog and fragment changes the click posted, so the
        // next lookup sees them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The replies come back on the main looper, which runs here only when it is idled (10 s at most). */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // The deadline is wall time while each pass moves the looper 100 ms, and a reply can end
        // the wait early.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
