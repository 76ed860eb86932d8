package com.beltevik.sdk.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.SessionRig;
import com.beltevik.sdk.tools.http.Constant;
import com.obrelin.sdk.common.R;

import org.robolectric.shadows.ShadowDialog;

/**
 * For PayTest and UpdateAccountTest: the shared SessionRig (not yet initialised) with guest pay
 * and forced real names off, and a guest login through the chooser.
 */
public class PaySession extends SessionRig {

    public PaySession() throws Exception {
        super(false);
        server.commonConfig.put("guest_pay", 0);
        server.commonConfig.put("force_realname", 0);
    }

    /** Puts back the statics a test may have changed (sandbox and overseas mode). */
    @Override
    public void close() {
        Constant.ServerType = 0;
        Constant.Is_Overseas = false;
        Constant.initUrl();
    }

    /** Inits the SDK and logs in as a guest. */
    public void loginAsGuest() throws InterruptedException {
        init();
        login();
    }

    /** Logs in: the player taps the guest entry of the chooser. */
    public void login() throws InterruptedException {
        IlongSDK.getInstance().login();
        waitFor(() -> IlongSDK.getInstance().loginCheckDialog != null);
        IlongSDK.getInstance().loginCheckDialog.getView().findViewById(R.id.iv_login_check_guest).performClick();
        waitFor(() -> events.contains("onSuccess") || guestTips() != null);
        if (guestTips() != null) {
            // With force_realname the guest's play time is shown first: the player enters the game.
            guestTips().performClick();
            waitFor(() -> events.contains("onSuccess"));
        }
        events.clear();
    }

    private static View guestTips() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View join = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.join_game);
        return join != null && join.isShown() ? join : null;
    }

    /** The game's order, as Unity hands it to pay(bundle). */
    public static Bundle order() {
        Bundle bundle = new Bundle();
        bundle.putString("amount", "6.0");
        bundle.putString("app_order_id", "G1001");
        bundle.putString("app_uid", "role-7");
        bundle.putString("notify_uri", "http://game.example/notify");
        bundle.putString("product_name", "60钻石");
        bundle.putString("product_id", "diamond60");
        bundle.putString("app_username", "勇者");
        return bundle;
    }

    /** The dialog fragment shown under the tag, or null. */
    public DialogFragment shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || dialog.isRemoving() ? null : dialog;
    }

    /** The player taps a view of the dialog fragment shown under the tag. */
    public void tap(String tag, int id) {
        shown(tag).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
