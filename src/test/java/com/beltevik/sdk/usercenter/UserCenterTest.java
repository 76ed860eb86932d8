/*
 * Drives the SDK's user centre through CenterSession. Each test logs in an account registered on
 * the stub server, opens the centre and settles until requests are done, then reads the home
 * grid's entry ids and the views on each page. Entries are opened by id through tapHome, and list
 * rows are reached through row, which lays the list out first. The asserts cover how server data
 * shapes the grid, masked personal data, the back and close paths, order details, account
 * switching and the e-mail binding callbacks.
 */
package com.beltevik.sdk.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.i.ILongBindCallBack;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.usercenter.adapter.UserCenterAdapter;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    /**
     * A new session for each test, created in setUp.
     */
    private CenterSession s;

    @Before
    public void setUp() throws Exception {
        s = new CenterSession();
    }

    @After
    public void tearDown() {
        // accountInfoNoticeAndDevices sets force_realname to 1 on the server config; this puts it
        // back to 0 after every test.
        s.server.commonConfig.put("force_realname", 0);
    }

    /**
     * The ids come from the adapter's data, so cells that were never laid out count too, in grid
     * order.
     */
    private List<Integer> homeIds() {
        RecyclerView rv = s.find(R.id.rv_center_home);
        List<Integer> ids = new ArrayList<>();
        for (UserCenterModel m : ((UserCenterAdapter) rv.getAdapter()).getData()) {
            ids.add(m.getId());
        }
        return ids;
    }

    /**
     * The header title changes with the page on top, so it tells which page the centre shows.
     */
    private String title() {
        return ((TextView) IlongSDK.getInstance().userCenterDialog.getDialog().findViewById(R.id.tv_center_home_title)).getText().toString();
    }

    private void back() throws Exception {
        IlongSDK.getInstance().userCenterDialog.getDialog().findViewById(R.id.iv_center_home_back).performClick();
        s.settle();
    }

    @Test
    public void homeGridShowsBoundPhoneAndBalanceAndBackCloses() throws Exception {
        AccountServer.Account a = s.server.register(CenterSession.unique("home"), "secret123");
        a.phone = CenterSession.unique("138");
        a.money = 25050;
        s.loginWithSavedRecord(a);
        // setMineModuleConfig(true) brings the balance and order entries into the grid;
        // accountInfoNoticeAndDevices leaves it out and has neither entry.
        IlongSDK.getInstance().setMineModuleConfig(true).showUserCenter();
        s.settle();

        // 4003 is here because the balance is not zero; with zero money,
        // zeroBalanceDropsItsCellAndNoPhoneAsksToBind gets no 4003.
        assertEquals(Arrays.asList(4001, 4002, 4003, 4005, 4007, 4040, 4010), homeIds());
        View header = s.row(R.id.rv_center_home, 0);
        // The phone keeps its first three and last four characters. unique gives 3 + 7 + 1 = 11
        // digits, so 13812345670 shows as 138****5670.
        assertEquals(a.phone.substring(0, 3) + "****" + a.phone.substring(7), s.text(header, R.id.ly_center_info_tv));
        assertEquals(View.GONE, header.findViewById(R.id.ly_center_bind_tv).getVisibility());
        RecyclerView grid = s.find(R.id.rv_center_home);
        // Index 2 is 4003, and 25050 shows as 250.50 with two decimals, followed by a unit.
        assertTrue(((UserCenterAdapter) grid.getAdapter()).getData().get(2).getInfo().startsWith("250.50 "));

        s.tapHome(4002);
        assertEquals(s.activity.getString(R.string.ly_sdk_button_account_info), title());
        // The back key pops one page, then closes the centre.
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The same up event is sent twice, each time followed by settle: first it goes back to the
        // home page, then it closes the centre.
        IlongSDK.getInstance().userCenterDialog.getDialog().dispatchKeyEvent(up);
        s.settle();
        assertEquals(s.activity.getString(R.string.center_title_main), title());
        IlongSDK.getInstance().userCenterDialog.getDialog().dispatchKeyEvent(up);
        s.settle();
        assertNull(IlongSDK.getInstance().userCenterDialog);
        // Closing the centre with back leaves the game's activity running.
        assertFalse(s.activity.isFinishing());

        IlongSDK.getInstance().showUserCenter();
        s.settle();
        // The close icon drops the centre at once, with no settle needed before the check.
        IlongSDK.getInstance().userCenterDialog.getDialog().findViewById(R.id.user_center_iv_close).performClick();
        assertNull(IlongSDK.getInstance().userCenterDialog);
    }

    @Test
    public void zeroBalanceDropsItsCellAndNoPhoneAsksToBind() throws Exception {
        // A fresh account with no phone and no money.
        s.login("zero");
        IlongSDK.getInstance().setMineModuleConfig(true).showUserCenter();
        s.settle();

        assertEquals(Arrays.asList(4001, 4002, 4005, 4007, 4040, 4010), homeIds());
        View header = s.row(R.id.rv_center_home, 0);
        // Without a phone the header shows the bind link, and tapping it opens the phone page.
        assertEquals(View.VISIBLE, header.findViewById(R.id.ly_center_bind_tv).getVisibility());
        header.findViewById(R.id.ly_center_bind_tv).performClick();
        s.settle();
        assertEquals(s.activity.getString(R.string.center_safe_setting_phone), title());
    }

    @Test
    public void accountInfoNoticeAndDevices() throws Exception {
        AccountServer.Account a = s.server.register(CenterSession.unique("info"), "secret123");
        a.verified = true;
        a.realname = "张三丰";
        a.idcard = "11010519491231002X";
        // Forced real name adds 4030 to the grid; tearDown resets it.
        s.server.commonConfig.put("force_realname", 1);
        s.loginWithSavedRecord(a);
        IlongSDK.getInstance().showUserCenter();
        s.settle();
        // The game left the balance and orders off; real name is forced; a filler ends the grid.
        assertEquals(Arrays.asList(4001, 4002, 4007, 4030, 4040, 4010, 4000), homeIds());

        s.tapHome(4002);
        // The account info page has four rows: row 1 holds the uid and row 2 the real name.
        assertEquals(4, s.<RecyclerView>find(R.id.lg_center_user_info).getAdapter().getItemCount());
        // Only the first character of the real name is masked.
        assertEquals("*三丰", s.text(s.row(R.id.lg_center_user_info, 2), R.id.ly_user_info_item_info_tv));
        View uid = s.row(R.id.lg_center_user_info, 1);
        assertEquals(a.uid, s.text(uid, R.id.ly_user_info_item_info_tv));
        // Tapping the uid row copies the uid to the clipboard.
        uid.performClick();
        ClipboardManager clipboard = (ClipboardManager) s.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(a.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        back();

        s.tapHome(4030);
        // The notice page shows the same text that SdkTextProvider returns.
        assertEquals(SdkTextProvider.getAddictionNoticeText(), s.<TextView>find(R.id.ly_center_notice_tv).getText().toString());
        back();

        s.tapHome(4040);
        View device = s.row(R.id.rv_center_device, 0);
        assertEquals(View.VISIBLE, device.findViewById(R.id.tv_user_device_tag).getVisibility());
    }

    @Test
    public void ordersListAndDetail() throws Exception {
        AccountServer.Account a = s.server.register(CenterSession.unique("order"), "secret123");
        // The first order has status 1 and the second status 2; addOrder's result carries the id
        // that the list is checked against.
        s.server.addOrder(a, "test-app", "钻石x60", 600, 1);
        String paidId = s.server.addOrder(a, "test-app", "月卡", 1999, 2).getString("id");
        s.loginWithSavedRecord(a);
        IlongSDK.getInstance().setMineModuleConfig(true).showUserCenter();
        s.settle();

        s.tapHome(4005);
        // The orders page reuses the rv_center_home list, which now holds the two orders.
        assertEquals(2, s.<RecyclerView>find(R.id.rv_center_home).getAdapter().getItemCount());
        View paid = s.row(R.id.rv_center_home, 1);
        assertEquals(paidId, s.text(paid, R.id.center_item_order_name));
        assertEquals("月卡", s.text(paid, R.id.center_item_order_game_tool));
        // Row 1 is the status-2 order, shown as paid.
        assertEquals(s.activity.getString(R.string.payment_success), s.text(paid, R.id.center_item_order_status));
        paid.performClick();
        s.settle();

        // 1999 divided by 100 with two decimals gives ¥19.99.
        assertEquals("¥19.99", s.<TextView>find(R.id.tv_spendNumb).getText().toString());
        assertEquals("月卡", s.<TextView>find(R.id.tv_productName).getText().toString());
        assertEquals("alipay", s.text(s.row(R.id.rv_center_home, 3), R.id.center_item_info));
    }

    @Test
    public void switchAccountLogsOutThenTellsTheGame() throws Exception {
        s.login("switch");
        IlongSDK.getInstance().showUserCenter();
        s.settle();

        s.tapHome(4010);
        // Tapping switch account only asks for confirmation; nothing reaches the game yet.
        assertTrue(s.events.isEmpty());
        s.confirmDialog();
        // The logout comes first, then the switch event with its source.
        assertEquals(Arrays.asList("onLogout", "onSwitchAccount User Center"), s.events);
        assertNull(IlongSDK.mToken);
        assertNull(IlongSDK.getInstance().userCenterDialog);
    }

    @Test
    public void showBindEmailReportsTheBindingOrTheClose() throws Exception {
        AccountServer.Account a = s.login("mail");
        List<String> got = new ArrayList<>();
        // The callback runs with true once the address is bound, and with false when the page is
        // closed without binding.
        IlongSDK.getInstance().showBindEmail(bind -> got.add("update " + bind));
        s.settle();
        String email = CenterSession.unique("m") + "@mail.example";
        s.<TextView>find(R.id.center_phone_number_et).setText(email);
        s.find(R.id.center_phone_code_send_btn).performClick();
        s.settle();
        // The code comes from the stub server's record of the last code sent to this address.
        s.<TextView>find(R.id.center_phone_code_et).setText(s.server.lastCode(email));
        s.find(R.id.center_phone_sure_btn).performClick();
        s.settle();

        assertEquals(email, a.email);
        assertEquals(Arrays.asList("update true"), got);
        // Binding closes the centre by itself.
        assertNull(IlongSDK.getInstance().userCenterDialog);

        IlongSDK.getInstance().showBindEmail(bind -> got.add("update " + bind));
        s.settle();
        // Closing without binding reports false, after the earlier true.
        IlongSDK.getInstance().userCenterDialog.getDialog().findViewById(R.id.user_center_iv_close).performClick();
        assertEquals(Arrays.asList("update true", "update false"), got);
    }

    @Test
    public void checkBindEmailAnswersFromTheServer() throws Exception {
        AccountServer.Account a = s.login("check");
        List<String> got = new ArrayList<>();
        ILongBindCallBack cb = new ILongBindCallBack() {
            @Override
            public void onSuccess(boolean bind) {
                got.add("onSuccess " + bind);
            }

            @Override
            public void onFailed(String msg) {
                got.add("onFailed " + msg);
            }
        };
        // The server has no e-mail for the account yet, so the answer is false.
        IlongSDK.getInstance().checkBindEmail(cb, true);
        s.waitFor(() -> got.size() == 1);
        // Set only on the server's record, so the next check has to ask the server to see it.
        a.email = CenterSession.unique("c") + "@mail.example";
        IlongSDK.getInstance().checkBindEmail(cb, true);
        s.waitFor(() -> got.size() == 2);
        // A refused session is told to the game too.
        s.server.expireTokens();
        // The second argument is false here, unlike the two calls above; the failure arrives
        // through onFailed with the message text.
        IlongSDK.getInstance().checkBindEmail(cb, false);
        s.waitFor(() -> got.size() == 3);

        assertEquals(Arrays.asList("onSuccess false", "onSuccess true", "onFailed 登录已失效"), got);
    }
}
