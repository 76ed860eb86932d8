/*
 * Drives the SDK's pay entry points from a logged-in guest to the outcome the game receives
 * through its callbacks. PaySession.order() supplies the game's order. pay() either refuses at
 * once, raises a tip or ID-card dialog, or starts LyPayActivity, which the tests build with
 * Robolectric from the started intent. The server records each created order, so lastOrder and
 * orders() show what was sent; after a channel is reached the tests expect the DECLINED toast
 * rather than a finished payment. deliver simulates results from an outside pay SDK by feeding a
 * pay_result back to the activity and returning the PayResultDialog it shows.
 */
package com.beltevik.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.adapter.PayModeAdapter;
import com.beltevik.sdk.dialog.GuestHaveAccountTipDialog;
import com.beltevik.sdk.dialog.GuestLimitTipDialog;
import com.beltevik.sdk.dialog.PayResultDialog;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.ac.DialogUpdateAccount;
import com.beltevik.sdk.modle.PayModeInfo;
import com.beltevik.sdk.tools.http.Constant;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The toast expected once an order has been created and a channel reached; no payment
     * completes through a channel in these tests.
     */
    private static final String DECLINED = "海外版不支持支付";
    private PaySession s;

    @Before
    public void setUp() throws Exception {
        s = new PaySession();
    }

    @After
    public void tearDown() {
        // close resets ServerType, Is_Overseas and the URLs, which the sandbox and overseas tests
        // change.
        s.close();
    }

    @Test
    public void payShowsTheScreenCreatesTheOrderTheChannelDeclinesAndBackCancels() throws Exception {
        // Guest pay is on, so the guest's pay goes straight to the pay screen.
        s.server.commonConfig.put("guest_pay", 1);
        s.loginAsGuest();
        IlongSDK.getInstance().pay(PaySession.order());
        // openPayScreen also checks the token and uid that the intent carries.
        LyPayActivity pay = openPayScreen();

        // The screen shows the order's amount, "6.0", and its product name as given.
        assertEquals("6.0", ((TextView) pay.findViewById(R.id.ilong_order_number)).getText().toString());
        assertEquals("60钻石", ((TextView) pay.findViewById(R.id.ilong_activity_pay_common_number)).getText().toString());
        RecyclerView modes = pay.findViewById(R.id.ilong_activity_pay_mode_list);
        List<PayModeInfo> data = ((PayModeAdapter) modes.getAdapter()).getData();
        // The channel offers no WeChat: Alipay (selected) and UnionPay.
        assertEquals(2, data.size());
        // The first mode starts selected; tapping the second moves the selection, leaving exactly
        // one mode selected.
        assertTrue(data.get(0).isSelect());
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(data.get(1).isSelect());
        assertFalse(data.get(0).isSelect());

        // Counting toasts first makes the wait end only on a toast raised by this tap.
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.ilong_activity_pay_goto).performClick();
        s.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(DECLINED, ShadowToast.getTextOfLatestToast());
        JSONObject order = lastOrder();
        // The order carries the amount in hundredths: "6.0" becomes 600.
        assertEquals(600, order.getIntValue("amount"));
        // upmp is the method of the second mode, which was selected above.
        assertEquals("upmp", order.getString("payMethod"));
        assertEquals("G1001", order.getString("appOrderId"));
        assertEquals(IlongSDK.mUserInfo.getId(), order.getString("uid"));
        // Creating the order calls none of the game's callbacks.
        assertTrue(s.events.isEmpty());

        // Back raises a confirm dialog; its give-up button reports pay onCancel and finishes the
        // screen.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        TextView giveUp = confirm.findViewById(R.id.ly_no_title_dialog_cancel_tv);
        assertEquals("放弃支付", giveUp.getText().toString());
        giveUp.performClick();
        assertEquals(Collections.singletonList("pay onCancel"), s.events);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void checksRefuseOverseasThenNoLoginThenALostToken() throws Exception {
        s.init();
        // Overseas mode refuses pay with a toast and no callback.
        Constant.Is_Overseas = true;
        IlongSDK.getInstance().pay(PaySession.order());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.events.isEmpty());
        assertEquals("海外版 SDK 暂不支持支付", ShadowToast.getTextOfLatestToast());

        Constant.Is_Overseas = false;
        // Without a login, pay fails and a logout is reported, in that order.
        IlongSDK.getInstance().pay(PaySession.order());
        assertEquals(Arrays.asList("pay onFailed", "onLogout DEFAULT"), s.events);

        s.server.commonConfig.put("guest_pay", 1);
        // login() clears events at its end and logoutInner adds none, so the list below holds only
        // what the second pay reports.
        s.login();
        IlongSDK.getInstance().logoutInner();
        IlongSDK.getInstance().pay(PaySession.order());
        assertEquals(Arrays.asList("pay onFailed", "onLogout DEFAULT"), s.events);
        // Neither refused pay started the pay screen.
        assertNull(shadowOf(s.activity).getNextStartedActivity());
    }

    @Test
    public void aGuestWithoutGuestPayGetsTheUpgradePromptOrTheHaveAccountTip() throws Exception {
        // guest_pay stays 0 from PaySession, so the guest cannot pay.
        s.loginAsGuest();
        IlongSDK.getInstance().pay(PaySession.order());
        shadowOf(Looper.getMainLooper()).idle();
        // The failure is reported at once, and a GuestLimitTipDialog explains it.
        assertEquals(Collections.singletonList("pay onFailed"), s.events);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof GuestLimitTipDialog);
        assertEquals("游客账号不能支付", ((TextView) limit.findViewById(R.id.tv_guest_limit_content)).getText().toString());
        // Close only closes; upgrade opens the upgrade dialog.
        limit.findViewById(R.id.iv_guest_limit_close).performClick();
        // Closing the tip adds no further event.
        assertFalse(limit.isShowing());
        assertEquals(Collections.singletonList("pay onFailed"), s.events);
        // Paying again raises a new tip, whose upgrade link opens DialogUpdateAccount and
        // dismisses the tip.
        IlongSDK.getInstance().pay(PaySession.order());
        shadowOf(Looper.getMainLooper()).idle();
        limit = ShadowDialog.getLatestDialog();
        limit.findViewById(R.id.tv_guest_limit_upgrade).performClick();
        assertTrue(s.shown("normal") instanceof DialogUpdateAccount);
        assertFalse(limit.isShowing());
        s.tap("normal", R.id.iv_account_upgrade_close);

        // The server says this guest already has an account: the tip, and no pay callback.
        s.events.clear();
        // With the upgrade flag set, pay shows GuestHaveAccountTipDialog instead, reports nothing
        // to the game and starts no pay screen.
        IlongSDK.mUserInfo.setIsUpgrade(1);
        IlongSDK.getInstance().pay(PaySession.order());
        assertTrue(s.shown("normal") instanceof GuestHaveAccountTipDialog);
        assertTrue(s.events.isEmpty());
        assertNull(shadowOf(s.activity).getNextStartedActivity());
    }

    @Test
    public void forceRealnameAsksForTheIdCardAndPaysAfterVerification() throws Exception {
        s.server.commonConfig.put("guest_pay", 1);
        // With forced real names, a guest must submit an ID card before the pay screen opens.
        s.server.commonConfig.put("force_realname", 1);
        s.loginAsGuest();
        IlongSDK.getInstance().pay(PaySession.order());
        s.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
        // peek leaves the intent queued, so the later get can still read it.
        assertNull(shadowOf(s.activity).peekNextStartedActivity());

        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.ly_card_name_et)).setText("张三");
        ((EditText) card.findViewById(R.id.ly_card_id_et)).setText("110101199003071233");
        // A successful submission marks the user verified ("1") and then starts LyPayActivity.
        card.findViewById(R.id.ly_card_submit_tv).performClick();
        s.waitFor(() -> shadowOf(s.activity).peekNextStartedActivity() != null);
        assertEquals("1", IlongSDK.mUserInfo.getVerify());
        assertEquals(LyPayActivity.class.getName(),
                shadowOf(s.activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resultsFromAPaySdkShowTheResultDialogAndItsButtonsTellTheGame() throws Exception {
        s.server.commonConfig.put("guest_pay", 1);
        s.loginAsGuest();
        IlongSDK.getInstance().pay(PaySession.order());
        // The pay screen's intent is taken once and reused to build three fresh activities below.
        Intent screen = shadowOf(s.activity).getNextStartedActivity();

        LyPayActivity pay = Robolectric.buildActivity(LyPayActivity.class, screen).setup().get();
        // Backing out of the pay SDK's screen gives no result intent: nothing happens.
        Intent request = new Intent("com.example.paysdk.PAY");
        pay.startActivityForResult(request, 10);
        // A canceled result with no data adds no event.
        shadowOf(pay).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(s.events.isEmpty());
        // A failed result shows the failure text and icon, with the OK button hidden.
        PayResultDialog result = deliver(pay, "fail");
        assertLooks(result, "支付失败", R.mipmap.ly_sdk_pay_failed);
        assertEquals(View.GONE, result.findViewById(R.id.ilong_dialog_base_ok).getVisibility());
        // Repay closes the dialog only.
        result.findViewById(R.id.ilong_dialog_base_positive).performClick();
        // The repay button closes the dialog but leaves the screen open.
        assertFalse(result.isShowing());
        assertFalse(pay.isFinishing());
        // A cancel result raises a toast, and the dialog's cancel button reports pay onCancel and
        // finishes the screen.
        result = deliver(pay, "cancel");
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        result.findViewById(R.id.ilong_dialog_base_canel).performClick();
        assertEquals(Collections.singletonList("pay onCancel"), s.events);
        assertTrue(pay.isFinishing());

        pay = Robolectric.buildActivity(LyPayActivity.class, screen).setup().get();
        // On a new screen, the close icon of a failure dialog reports pay onFailed.
        deliver(pay, "fail").findViewById(R.id.dialog_pay_close_iv).performClick();
        assertEquals(Arrays.asList("pay onCancel", "pay onFailed"), s.events);

        // Success only comes from this test, standing in for a pay SDK.
        pay = Robolectric.buildActivity(LyPayActivity.class, screen).setup().get();
        int toasts = ShadowToast.shownToastCount();
        // Tapping pay first creates the order with the default first mode, so the success below is
        // reported with ALIPAY.
        pay.findViewById(R.id.ilong_activity_pay_goto).performClick();
        s.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        result = deliver(pay, "success");
        assertLooks(result, "支付成功", R.mipmap.ly_sdk_pay_success);
        // A success dialog hides the cancel button; OK reports pay onSuccess4Bind ALIPAY and
        // finishes the screen.
        assertEquals(View.GONE, result.findViewById(R.id.ilong_dialog_base_canel).getVisibility());
        result.findViewById(R.id.ilong_dialog_base_ok).performClick();
        assertEquals(Arrays.asList("pay onCancel", "pay onFailed", "pay onSuccess4Bind ALIPAY"), s.events);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payOnlyCreatesTheOrderOnEachChannelAndReachesIt() throws Exception {
        s.loginAsGuest();
        // Counting from the current size keeps earlier orders out of the check.
        int before = s.server.orders().size();
        // Channels 0, 1 and 2 are tried in turn, and each creates an order and ends in the
        // DECLINED toast.
        for (int channel = 0; channel <= 2; channel++) {
            int toasts = ShadowToast.shownToastCount();
            // The paid callback is never reached, as the empty events list at the end shows.
            IlongSDK.getInstance().payOnly(s.activity, PaySession.order(), channel, () -> s.events.add("paid"));
            s.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(DECLINED, ShadowToast.getTextOfLatestToast());
        }
        List<JSONObject> orders = s.server.orders();
        assertEquals(before + 3, orders.size());
        // Channel numbers map to pay methods in order (0 alipayquick, 1 weixin, 2 upmp), each at
        // 600 for "6.0".
        String[] channels = {"alipayquick", "weixin", "upmp"};
        for (int i = 0; i < 3; i++) {
            assertEquals(channels[i], orders.get(before + i).getString("payMethod"));
            assertEquals(600, orders.get(before + i).getIntValue("amount"));
        }
        assertTrue(s.events.isEmpty());
    }

    @Test
    public void sandboxModePaysThroughTheSandboxOrder() throws Exception {
        // Sandbox mode is set before login, and it pays without any pay screen.
        IlongSDK.getInstance().setSandBoxModel(true);
        s.loginAsGuest();
        IlongSDK.getInstance().pay(PaySession.order());
        // The sandbox order succeeds on its own and reports the SANDBOX result.
        s.waitFor(() -> s.events.contains("pay onSuccess SANDBOX"));
        JSONObject order = lastOrder();
        assertEquals("sandbox", order.getString("payMethod"));
        // The order carries the sandbox notify URI rather than the notify_uri from the game's
        // order bundle.
        assertEquals("http://api.sandbox.example/api/pay/notify_test", order.getString("notifyUri"));
        // Exactly one event is reported: the sandbox success.
        assertEquals(Collections.singletonList("pay onSuccess SANDBOX"), s.events);
    }

    @Test
    public void aSandboxPayThatOutlastsItsSpinnerIsStillReported() throws Exception {
        // Forced real names put the ID card in front of the sandbox pay.
        s.server.commonConfig.put("force_realname", 1);
        IlongSDK.getInstance().setSandBoxModel(true);
        s.loginAsGuest();
        IlongSDK.getInstance().pay(PaySession.order());
        s.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserCardDialog);
        // The player spends more than the spinner's three seconds on the ID card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog card = ShadowDialog.getLatestDialog();
        ((EditText) card.findViewById(R.id.ly_card_name_et)).setText("张三");
        ((EditText) card.findViewById(R.id.ly_card_id_et)).setText("110101199003071233");
        card.findViewById(R.id.ly_card_submit_tv).performClick();
        // The success is still reported, even though the submission came after the idle.
        s.waitFor(() -> s.events.contains("pay onSuccess SANDBOX"));
    }

    private LyPayActivity openPayScreen() {
        // getNextStartedActivity removes the intent from the queue, so it can be read only once.
        Intent intent = shadowOf(s.activity).getNextStartedActivity();
        assertEquals(IlongSDK.mToken, intent.getStringExtra("access_token"));
        assertEquals(IlongSDK.mUserInfo.getId(), intent.getStringExtra("uid"));
        // setup() takes the activity through create, start and resume with that intent.
        return Robolectric.buildActivity(LyPayActivity.class, intent).setup().get();
    }

    private JSONObject lastOrder() {
        List<JSONObject> orders = s.server.orders();
        // The most recently created order; an empty list makes get throw.
        return orders.get(orders.size() - 1);
    }

    /** A pay SDK's screen, started from the pay screen, answers with pay_result. */
    private PayResultDialog deliver(LyPayActivity pay, String payResult) {
        // The action only names the request; receiveResult matches the answer to it with request
        // code 10.
        Intent request = new Intent("com.example.paysdk.PAY");
        pay.startActivityForResult(request, 10);
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pay_result", payResult));
        // 200 ms of main-looper time lets the result handling, and any delayed work it posts, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The latest dialog must be the result dialog, and it must be showing.
        PayResultDialog dialog = (PayResultDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void assertLooks(PayResultDialog dialog, String text, int icon) {
        assertEquals(text, ((TextView) dialog.findViewById(R.id.dialog_pay_status_tv)).getText().toString());
        ImageView status = dialog.findViewById(R.id.dialog_pay_status_img_iv);
        // Compares the resource the status drawable was created from with the expected icon.
        assertEquals(icon, shadowOf(status.getDrawable()).getCreatedFromResId());
    }
}
