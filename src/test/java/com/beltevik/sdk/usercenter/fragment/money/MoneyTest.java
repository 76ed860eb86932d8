/*
 * Drives the user centre's balance page through a CenterSession and checks the pay-password flows
 * against the account registered in setUp. Each test logs in with a saved record, opens the
 * centre, taps home entry 4003 to reach the balance list, types six-digit entries into the
 * password boxes, and reads back the tip text, the toasts and the account's payPassword. The
 * assertions read fields of a after the page acts, so they rely on a being the record the server
 * changes.
 */
package com.beltevik.sdk.usercenter.fragment.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.usercenter.CenterSession;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

    private CenterSession s;
    private AccountServer.Account a;

    @Before
    public void setUp() throws Exception {
        s = new CenterSession();
        // A unique name keeps this account from clashing with any other account registered on the
        // same session's server.
        a = s.server.register(CenterSession.unique("money"), "secret123");
        a.phone = CenterSession.unique("137");
        // The value 1999 is shown by the balance view as 19.99, as the first test asserts.
        a.money = 1999;
    }

    /** Logs in, opens the centre's balance and taps its first row (set or change). */
    private void openBalance(int row) throws Exception {
        s.loginWithSavedRecord(a);
        IlongSDK.getInstance().setMineModuleConfig(true).showUserCenter();
        s.settle();
        s.tapHome(4003);
        // Row 0 is set-or-change. Row 1, the forgotten-password entry, exists only once a pay
        // password is set, as the item counts in the first test show.
        s.row(R.id.center_mymoney_recycleview, row).performClick();
        s.settle();
    }

    /**
     * The page swaps this prompt as the entry moves between the old, new and confirm steps, so the
     * tests use it to tell which step is showing.
     */
    private String tip() {
        return s.<TextView>find(R.id.tv_modify_old_tip).getText().toString();
    }

    @Test
    public void setPayPasswordTwiceMustMatch() throws Exception {
        s.loginWithSavedRecord(a);
        IlongSDK.getInstance().setMineModuleConfig(true).showUserCenter();
        s.settle();
        s.tapHome(4003);
        assertEquals("19.99", s.<TextView>find(R.id.center_money_tv).getText().toString());
        // No pay password yet: set it, and nothing is forgotten.
        assertEquals(1, s.<androidx.recyclerview.widget.RecyclerView>find(R.id.center_mymoney_recycleview).getAdapter().getItemCount());
        s.row(R.id.center_mymoney_recycleview, 0).performClick();
        s.settle();

        View boxes = s.find(R.id.passwordView);
        // Six digits fill the boxes and the page moves on by itself to ask for the code again. No
        // submit button is pressed.
        s.type(boxes, "111111");
        assertEquals(s.activity.getString(R.string.center_money_pass_modify_confirm), tip());
        s.type(boxes, "222222");
        // A second entry that differs is refused with a toast, and nothing is stored, so
        // payPassword is still null.
        assertEquals(s.activity.getString(R.string.center_money_pass_modify_not_same), s.toast());
        assertNull(a.payPassword);
        // Six delete key presses clear the six digits still in the boxes before the retry.
        for (int i = 0; i < 6; i++) {
            boxes.onKeyDown(android.view.KeyEvent.KEYCODE_DEL, null);
        }
        // Typing the first code again completes a matching pair, and the page stores it.
        s.type(boxes, "111111");

        assertEquals("111111", a.payPassword);
        assertEquals("设置成功", s.toast());
        // Back on the balance page, which now offers to change or forget the password.
        assertEquals(2, s.<androidx.recyclerview.widget.RecyclerView>find(R.id.center_mymoney_recycleview).getAdapter().getItemCount());
    }

    @Test
    public void changePayPasswordChecksTheOldOneFirst() throws Exception {
        a.payPassword = "111111";
        openBalance(0);
        View boxes = s.find(R.id.passwordView);
        // A wrong old code leaves the prompt on the old-password step.
        s.type(boxes, "999999");
        assertEquals(s.activity.getString(R.string.center_money_pass_modify_old), tip());
        s.type(boxes, "111111");
        assertEquals(s.activity.getString(R.string.center_money_pass_modify_new), tip());
        // A new code equal to the old one is refused with a toast.
        s.type(boxes, "111111");
        assertEquals(s.activity.getString(R.string.pwd_set_different_required), s.toast());
        for (int i = 0; i < 6; i++) {
            boxes.onKeyDown(android.view.KeyEvent.KEYCODE_DEL, null);
        }
        // The new code and its confirmation match, so the change is saved and a success toast
        // follows.
        s.type(boxes, "333333");
        s.type(boxes, "333333");

        assertEquals("333333", a.payPassword);
        assertEquals(s.activity.getString(R.string.center_tip_modify_suc), s.toast());
    }

    @Test
    public void forgottenPayPasswordBySmsThenBackToBalance() throws Exception {
        a.payPassword = "111111";
        // Row 1 is offered only because a pay password is set on the line above.
        openBalance(1);
        assertEquals(a.phone, s.<TextView>find(R.id.tv_modify_mobile).getText().toString());
        // The first entry is the code the server last sent to a.phone. The next two are the new
        // password and its confirmation.
        s.type(s.find(R.id.passwordView), s.server.lastCode(a.phone));
        s.type(s.find(R.id.passwordView), "555555");
        s.type(s.find(R.id.passwordView), "555555");

        assertEquals("555555", a.payPassword);
        // The code page is gone too: the balance page is on top.
        assertEquals(s.activity.getString(R.string.center_item_money),
                ((TextView) IlongSDK.getInstance().userCenterDialog.getDialog().findViewById(R.id.tv_center_home_title)).getText().toString());
    }
}
