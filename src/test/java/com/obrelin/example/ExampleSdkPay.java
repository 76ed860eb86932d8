/*
 * Runs the pay and guest-upgrade scenario. run calls the SDK's pay, payOnly and showUpdateAccount,
 * and after each call it pumps Robolectric's main looper with idleUntil until something shows the
 * step is done: a dialog, a started pay activity, a new toast or a callback flag. The flags
 * sandboxPaid and loggedIn are shared between the callbacks that initAndLogin registers and those
 * waits. Before a restart, server.commonConfig is edited and the app's data is cleared, and then
 * initAndLogin runs again. The helpers reach the SDK's dialogs by fragment tag, or as
 * Robolectric's latest dialog, and tap their views by resource id.
 */
package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.DialogUpdateAccount;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.ILongUpdateAccountCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.pay.LyPayActivity;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The game's pay and guest-upgrade calls of the account SDK, run after ExampleSdk.run
 * (the SDK is initialised and a guest is logged in). The pay channel declines every payment, so
 * no payment completes; the player's taps and the system's part (starting the pay screen, a pay
 * SDK answering it, clearing the app's data) are played here under Robolectric. The SDK is
 * initialised again (after a change of the pack config, and for sandbox mode) with callbacks of
 * this class, which print too; it ends initialised (not in sandbox mode) and logged in.
 */
public class ExampleSdkPay {

    /**
     * These are the accounts the guest is upgraded to. The phone is used in the first upgrade and
     * the e-mail in the overseas one; upgrade also reads the server's code for each of them.
     */
    private static final String PHONE = "13800138000";
    private static final String EMAIL = "player@mail.example";

    public static void run(Activity activity) {
        // The server object is kept so that its commonConfig, its orders and its sent codes can be
        // read and changed during the run.
        AccountServer server = AccountServer.start();
        ILongUpdateAccountCallback upgrade = new ILongUpdateAccountCallback() {
            @Override
            public void onSuccess() {
                System.out.println("[ExampleSdkPay] upgrade onSuccess");
            }

            @Override
            public void onFailed(int code) {
                System.out.println("[ExampleSdkPay] upgrade onFailed " + code);
            }
        };

        System.out.println("[ExampleSdkPay] the player clears the app's data and starts the game again as a guest");
        // With both SDK preference files emptied, initAndLogin finds no saved account, so the
        // login goes through the guest entry and a new guest is logged in.
        clearData(activity);
        initAndLogin(activity);
        System.out.println("[ExampleSdkPay] the guest pays; the pack config allows no guest payment");
        IlongSDK.getInstance().pay(order());
        idle();
        // The guest-limit tip is expected to be the newest dialog once the looper is idle. If pay
        // showed nothing, limit is null and the next line throws.
        Dialog limit = ShadowDialog.getLatestDialog();
        System.out.println("[ExampleSdkPay] tip: " + text(limit.findViewById(R.id.tv_guest_limit_content)) + "; the player closes it");
        limit.findViewById(R.id.iv_guest_limit_close).performClick();

        System.out.println("[ExampleSdkPay] the pack config now lets guests pay and asks for real names;"
                + " the player clears the app's data and the game starts again");
        // guest_pay and force_realname are set to 1 in the server's pack config before the data is
        // cleared and the SDK is initialised again.
        server.commonConfig.put("guest_pay", 1);
        server.commonConfig.put("force_realname", 1);
        clearData(activity);
        initAndLogin(activity);
        IlongSDK.getInstance().pay(order());
        // The real-name dialog comes before any pay screen, so the wait looks for a
        // UserCardDialog, not a started activity.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
        Dialog card = ShadowDialog.getLatestDialog();
        System.out.println("[ExampleSdkPay] the ID card dialog asks first; the player enters a name and an ID number");
        ((EditText) card.findViewById(R.id.ly_card_name_et)).setText("张三");
        ((EditText) card.findViewById(R.id.ly_card_id_et)).setText("110101199003071233");
        // Submitting the name and ID number sets off the pay request, so payScreen is what waits
        // for the pay activity the SDK then starts.
        card.findViewById(R.id.ly_card_submit_tv).performClick();
        LyPayActivity verified = payScreen(activity);
        System.out.println("[ExampleSdkPay] verified " + IlongSDK.mUserInfo.getVerify() + ", pay screen for "
                + text(verified.findViewById(R.id.ilong_activity_pay_common_number)) + "; the player leaves it with back");
        leave(verified);
        // Both config keys go back to 0 before the upgrade and the later pays in this method.
        server.commonConfig.put("guest_pay", 0);
        server.commonConfig.put("force_realname", 0);

        System.out.println("[ExampleSdkPay] the game offers the upgrade: showUpdateAccount, by phone");
        IlongSDK.getInstance().showUpdateAccount(upgrade);
        // This is the phone path, so imageCode is false and no image code is typed.
        upgrade(activity, server, PHONE, false);
        System.out.println("[ExampleSdkPay] logged in again as " + IlongSDK.mUserInfo.getName() + ", phone " + IlongSDK.mUserInfo.getPhone());
        System.out.println("[ExampleSdkPay] showUpdateAccount for an account that is no guest:");
        IlongSDK.getInstance().showUpdateAccount(upgrade);

        System.out.println("[ExampleSdkPay] the account pays 6.0 for 60钻石");
        IlongSDK.getInstance().pay(order());
        LyPayActivity pay = payScreen(activity);
        RecyclerView modes = pay.findViewById(R.id.ilong_activity_pay_mode_list);
        System.out.println("[ExampleSdkPay] pay screen: " + text(pay.findViewById(R.id.ilong_order_number)) + " / "
                + text(pay.findViewById(R.id.ilong_activity_pay_common_number)) + ", " + modes.getAdapter().getItemCount()
                + " pay modes, button " + text(pay.findViewById(R.id.ilong_activity_pay_goto)));
        System.out.println("[ExampleSdkPay] the player picks the second mode and taps pay");
        // This taps the holder at adapter position 1. That position must already be laid out; with
        // fewer than two modes the holder is null.
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The toast count is taken before the tap, so the wait below ends on a toast raised by
        // this tap and not on an older one.
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.ilong_activity_pay_goto).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        // The last entry of server.orders() is the order this tap created.
        System.out.println("[ExampleSdkPay] order " + server.orders().get(server.orders().size() - 1) + "; the channel: " + ShadowToast.getTextOfLatestToast());
        // Each pass feeds one pay result into the same pay screen. After "fail" the player taps
        // repay, which is the positive button. After "cancel" the player taps the cancel button.
        for (String result : new String[]{"fail", "cancel"}) {
            Dialog dialog = payResult(pay, result);
            System.out.println("[ExampleSdkPay] pay SDK answers " + result + ": " + text(dialog.findViewById(R.id.dialog_pay_status_tv)));
            if ("fail".equals(result)) {
                System.out.println("[ExampleSdkPay] the player taps repay");
                dialog.findViewById(R.id.ilong_dialog_base_positive).performClick();
            } else {
                System.out.println("[ExampleSdkPay] the player taps cancel");
                dialog.findViewById(R.id.ilong_dialog_base_canel).performClick();
            }
        }
        System.out.println("[ExampleSdkPay] the account pays again and leaves the pay screen with back");
        IlongSDK.getInstance().pay(order());
        // This is a fresh order. leave presses back and gives up at the confirm dialog.
        leave(payScreen(activity));

        // payOnly is called with channels 0, 1 and 2. For each one, the toast count is taken first
        // so the wait ends on that channel's own toast, and the payMethod field of the newest
        // server order is printed.
        for (int channel = 0; channel <= 2; channel++) {
            int before = ShadowToast.shownToastCount();
            IlongSDK.getInstance().payOnly(activity, order(), channel,
                    () -> System.out.println("[ExampleSdkPay] payOnly paid"));
            idleUntil(() -> ShadowToast.shownToastCount() > before);
            System.out.println("[ExampleSdkPay] payOnly channel " + channel + ": order on "
                    + server.orders().get(server.orders().size() - 1).getString("payMethod") + "; " + ShadowToast.getTextOfLatestToast());
        }

        System.out.println("[ExampleSdkPay] the player logs out; the game still calls pay and showUpdateAccount");
        // After logout no one is logged in, and pay and showUpdateAccount are still called.
        IlongSDK.getInstance().logout();
        IlongSDK.getInstance().pay(order());
        IlongSDK.getInstance().showUpdateAccount(upgrade);

        System.out.println("[ExampleSdkPay] an overseas build pays");
        // The setters chain on the SDK instance. Overseas mode stays on until the e-mail upgrade
        // below is done.
        IlongSDK.getInstance().setIsOverSeas(true).setOverSeasGuestEnable(true);
        IlongSDK.getInstance().pay(order());
        idle();
        System.out.println("[ExampleSdkPay] " + ShadowToast.getTextOfLatestToast());
        System.out.println("[ExampleSdkPay] the player clears the app's data and logs in as a guest overseas");
        clearData(activity);
        IlongSDK.getInstance().login();
        // Cleared data means no saved account, so the login chooser appears and the guest entry is
        // tapped on it.
        idleUntil(() -> IlongSDK.getInstance().loginCheckDialog != null);
        IlongSDK.getInstance().loginCheckDialog.getView().findViewById(R.id.iv_login_check_guest).performClick();
        idleUntil(() -> shown(activity, "oversea_guest_tip") != null);
        System.out.println("[ExampleSdkPay] overseas guest tip; the player taps upgrade");
        // The tip is found again by its fragment tag. shown idles the looper before each lookup.
        shown(activity, "oversea_guest_tip").getView().findViewById(R.id.tv_oversea_guest_upgrade).performClick();
        System.out.println("[ExampleSdkPay] the player presses back and gives up");
        ((DialogUpdateAccount) shown(activity, "normal")).onBack();
        // After onBack on the upgrade dialog, the newest dialog is the give-up confirmation, and
        // its cancel view is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_no_title_dialog_cancel_tv).performClick();
        System.out.println("[ExampleSdkPay] the game offers the upgrade again: showUpdateAccount, by e-mail");
        // The image token is read before showUpdateAccount so the wait can tell when a new one has
        // arrived. upgrade then reads the server's code for that token.
        String oldImage = IlongSDK.imgToken;
        IlongSDK.getInstance().showUpdateAccount(upgrade);
        idleUntil(() -> IlongSDK.imgToken != null && !IlongSDK.imgToken.equals(oldImage));
        upgrade(activity, server, EMAIL, true);
        System.out.println("[ExampleSdkPay] logged in again as " + IlongSDK.mUserInfo.getName() + ", e-mail " + IlongSDK.mUserInfo.getEmail());
        // Overseas mode is switched off before the sandbox init.
        IlongSDK.getInstance().setIsOverSeas(false);

        System.out.println("[ExampleSdkPay] the game starts in sandbox mode and pays");
        // Sandbox mode is set before initAndLogin, so this init registers this class's pay
        // callback. Its onSuccess is the only place that sets sandboxPaid.
        IlongSDK.getInstance().setSandBoxModel(true);
        initAndLogin(activity);
        IlongSDK.getInstance().pay(order());
        idleUntil(() -> sandboxPaid);
        IlongSDK.getInstance().setSandBoxModel(false);
        // ServerType is put back to 0 and Constant.initUrl is called before the last init,
        // together with setSandBoxModel(false).
        Constant.ServerType = 0;
        Constant.initUrl();
        System.out.println("[ExampleSdkPay] the game starts again without sandbox mode");
        initAndLogin(activity);
    }

    /**
     * These flags are written by the callbacks in initAndLogin and polled by idleUntil. loggedIn
     * is reset to false before each login.
     */
    private static volatile boolean sandboxPaid;
    private static volatile boolean loggedIn;

    /** The player fills the upgrade dialog: account (and image code by e-mail), then code and password. */
    private static void upgrade(Activity activity, AccountServer server, String account, boolean imageCode) {
        // The upgrade dialog is the fragment tagged "normal". Its root view holds both steps, so
        // the same view is searched throughout.
        View view = shown(activity, "normal").getView();
        if (imageCode) {
            type(view, R.id.ilong_et_imageCode, server.lastCode(IlongSDK.imgToken));
        }
        type(view, R.id.ilong_reg_usernme, account);
        view.findViewById(R.id.ly_upgrade_next_tv).performClick();
        // The finish button exists only once the second step, code and password, has been built.
        // Waiting for it makes sure the code has been sent.
        idleUntil(() -> view.findViewById(R.id.ilong_onkey_regist_finished) != null);
        type(view, R.id.v_edittext, server.lastCode(account));
        type(view, R.id.ilong_reg_pwd, "secret12");
        System.out.println("[ExampleSdkPay] the player types the code and a password and finishes");
        view.findViewById(R.id.ilong_onkey_regist_finished).performClick();
        // The SDK logs the guest out, then the saved account logs in by itself after two seconds.
        idleUntil(() -> !IlongSDK.getInstance().isLoginSuccess);
        idleUntil(() -> IlongSDK.getInstance().isLoginSuccess);
    }

    private static void initAndLogin(Activity activity) {
        // init registers fresh login, pay and exit callbacks. They replace the callbacks of any
        // earlier init, which is why this class's own prints and flags take over from here on.
        IlongSDK.getInstance().init(activity, "example-app", new IlongLoginCallBack() {
            @Override
            public void onSuccess(String session) {
                System.out.println("[ExampleSdkPay] login onSuccess session=" + session);
                loggedIn = true;
            }

            @Override
            public void onFailed(String msg) {
                System.out.println("[ExampleSdkPay] login onFailed " + msg);
            }

            @Override
            public void onCancel() {
                System.out.println("[ExampleSdkPay] login onCancel");
            }

            @Override
            public void onLogout(LogoutType type) {
                System.out.println("[ExampleSdkPay] onLogout " + type);
            }

            @Override
            public void onSwitchAccount(String session) {
                System.out.println("[ExampleSdkPay] onSwitchAccount " + session);
            }
        }, new ILongPayCallback() {
            @Override
            public void onSuccess(String result) {
                System.out.println("[ExampleSdkPay] pay onSuccess " + result);
                sandboxPaid = true;
            }

            @Override
            public void onFailed() {
                System.out.println("[ExampleSdkPay] pay onFailed");
            }

            @Override
            public void onCancel() {
                System.out.println("[ExampleSdkPay] pay onCancel");
            }

            @Override
            public void onSuccess4Bind(String payType) {
                System.out.println("[ExampleSdkPay] pay onSuccess4Bind " + payType);
            }
        }, () -> System.out.println("[ExampleSdkPay] onExit"));
        // A saved account logs in by itself after two seconds; without one the player taps the
        // guest entry, and a guest first sees its play time.
        loggedIn = false;
        // The wait ends on whichever comes first: a login callback, or the chooser dialog showing.
        IlongSDK.getInstance().login();
        idleUntil(() -> loggedIn || IlongSDK.getInstance().loginCheckDialog != null);
        if (!loggedIn) {
            System.out.println("[ExampleSdkPay] the player taps the guest entry");
            IlongSDK.getInstance().loginCheckDialog.getView().findViewById(R.id.iv_login_check_guest).performClick();
            // After the guest entry is tapped, the login may finish at once, or the guest
            // play-time dialog may show first.
            idleUntil(() -> loggedIn || guestTips() != null);
        }
        // This check also runs after an automatic login, because a saved guest can see its
        // play-time dialog in that case too.
        if (guestTips() != null) {
            System.out.println("[ExampleSdkPay] the guest's play time is shown; the player enters the game");
            guestTips().performClick();
            idleUntil(() -> loggedIn);
        }
    }

    /** Back on the pay screen asks to confirm; the player gives up. */
    private static void leave(Activity pay) {
        // The back key reaches the activity through onKeyDown directly. The confirm dialog it
        // opens is then the newest dialog.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TextView giveUp = ShadowDialog.getLatestDialog().findViewById(R.id.ly_no_title_dialog_cancel_tv);
        System.out.println("[ExampleSdkPay] the player taps " + giveUp.getText());
        giveUp.performClick();
    }

    /** The game's order, as Unity hands it to pay(bundle). */
    private static Bundle order() {
        Bundle bundle = new Bundle();
        bundle.putString("amount", "6.0");
        // The "G" prefix plus the current milliseconds gives each order its own id, for example
        // G1700000000000.
        bundle.putString("app_order_id", "G" + System.currentTimeMillis());
        bundle.putString("app_uid", "role-7");
        bundle.putString("notify_uri", "http://game.example/notify");
        bundle.putString("product_name", "60钻石");
        bundle.putString("product_id", "diamond60");
        bundle.putString("app_username", "勇者");
        return bundle;
    }

    /** The system starts the pay screen that the SDK asked for. */
    private static LyPayActivity payScreen(Activity activity) {
        // The intent is held in a one-slot array because the lambda can only capture effectively
        // final locals but must hand back what it found.
        Intent[] intent = new Intent[1];
        idleUntil(() -> {
            // Each poll takes the next started activity off the shadow's queue. Intents for other
            // activities are dropped until one names LyPayActivity.
            intent[0] = shadowOf(activity).getNextStartedActivity();
            return intent[0] != null && intent[0].getComponent() != null
                    && LyPayActivity.class.getName().equals(intent[0].getComponent().getClassName());
        });
        // The activity is built from the SDK's own intent, so the order extras reach it. setup()
        // takes it through create, start and resume.
        return Robolectric.buildActivity(LyPayActivity.class, intent[0]).setup().get();
    }

    /** A pay SDK's screen, started from the pay screen, answers with pay_result. */
    private static Dialog payResult(Activity pay, String result) {
        Intent request = new Intent("com.example.paysdk.PAY");
        // The request has to be started first, with request code 10. receiveResult then matches
        // its result to this request and delivers it to the activity's onActivityResult.
        pay.startActivityForResult(request, 10);
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
        // 200 ms of looper time lets the pay screen show its result dialog, which is returned as
        // the newest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return ShadowDialog.getLatestDialog();
    }

    /** The player clears the app's data in the system settings: the SDK's saved accounts and device id. */
    private static void clearData(Activity activity) {
        for (String prefs : new String[]{"ilong_sdk_data", "ilong_sdk_sp"}) {
            // commit writes synchronously, so the next init already reads the emptied files.
            activity.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * Returns the play-time dialog's join view only while the newest dialog is showing and that
     * view is shown. Otherwise it returns null, which the login waits treat as not yet shown.
     */
    private static View guestTips() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View join = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.join_game);
        return join != null && join.isShown() ? join : null;
    }

    private static DialogFragment shown(Activity activity, String tag) {
        // Idling first runs pending fragment transactions, so a dialog that was just added or
        // dismissed is found in its current state.
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is being removed is treated as already gone.
        return dialog == null || dialog.isRemoving() ? null : dialog;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The replies come back on the main looper, which runs here only when it is idled (10 s at most). */
    private static void idleUntil(BooleanSupplier done) {
        // The deadline is wall time, while each pass moves the looper clock 100 ms. Looper time
        // therefore runs ahead: with 20 ms sleeps, a 10 s wait can advance the looper by up to
        // about 50 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The sleep gives real time for replies that are posted to the main looper from
                // elsewhere.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without checking the condition again.
                return;
            }
        }
        // One last idle runs whatever is due at the current looper time, whether the wait ended on
        // the condition or on the deadline.
        idle();
    }
}
