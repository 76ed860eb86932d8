/*
 * Runs the logged-in session scenario. run wraps the game's login callback so that every login
 * result is also appended to the synchronized events list, and then initialises the SDK with that
 * wrapper. Each step registers a fresh account in the server's store, changes its fields or
 * commonConfig, calls loginWithPassword and waits with idleUntil on dialogs, toasts, server
 * requests or events. Because events is cleared at the start of each login, a wait on a non-empty
 * list sees only that login's result. idleUntil's deadline is wall time while it moves the looper
 * clock in 100 ms steps, which the fixed waits and the minor's pause depend on.
 */
package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.dialog.ActivationDialog;
import com.beltevik.sdk.dialog.ChildDialog;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.enums.LanguageType;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.stub.server.AccountServer;
import com.beltevik.util.DeviceUtil;
import com.obrelin.sdk.common.R;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's logged-in session with the account SDK, after ExampleSdk.run (the SDK is initialised
 * and a guest is logged in): logout, then the gates of a login (activation code, pending deletion,
 * phone binding, real name), a minor's play limits, the lifecycle forwarding, a session the server
 * ends, the language and the cache. The accounts and the pack config are set in the account
 * server stand-in's store; the player's taps are played on the SDK's dialogs.
 */
public class ExampleSdkSession {

    private static final String TAG = "[ExampleSdkSession] ";
    /**
     * Written by the wrapping callbacks, cleared by loginWithPassword and read by the waits. The
     * list is synchronized because callbacks and waits both touch it.
     */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static Activity activity;
    private static AccountServer server;
    /**
     * This counter is added to every generated account name.
     */
    private static int names;
    private static IlongLoginCallBack callbacks;

    public static void run(Activity activity) {
        ExampleSdkSession.activity = activity;
        server = AccountServer.start();
        // The game's login callback (ExampleSdk prints each one) also tells this part what came.
        final IlongLoginCallBack game = IlongSDK.getInstance().callbackLogin;
        // The game's callback is read before init replaces it. Each wrapper method except
        // onSwitchAccount records an event and then forwards to that callback.
        callbacks = new IlongLoginCallBack() {
            @Override
            public void onSuccess(String session) {
                events.add("onSuccess");
                game.onSuccess(session);
            }

            @Override
            public void onFailed(String msg) {
                events.add("onFailed");
                game.onFailed(msg);
            }

            @Override
            public void onCancel() {
                events.add("onCancel");
                game.onCancel();
            }

            @Override
            public void onLogout(LogoutType type) {
                events.add("onLogout " + type);
                game.onLogout(type);
            }

            @Override
            public void onSwitchAccount(String session) {
                game.onSwitchAccount(session);
            }
        };
        // Only the login callback is swapped; the SDK's current pay and exit callbacks are passed
        // back in unchanged.
        IlongSDK.getInstance().init(activity, "example-app", callbacks, IlongSDK.getInstance().callbackPay,
                IlongSDK.getInstance().callbackExit);

        say("the game logs the guest out");
        IlongSDK.getInstance().logout();

        say("an account that needs an activation code logs in");
        AccountServer.Account locked = account();
        locked.needActivation = true;
        loginWithPassword(locked);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ActivationDialog);
        // The dialog's root view is reached from its submit button, and the other fields are
        // looked up from there.
        View code = ShadowDialog.getLatestDialog().findViewById(R.id.activation_code_sure_tv).getRootView();
        say("activation dialog: " + text(code, R.id.activation_notice_tv) + "; the player types a code");
        ((TextView) code.findViewById(R.id.activation_code_input_et)).setText("GAME-2026");
        tapAndWait(code, R.id.activation_code_sure_tv, () -> ShadowToast.getTextOfLatestToast() != null);
        say("server: " + ShadowToast.getTextOfLatestToast() + "; the player gives up");
        code.findViewById(R.id.activation_code_cancel_tv).performClick();
        // A condition that is never true turns idleUntil into a fixed 300 ms wall-time wait,
        // during which the looper runs the dialog's dismissal.
        idleUntil(() -> false, 300);
        say("toast: " + ShadowToast.getTextOfLatestToast() + "; logged in: " + IlongSDK.getInstance().isLoginSuccess
                + "; the player closes the login form");
        form().findViewById(R.id.ilong_close).performClick();

        say("an account with a pending deletion logs in");
        AccountServer.Account leaving = account();
        leaving.cancelPending = true;
        // The deletion request is backdated by 2 × 24 × 3600 × 1000 = 172,800,000 ms, which is two
        // days.
        leaving.cancelRequestTime = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        loginWithPassword(leaving);
        // The tip dialog can exist before its text is set, so the wait also needs that text to be
        // non-empty.
        idleUntil(() -> view("close_account_tip") != null && text(view("close_account_tip"), R.id.tv_close_account_tips).length() > 0);
        say("deletion dialog: " + text(view("close_account_tip"), R.id.tv_close_account_tips) + "; the player keeps the account");
        tapAndWait(view("close_account_tip"), R.id.tv_close_account_go, () -> !events.isEmpty());
        say("deletion pending: " + leaving.cancelPending);
        IlongSDK.getInstance().logout();

        say("the game starts again; its pack config now asks for a phone: an account without one logs in");
        server.commonConfig.put("need_bind_phone", 1);
        restart();
        AccountServer.Account plain = account();
        loginWithPassword(plain);
        idleUntil(() -> bindForm() != null);
        View bind = bindForm();
        // The remainder is padded to eight digits. For example, a remainder of 4321 gives
        // 13700004321.
        String phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
        say("bind dialog (skip shown: " + (bind.findViewById(R.id.ll_bind_phone_no_bind_parent).getVisibility() == View.VISIBLE)
                + "); the player asks a code for " + phone);
        ((TextView) bind.findViewById(R.id.et_bind_phone)).setText(phone);
        tapAndWait(bind, R.id.bind_send_verify_code_tv, () -> server.lastCode(phone) != null);
        // With 100 ms looper steps per pass and a 20 ms sleep, this 1.5 s wall-time wait moves the
        // looper clock up to about 7.5 s, so the countdown text has changed.
        idleUntil(() -> false, 1500);
        say("code " + server.lastCode(phone) + " sent, button shows " + text(bind, R.id.bind_send_verify_code_tv));
        ((TextView) bind.findViewById(R.id.bind_verify_code_et)).setText(server.lastCode(phone));
        tapAndWait(bind, R.id.tv_bind_phone_login, () -> !events.isEmpty());
        say("phone of the account: " + plain.phone);
        IlongSDK.getInstance().logout();

        say("the game starts again; its pack config now forces real names: an unverified account logs in");
        server.commonConfig.put("need_bind_phone", 0);
        server.commonConfig.put("force_realname", 1);
        restart();
        AccountServer.Account unnamed = account();
        // Counting /nppa/idle requests before the login lets the wait below pick up only reports
        // sent after it.
        int idle = Collections.frequency(server.requests(), "/nppa/idle");
        loginWithPassword(unnamed);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
        View card = ShadowDialog.getLatestDialog().findViewById(R.id.ly_card_submit_tv).getRootView();
        ((TextView) card.findViewById(R.id.ly_card_name_et)).setText("王小明");
        // The correct ID number is built first. For "19900101" the weighted sum is 126, and 126 %
        // 11 = 5 selects '7', so the number is 110101199001011237. Its last digit is then replaced
        // with "0", or with "1" when the right digit is "0", so the first submit carries a wrong
        // check digit.
        String id = idNumber("19900101");
        ((TextView) card.findViewById(R.id.ly_card_id_et)).setText(id.substring(0, 17) + (id.endsWith("0") ? "1" : "0"));
        say("the player types an ID number with a wrong check digit");
        // tapAndWait clears the old toasts, so this wait ends only on a new toast that mentions
        // the ID card.
        tapAndWait(card, R.id.ly_card_submit_tv, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("身份证"));
        say("server: " + ShadowToast.getTextOfLatestToast() + "; the player corrects it");
        ((TextView) card.findViewById(R.id.ly_card_id_et)).setText(id);
        tapAndWait(card, R.id.ly_card_submit_tv, () -> !events.isEmpty());
        idleUntil(() -> Collections.frequency(server.requests(), "/nppa/idle") > idle);
        say("verified: " + unnamed.verified + "; idle reports sent to /nppa/idle: "
                + (Collections.frequency(server.requests(), "/nppa/idle") - idle));
        IlongSDK.getInstance().logout();

        say("a verified minor logs in (allowed hours from the server)");
        AccountServer.Account minor = account();
        minor.age = 15;
        minor.verified = true;
        // The minor's allowed window starts at the current hour and ends two hours later.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minor.minorMorningTime = hour;
        minor.minorNightTime = hour + 2;
        minor.minorSyncTime = 5;
        loginWithPassword(minor);
        idleUntil(() -> !events.isEmpty());
        // Every ChildDialog notice that is still showing is printed and closed with its back
        // button.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ChildDialog && d.isShowing()) {
                say("notice: " + text(d.findViewById(R.id.ly_notice_dialog_content_tv).getRootView(), R.id.ly_notice_dialog_content_tv));
                d.findViewById(R.id.ly_notice_dialog_back_iv).performClick();
            }
        }
        say("allowed " + minor.minorMorningTime + ":00-" + minor.minorNightTime + ":00; the game goes to the background for 6 s");
        // The stored time left is keyed by the minor's uid. It is read before and after the pause.
        String key = "children_key_time" + minor.uid;
        IlongSDK.getInstance().onPause();
        long left = DeviceUtil.getData(activity, key, 0L);
        long back = System.currentTimeMillis() + 6000;
        // This waits until 6 s of wall time have passed, with 7 s as the limit, because idleUntil
        // measures its deadline on the wall clock.
        idleUntil(() -> System.currentTimeMillis() > back, 7000);
        say("time left " + left + " s, after the pause " + DeviceUtil.getData(activity, key, 0L) + " s; the game comes back");
        IlongSDK.getInstance().onResume();
        // The resume should lead to a report that the server stores as minorLeftTime. Values under
        // an hour mean the report has arrived.
        idleUntil(() -> minor.minorLeftTime < 3600, 12_000);
        say("the server heard " + minor.minorLeftTime + " s left; three hours pass on the server's clock");
        // Three hours, 10,800,000 ms, are added to the server's clock. The wait then allows 20 s
        // for the minor's logout with type CHILD.
        server.clockSkew = 3 * 3600_000L;
        idleUntil(() -> events.contains("onLogout CHILD"), 20_000);
        say("offset to the server's clock after its 109: " + IlongSDK.getInstance().offsetTime / 60_000 + " min");

        say("the minor comes back in allowed hours, then the server ends the session");
        // A window from 0 to 24 allows every hour, so this login is not refused for time of day.
        minor.minorMorningTime = 0;
        minor.minorNightTime = 24;
        loginWithPassword(minor);
        idleUntil(() -> !events.isEmpty());
        // The server's tokens are made invalid. The wait ends when the logout arrives with type
        // DEFAULT.
        server.expireTokens();
        idleUntil(() -> events.contains("onLogout DEFAULT"), 20_000);
        say("logged in: " + IlongSDK.getInstance().isLoginSuccess);
        server.commonConfig.put("force_realname", 0);

        say("the game switches the SDK to English and back");
        IlongSDK.getInstance().setLanguage(LanguageType.English);
        say("code sent text: " + SdkTextProvider.getCodeSentText());
        IlongSDK.getInstance().setLanguage(LanguageType.Chinese);
        say("code sent text: " + SdkTextProvider.getCodeSentText());

        say("the game clears the SDK's cache");
        // An empty file is put in the cache directory so that deleteCache has something to remove,
        // and the check after it shows whether the file survived.
        File cache = new File(activity.getCacheDir(), "sdk-page");
        try {
            cache.createNewFile();
        } catch (java.io.IOException e) {
            say("cannot write the cache: " + e);
        }
        IlongSDK.getInstance().deleteCache();
        say("cache file left: " + cache.exists());
    }

    /** The game is started again: init with the same callbacks, which fetches the pack config anew at the next login. */
    private static void restart() {
        IlongSDK.getInstance().init(activity, "example-app", callbacks, IlongSDK.getInstance().callbackPay,
                IlongSDK.getInstance().callbackExit);
        // This short fixed wait lets init's posted work run before the next login.
        idleUntil(() -> false, 300);
    }

    private static AccountServer.Account account() {
        // The name joins the clock's remainder and the counter. For example, remainder 4521 on the
        // third call gives player45213.
        return server.register("player" + System.nanoTime() % 1000000 + (++names), "pass1234");
    }

    /**
     * The game calls login(); the player leaves an auto login, opens the account form from the
     * chooser and logs in with the account's password.
     */
    private static void loginWithPassword(AccountServer.Account account) {
        // Clearing events here means that later waits on a non-empty list see only this login's
        // callbacks.
        events.clear();
        say("the game calls login(); " + account.name + " logs in with a password");
        IlongSDK.getInstance().login();
        idleUntil(() -> view("auto_login") != null || view("login_check") != null);
        if (view("auto_login") != null) {
            // An auto login of the last account is left through its change entry, so the chooser
            // opens.
            view("auto_login").findViewById(R.id.ll_auto_loading_change).performClick();
            idleUntil(() -> view("login_check") != null);
        }
        View chooser = view("login_check");
        // When the account entry is not visible, the chooser's first type entry is tapped instead.
        View entry = chooser.findViewById(R.id.iv_login_check_account);
        (entry.getVisibility() == View.VISIBLE ? entry : chooser.findViewById(R.id.tv_login_check_type_1)).performClick();
        idleUntil(() -> form() != null);
        View form = form();
        ((TextView) form.findViewById(R.id.ly_login_account_input_account_et)).setText(account.name);
        ((TextView) form.findViewById(R.id.ly_login_account_input_pwd_et)).setText(account.password);
        form.findViewById(R.id.ly_login_account_tv).performClick();
    }

    private static View view(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // This returns null until the fragment is added, so the waits can poll it.
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    private static View form() {
        View view = view("normal");
        // Several dialogs share the "normal" tag. The login form is told apart by its login
        // button, and bindForm below uses the phone field in the same way.
        return view == null || view.findViewById(R.id.ly_login_account_tv) == null ? null : view;
    }

    private static View bindForm() {
        View view = view("normal");
        return view == null || view.findViewById(R.id.et_bind_phone) == null ? null : view;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tapAndWait(View root, int id, BooleanSupplier done) {
        // Resetting the toasts first means that any toast the wait sees was raised after this
        // click.
        ShadowToast.reset();
        root.findViewById(id).performClick();
        idleUntil(done);
    }

    /** An 18-digit ID number with the given birth date (yyyyMMdd) and its right check digit. */
    private static String idNumber(String birth) {
        String body = "110101" + birth + "123";
        // Each of the first 17 digits is multiplied by its weight. The sum modulo 11 then picks
        // the check character from the string below.
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    private static void say(String line) {
        System.out.println(TAG + line);
    }

    private static void idleUntil(BooleanSupplier done) {
        idleUntil(done, 10_000);
    }

    /** The replies come back on the main looper, which runs here only when it is idled. */
    private static void idleUntil(BooleanSupplier done, long ms) {
        // The deadline is wall time. Each pass moves the looper clock by 100 ms and sleeps 20 ms,
        // so looper time can run up to about five times ahead.
        long end = System.currentTimeMillis() + ms;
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
