/*
 * Exercises the user centre's security page through a CenterSession logged in with a freshly
 * registered account: phone and e-mail binding, changing or first setting the login password, and
 * the service contacts. openSecurity opens the centre and taps home entry 4007. Rows are then
 * picked by fixed indexes, and codeStep fills the shared phone and e-mail form with the code the
 * server last sent. Outcomes are checked on the server's account record, on IlongSDK.mUserInfo, on
 * the row summaries and on the toasts.
 */
package com.beltevik.sdk.usercenter.fragment.safeSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.usercenter.CenterSession;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * These are positions on the security list, so they must follow the order in which the page
     * builds its rows.
     */
    private static final int PHONE = 0, MAIL = 1, PASSWORD = 2, SERVICE = 3;

    private CenterSession s;
    private AccountServer.Account a;

    @Before
    public void setUp() throws Exception {
        s = new CenterSession();
        a = s.server.register(CenterSession.unique("safe"), "secret123");
    }

    private void openSecurity() throws Exception {
        s.loginWithSavedRecord(a);
        IlongSDK.getInstance().showUserCenter();
        s.settle();
        s.tapHome(4007);
    }

    private String rowInfo(int row) {
        // Returns the summary text of a row, for example the masked phone number after binding.
        return s.text(s.row(R.id.rv_center_home, row), R.id.center_item_info);
    }

    private void tapRow(int row) throws Exception {
        s.row(R.id.rv_center_home, row).performClick();
        s.settle();
    }

    /** Fills the phone/e-mail page: the address when the field is open, then send, code and confirm. */
    private void codeStep(String to, boolean typeIt) throws Exception {
        // When a number is already bound the field is disabled, so typeIt is false and the code is
        // requested for the bound value.
        if (typeIt) {
            s.<TextView>find(R.id.center_phone_number_et).setText(to);
        }
        s.find(R.id.center_phone_code_send_btn).performClick();
        s.settle();
        // lastCode(to) reads the code the server issued on the send just before. The settle after
        // the send comes first so that code exists.
        s.<TextView>find(R.id.center_phone_code_et).setText(s.server.lastCode(to));
        s.find(R.id.center_phone_sure_btn).performClick();
        s.settle();
    }

    @Test
    public void bindPhoneThenChangeIt() throws Exception {
        openSecurity();
        // When nothing is bound, the row shows the bind prompt instead of a number.
        assertEquals(s.activity.getString(R.string.ly_sdk_bind_phone_tips_text), rowInfo(PHONE));
        tapRow(PHONE);
        String first = CenterSession.unique("139");
        codeStep(first, true);
        assertEquals(first, a.phone);
        assertEquals(first, IlongSDK.mUserInfo.getPhone());
        // The middle digits are masked. An eleven-digit number such as 13912345678 gives 139 +
        // **** + substring(7) = 5678, so the row shows 139****5678.
        assertEquals(first.substring(0, 3) + "****" + first.substring(7), rowInfo(PHONE));

        // Bound: the field is locked, the code goes to the bound number, then a new one is bound.
        tapRow(PHONE);
        assertTrue(!s.find(R.id.center_phone_number_et).isEnabled());
        // The first pass verifies the bound number and shows a tip toast. Only the second pass,
        // with a new number typed, rebinds the phone.
        codeStep(first, false);
        assertEquals(s.activity.getString(R.string.center_safe_setting_phone_tip), s.toast());
        String second = CenterSession.unique("136");
        codeStep(second, true);
        assertEquals(second, a.phone);
        assertEquals(SdkTextProvider.getContactBindSuccessText(), s.toast());
    }

    @Test
    public void bindEmailRefusesAnAddressTakenThenBinds() throws Exception {
        // A second account holding the address makes that address taken on the server.
        AccountServer.Account other = s.server.register(CenterSession.unique("other"), "secret123");
        other.email = CenterSession.unique("t") + "@mail.example";
        openSecurity();
        tapRow(MAIL);
        s.<TextView>find(R.id.center_phone_number_et).setText(other.email);
        // The send is refused before any code is issued, so only the toast is checked. The form
        // stays open for another address.
        s.find(R.id.center_phone_code_send_btn).performClick();
        s.settle();
        assertEquals(SdkTextProvider.getEmailDuplicateText(), s.toast());

        String mine = CenterSession.unique("f") + "@mail.example";
        codeStep(mine, true);
        assertEquals(mine, a.email);
        // Only the suffix is asserted. The row's exact rendering of the local part is not checked.
        assertTrue(rowInfo(MAIL).endsWith("@mail.example"));
    }

    @Test
    public void changeLoginPasswordChecksTheOldOneAndUpdatesTheSavedAccount() throws Exception {
        openSecurity();
        tapRow(PASSWORD);
        // A wrong old password with a new one must leave the server's password at secret123.
        s.<TextView>find(R.id.center_modify_pass_et).setText("wrong123");
        s.<TextView>find(R.id.center_modify_pass_confirm_et).setText("newpass456");
        s.find(R.id.tv_center_modify_confirm).performClick();
        s.settle();
        assertEquals("secret123", a.password);

        // The confirm button takes one tap a second (of the wall clock or of the looper's).
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        s.<TextView>find(R.id.center_modify_pass_et).setText("secret123");
        s.find(R.id.tv_center_modify_confirm).performClick();
        s.settle();
        // The saved login list is written after the reply arrives, so the test polls until the
        // first saved record carries the new password.
        s.waitFor(() -> "newpass456".equals(LoginDataUtils.getLoginData(s.activity).get(0).getPassword()));
        assertEquals("newpass456", a.password);

        // The service contacts.
        tapRow(SERVICE);
        // The service row opens a dialog rather than a page, so the latest dialog is inspected.
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        assertTrue(service.findViewById(R.id.tv_service_content_tel) != null);
    }

    @Test
    public void setLoginPasswordWhenTheAccountHasNone() throws Exception {
        openSecurity();
        // The password is cleared after openSecurity and before the row is tapped. The page then
        // shows only the new-password field.
        a.password = null;
        tapRow(PASSWORD);
        // No old password to give: only the new one is asked for.
        assertNull(s.find(R.id.center_modify_pass_et));
        s.<TextView>find(R.id.center_modify_pass_confirm_et).setText("first789");
        s.find(R.id.tv_center_modify_confirm).performClick();
        s.settle();
        assertEquals("first789", a.password);
    }
}
