/*
 * Tests the dialog that turns a guest into a full account, and the cases where the SDK refuses to
 * show it. Each test gets a fresh PaySession. The callback passed to showUpdateAccount writes its
 * results into the same events list that holds the SDK's login and logout callbacks, so one list
 * shows the whole order. The upgrade runs in two steps on the dialog under the "normal" tag: first
 * the account (overseas, with an image code), then the sent code and a password. tearDown calls
 * close to put the static mode flags back.
 */
package com.beltevik.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.DialogUpdateAccount;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.i.ILongUpdateAccountCallback;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.pay.PaySession;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UpdateAccountTest {

    private PaySession s;
    /**
     * Outcomes go into the session's events as "update onSuccess" or "update onFailed <code>", so
     * code 3 becomes "update onFailed 3".
     */
    private final ILongUpdateAccountCallback callback = new ILongUpdateAccountCallback() {
        @Override
        public void onSuccess() {
            s.events.add("update onSuccess");
        }

        @Override
        public void onFailed(int code) {
            s.events.add("update onFailed " + code);
        }
    };

    @Before
    public void setUp() throws Exception {
        // A fresh session for each test; it is not initialised until a test calls init or
        // loginAsGuest.
        s = new PaySession();
    }

    @After
    public void tearDown() {
        s.close();
    }

    @Test
    public void aGuestUpgradesByPhoneAndIsLoggedInAgainAsThatAccount() throws Exception {
        s.loginAsGuest();
        IlongSDK.getInstance().showUpdateAccount(callback);
        View view = s.shown("normal").getView();
        type(view, R.id.ilong_reg_usernme, "13800138000");
        view.findViewById(R.id.ly_upgrade_next_tv).performClick();
        // The finish button exists only on the second step, which the tap opens once the server
        // answers.
        s.waitFor(() -> view.findViewById(R.id.ilong_onkey_regist_finished) != null);
        // The code sent to the phone is read back from the account server.
        type(view, R.id.v_edittext, s.server.lastCode("13800138000"));
        type(view, R.id.ilong_reg_pwd, "secret12");
        view.findViewById(R.id.ilong_onkey_regist_finished).performClick();
        s.waitFor(() -> s.events.contains("onSuccess"));

        // The guest is logged out and then logged in as the upgraded account, and the list holds
        // exactly these two entries.
        assertEquals(Arrays.asList("onLogout DEFAULT", "onSuccess"), s.events);
        assertEquals("USER_NORMAL", IlongSDK.TYPE_USER);
        assertEquals("13800138000", IlongSDK.mUserInfo.getPhone());
        assertEquals("secret12", s.server.find("13800138000").password);
        // The first saved login entry now holds the new account's name and password.
        UserPhoneInfo saved = LoginDataUtils.getLoginData(s.activity).get(0);
        assertEquals("13800138000", saved.getUsername());
        assertEquals("secret12", saved.getPassword());
        // No longer a guest.
        s.events.clear();
        IlongSDK.getInstance().showUpdateAccount(callback);
        // After the upgrade the account is no longer a guest, so showUpdateAccount fails at once
        // with code 1.
        assertEquals(Collections.singletonList("update onFailed 1"), s.events);
    }

    @Test
    public void overseasTheGuestTipOffersTheUpgradeByEmail() throws Exception {
        // Overseas mode with guest login allowed; the login then shows the oversea_guest_tip
        // dialog, whose upgrade link is tapped next.
        IlongSDK.getInstance().setIsOverSeas(true).setOverSeasGuestEnable(true);
        s.loginAsGuest();
        s.tap("oversea_guest_tip", R.id.tv_oversea_guest_upgrade);
        View view = s.shown("normal").getView();
        s.waitFor(() -> IlongSDK.imgToken != null);
        type(view, R.id.ilong_reg_usernme, "player@mail.example");
        // Overseas, the first step also needs the image code, whose answer the server keeps under
        // the image token.
        type(view, R.id.ilong_et_imageCode, s.server.lastCode(IlongSDK.imgToken));
        view.findViewById(R.id.ly_upgrade_next_tv).performClick();
        s.waitFor(() -> view.findViewById(R.id.ilong_onkey_regist_finished) != null);
        type(view, R.id.v_edittext, s.server.lastCode("player@mail.example"));
        type(view, R.id.ilong_reg_pwd, "secret12");
        view.findViewById(R.id.ilong_onkey_regist_finished).performClick();
        s.waitFor(() -> s.events.contains("onSuccess"));

        assertEquals(Arrays.asList("onLogout DEFAULT", "onSuccess"), s.events);
        // The upgraded account is an e-mail account, and it is saved first in the login data.
        assertEquals("player@mail.example", IlongSDK.mUserInfo.getEmail());
        assertEquals("USER_NORMAL", IlongSDK.TYPE_USER);
        assertEquals("player@mail.example", LoginDataUtils.getLoginData(s.activity).get(0).getUsername());
    }

    @Test
    public void withoutLoginItFailsWithThreeAndGivingUpWithTwo() throws Exception {
        s.init();
        // Without a login the callback fails at once with code 3.
        IlongSDK.getInstance().showUpdateAccount(callback);
        assertEquals(Collections.singletonList("update onFailed 3"), s.events);

        s.login();
        IlongSDK.getInstance().showUpdateAccount(callback);
        ((DialogUpdateAccount) s.shown("normal")).onBack();
        // Backing out of the dialog asks for confirmation; its cancel button gives up the upgrade
        // with code 2 and removes the dialog.
        TextView giveUp = ShadowDialog.getLatestDialog().findViewById(R.id.ly_no_title_dialog_cancel_tv);
        giveUp.performClick();
        assertEquals(Collections.singletonList("update onFailed 2"), s.events);
        assertNull(s.shown("normal"));
    }

    @Test
    public void theUserCentreOfAGuestOpensTheUpgradeOrTheHaveAccountTip() throws Exception {
        s.loginAsGuest();
        IlongSDK.getInstance().showUserCenter();
        // For a guest the user centre opens the upgrade dialog; its close icon dismisses it before
        // the second case.
        assertTrue(s.shown("normal") instanceof DialogUpdateAccount);
        s.tap("normal", R.id.iv_account_upgrade_close);

        // The server says this guest already has an account: the tip shows the id and logs out.
        IlongSDK.mUserInfo.setIsUpgrade(1);
        IlongSDK.getInstance().showUserCenter();
        // With the upgrade flag set, the user centre shows the have-account tip instead.
        assertTrue(s.shown("normal") instanceof GuestHaveAccountTipDialog);
        View tip = s.shown("normal").getView();
        // The tip shows the user's id.
        assertEquals(IlongSDK.mUserInfo.getId(),
                ((TextView) tip.findViewById(R.id.lyGuestHaveAccountTip_idTv)).getText().toString());
        // Its login button logs out: the only event is the logout, the dialog is gone and the
        // token is cleared.
        s.tap("normal", R.id.lyGuestHaveAccountTip_loginTv);
        assertEquals(Collections.singletonList("onLogout DEFAULT"), s.events);
        assertNull(s.shown("normal"));
        assertNull(IlongSDK.mToken);
    }

    /**
     * Sets the text directly, with no key events or focus changes.
     */
    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }
}
