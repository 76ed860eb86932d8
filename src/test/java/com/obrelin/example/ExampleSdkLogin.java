/*
 * Replays the SDK's login flows from the game's side after ExampleSdk.run. run sets up two
 * verified accounts on AccountServer, one with a name and password and one with a phone number,
 * sets the server's force_realname to 1, logs out and inits the SDK again with callbacks that
 * record their name in last. It then goes through the account page, auto login with the saved
 * token, the SMS page, an expired token, the saved list, closing the chooser and the guest flow.
 * Each step relies on what the steps before it saved, such as the token and the record list. Waits
 * end on a callback, a toast or a dialog, or after 10 s without failing, so the prints show what
 * happened. force_realname is set back to 0 at the end.
 */
package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.LoginHelper;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.stub.server.AccountServer;
import com.beltevik.util.DeviceUtil;
import com.obrelin.sdk.common.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The game's login calls of the account SDK, run after ExampleSdk.run: the
 * game logs the guest out, inits the SDK again with callbacks that print, and calls login(); the
 * player then taps through the account dialog (empty field, wrong password, right password), the
 * auto login with the saved token (waiting, switching account, a refused token), the SMS-code
 * login, the chooser's saved list (delete after confirming, pick one, quick login, close), the
 * guest login with its tips and play-time limiter, and the one-key entry.
 */
public class ExampleSdkLogin {

    private static final String TAG = "[ExampleSdkLogin] ";
    /** The last login callback, cleared before each step. */
    private static volatile String last;

    public static void run(Activity activity) {
        AccountServer server = AccountServer.start();
        // An account and a phone number the player registered earlier, both with real names;
        // this pack forces real names, so the guest gets play-time limits.
        AccountServer.Account account = server.find("example01");
        // find comes before register, so a second run on the same server reuses the account
        // instead of registering the name again.
        if (account == null) {
            account = server.register("example01", "secret01");
        }
        account.verified = true;
        String phone = "13900001234";
        AccountServer.Account phoneAccount = server.find(phone);
        if (phoneAccount == null) {
            // The phone account is registered with a null password and gets its phone set, so only
            // the SMS login can reach it.
            phoneAccount = server.register(phone, null);
            phoneAccount.phone = phone;
        }
        phoneAccount.verified = true;
        // With real names forced, the guest later gets the play-time limiter.
        server.commonConfig.put("force_realname", 1);
        IlongSDK sdk = IlongSDK.getInstance();
        // The guest left by ExampleSdk.run is logged out before init installs the new callbacks.
        sdk.logout();
        sdk.init(activity, "example-app", new IlongLoginCallBack() {
            @Override
            public void onSuccess(String session) {
                print("login onSuccess session=" + session + " user=" + IlongSDK.mUserInfo.getName()
                        + " verified=" + IlongSDK.mUserInfo.getVerify());
                // Storing the callback name lets the waits below end on any login result, not only
                // on success.
                last = "onSuccess";
            }

            @Override
            public void onFailed(String msg) {
                print("login onFailed " + msg);
                last = "onFailed";
            }

            @Override
            public void onCancel() {
                print("login onCancel");
                last = "onCancel";
            }

            @Override
            public void onLogout(LogoutType type) {
                print("onLogout " + type);
                last = "onLogout " + type;
            }

            @Override
            public void onSwitchAccount(String session) {
                print("onSwitchAccount " + session);
            }
        }, new ILongPayCallback() {
            @Override
            public void onSuccess(String result) {
                print("pay onSuccess " + result);
            }

            @Override
            public void onFailed() {
                print("pay onFailed");
            }

            @Override
            public void onCancel() {
                print("pay onCancel");
            }

            @Override
            public void onSuccess4Bind(String payType) {
                print("pay onSuccess4Bind " + payType);
            }
        }, new ILongExitCallback() {
            @Override
            public void onExit() {
                print("onExit");
            }
        });

        // Account login from the chooser's main button (no account saved yet).
        login(sdk);
        if (sdk.loginCheckDialog == null) {
            print("no login chooser, stop");
            return;
        }
        // With nothing saved yet, the main button opens the account dialog, which is then read as
        // sdk.loginDialog.
        tap("the chooser's main button", sdk.loginCheckDialog.getView(), R.id.tv_login_check_type_1);
        View dialog = sdk.loginDialog.getView();
        type(dialog, R.id.ly_login_account_input_account_et, account.name);
        // An empty password is checked on the page, so the toast can be read right away without
        // waiting.
        tap("login with an empty password", dialog, R.id.ly_login_account_tv);
        print("toast: " + ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.ly_login_account_input_pwd_et, "wrong-password");
        tap("login with a wrong password", dialog, R.id.ly_login_account_tv);
        // The wrong-password toast comes back from the server, so the wait ends on its exact text.
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        print("toast: " + ShadowToast.getTextOfLatestToast() + "; the account dialog stays: " + (sdk.loginDialog != null));
        type(dialog, R.id.ly_login_account_input_pwd_et, account.password);
        // last is cleared just before the tap so the wait ends on this login's callback.
        last = null;
        tap("login with the right password", dialog, R.id.ly_login_account_tv);
        idleUntil(() -> last != null);
        printSaved(activity);

        // The saved token logs in after the auto login's delay.
        sdk.logout();
        // With a token saved, login() shows the page tagged auto_login, and the callback comes
        // only after its delay.
        login(sdk);
        print("auto login shown for " + text(fragment(activity, "auto_login").getView(), R.id.tv_auto_loading_username));
        idleUntil(() -> last != null);

        // Switch account goes to the chooser; the one-key entry falls back.
        sdk.logout();
        login(sdk);
        tap("switch account", fragment(activity, "auto_login").getView(), R.id.ll_auto_loading_change);
        print("chooser shown: " + (sdk.loginCheckDialog != null) + ", one-key entry shown: "
                + (sdk.loginCheckDialog.getView().findViewById(R.id.iv_login_check_phone).getVisibility() == View.VISIBLE));
        print("the game asks for the one-key login");
        // showLogin(1) asks for the one-key login; the print shows whether the account dialog
        // opened instead.
        sdk.showLogin(1);
        idle();
        print("account dialog shown: " + (sdk.loginDialog != null));

        // SMS-code login from the account dialog.
        tap("SMS login", sdk.loginDialog.getView(), R.id.ly_login_account_sms_tv);
        View sms = sdk.smsLoginDialog.getView();
        type(sms, R.id.ly_sms_login_account_et, phone);
        tap("send code", sms, R.id.ly_sms_login_verify_code_tv);
        // Waits until the server holds a code and the send button shows a countdown, text ending
        // in "s".
        idleUntil(() -> server.lastCode(phone) != null && text(sms, R.id.ly_sms_login_verify_code_tv).endsWith("s"));
        print("countdown: " + text(sms, R.id.ly_sms_login_verify_code_tv) + ", code sent: " + server.lastCode(phone));
        // A wrong code is any six digits other than the sent one: 000000, or 111111 when 000000 is
        // the code.
        type(sms, R.id.ly_sms_login_code_et, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        tap("login with a wrong code", sms, R.id.ly_sms_login_tv);
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        print("toast: " + ShadowToast.getTextOfLatestToast());
        type(sms, R.id.ly_sms_login_code_et, server.lastCode(phone));
        tap("login with the code", sms, R.id.ly_sms_login_tv);
        idleUntil(() -> last != null);
        printSaved(activity);

        // A refused token is cleared and the chooser comes back.
        sdk.logout();
        // Expiring every token makes the auto login's saved token be refused, so the chooser is
        // awaited instead.
        server.expireTokens();
        print("the server ends every session");
        login(sdk);
        idleUntil(() -> sdk.loginCheckDialog != null);
        print("chooser shown: " + (sdk.loginCheckDialog != null));
        printSaved(activity);

        // The saved list: delete the phone record after confirming, pick the account, log in.
        View chooser = sdk.loginCheckDialog.getView();
        tap("the saved accounts list", chooser, R.id.iv_record_show);
        RecyclerView list = chooser.findViewById(R.id.rv_login_check_record);
        // The tap assumes the phone record from the last login sits at position 0 of the list.
        tap("delete " + phone, list.findViewHolderForAdapterPosition(0).itemView, R.id.iv_phone_record_delete);
        // Deleting asks for confirmation first, so the count printed here still includes the
        // record.
        print("still saved before confirming: " + LoginDataUtils.getLoginData(activity).size());
        tap("confirm", ShadowDialog.getLatestDialog().findViewById(R.id.ly_no_title_dialog_confirm_tv));
        printSaved(activity);
        // After the deletion the account record has moved to position 0.
        tap("pick " + account.name, list.findViewHolderForAdapterPosition(0).itemView);
        last = null;
        tap("quick login", chooser, R.id.tv_login_check_type_1);
        idleUntil(() -> last != null);

        // Close the chooser.
        sdk.logout();
        login(sdk);
        tap("switch account", fragment(activity, "auto_login").getView(), R.id.ll_auto_loading_change);
        last = null;
        // last is cleared so the callback the close produces is the one printed and stored.
        tap("close the chooser", sdk.loginCheckDialog.getView(), R.id.iv_login_check_close);

        // Guest login with its tips and play-time limiter.
        login(sdk);
        tap("switch account", fragment(activity, "auto_login").getView(), R.id.ll_auto_loading_change);
        tap("the guest entry", sdk.loginCheckDialog.getView(), R.id.iv_login_check_guest);
        idleUntil(() -> LoginHelper.dialog != null && LoginHelper.dialog.isShowing());
        Dialog tips = LoginHelper.dialog;
        // The uid is read before joining so the limiter's key, guest_key_time plus uid, stays
        // fixed.
        String uid = IlongSDK.mUserInfo.getUid();
        tap("copy the guest id " + text(tips.findViewById(R.id.tv_guest_id)), tips.findViewById(R.id.tv_guest_id));
        print("toast: " + ShadowToast.getTextOfLatestToast());
        last = null;
        tap("join game", tips.findViewById(R.id.join_game));
        // Waits until the stored seconds are positive and not a multiple of 60: 1799 passes, while
        // 1800 and 0 do not.
        idleUntil(() -> last != null && DeviceUtil.getData(activity, "guest_key_time" + uid, 0L) > 0
                && DeviceUtil.getData(activity, "guest_key_time" + uid, 0L) % 60 != 0);
        print("guest time left: " + DeviceUtil.getData(activity, "guest_key_time" + uid, 0L) + " s");
        print("the guest plays until the time is over");
        // Setting the time to 0 plays out the end of play time; the next wait ends once a newer
        // dialog has appeared.
        DeviceUtil.saveData(activity, "guest_key_time" + uid, 0L);
        Dialog before = ShadowDialog.getLatestDialog();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        print("toast: " + ShadowToast.getTextOfLatestToast());
        tap("close the time-over dialog", ShadowDialog.getLatestDialog().findViewById(R.id.iv_guest_limit_close));
        // force_realname goes back to 0 so later parts run without the forced real name.
        server.commonConfig.put("force_realname", 0);
    }

    private static void login(IlongSDK sdk) {
        last = null;
        print("the game calls login()");
        sdk.login();
        // Either the chooser or the auto login page ends the wait, depending on whether a token is
        // saved.
        idleUntil(() -> sdk.loginCheckDialog != null || sdk.autoLoginDialog != null);
    }

    private static DialogFragment fragment(Activity activity, String tag) {
        // The cast passes null through, so a missing tag gives null here and a
        // NullPointerException at the caller's getView.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void printSaved(Activity activity) {
        StringBuilder sb = new StringBuilder("saved accounts:");
        for (UserPhoneInfo info : LoginDataUtils.getLoginData(activity)) {
            // "(token)" marks records whose token is not empty.
            sb.append(' ').append(info.getUsername()).append(info.getiToken().isEmpty() ? "" : "(token)");
        }
        print(sb.toString());
    }

    private static void tap(String what, View parent, int id) {
        tap(what, parent.findViewById(id));
    }

    private static void tap(String what, View view) {
        print("the player taps " + what);
        view.performClick();
        idle();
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

    private static void print(String line) {
        System.out.println(TAG + line);
    }

    private static void idle() {
        // Unlike idleUntil, it neither sleeps nor waits for a condition: it runs only what falls
        // due within 200 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The replies come back on the main looper, which runs here only when it is idled (10 s at most). */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt returns at once, skipping the final idle.
                return;
            }
        }
        // A last full idle runs the tasks still queued once the condition holds or the 10 s have
        // run out.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
