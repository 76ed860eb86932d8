/*
 * Drives the SDK's registration screens end to end in Robolectric against the account server: a
 * phone sign-up that goes through a code step and a password step to a login, and an overseas
 * e-mail sign-up gated by an image code. Each test builds a SessionRig, opens the chooser, taps
 * its register link and works the fragment the rig finds under the "register" or "register_email"
 * tag. Codes are never guessed: the test reads the code the server recorded for a phone, an
 * address or an image token through lastCode. The two page helpers leave the page at the step
 * where each test starts.
 */
package com.beltevik.sdk.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.SessionRig;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Built anew by whichever page helper a test calls; the tests then read its server, events and
     * activity.
     */
    private SessionRig sdk;

    @After
    public void tearDown() {
        // Constant.Is_Overseas is static and emailPage sets it, so it is put back after every test
        // rather than carried into the next one.
        Constant.Is_Overseas = false;
    }

    /** From the chooser to the phone page, the number typed and the code sent. */
    private View phonePage(String phone) throws Exception {
        sdk = new SessionRig();
        sdk.openChooser();
        sdk.tap(sdk.fragment("login_check"), R.id.tv_login_check_register);
        View page = sdk.fragment("register");
        sdk.type(page, R.id.et_sdk_register_account, phone);
        sdk.tap(page, R.id.tv_sdk_register_verify_code);
        // Sending the code disables the button while its countdown runs, so a disabled button
        // shows the tap has been handled.
        sdk.waitFor(() -> !page.findViewById(R.id.tv_sdk_register_verify_code).isEnabled());
        return page;
    }

    @Test
    public void registerByPhoneSetsThePasswordAndLogsIn() throws Exception {
        String phone = SessionRig.newPhone();
        View page = phonePage(phone);
        // The button now shows the countdown, whose text ends in "s".
        assertTrue(((TextView) page.findViewById(R.id.tv_sdk_register_verify_code)).getText().toString().endsWith("s"));

        // The code comes from the server's record for this number, so the test types exactly what
        // was sent.
        sdk.type(page, R.id.et_sdk_register_code, sdk.server.lastCode(phone));
        ((CheckBox) page.findViewById(R.id.cb_sdk_register_agreement)).setChecked(true);
        sdk.tap(page, R.id.tv_sdk_register);
        // A correct code moves the same page on to the password step, whose field exists only
        // after the server answers.
        sdk.waitFor(() -> page.findViewById(R.id.ly_sdk_set_pwd_et) != null);
        sdk.type(page, R.id.ly_sdk_set_pwd_et, "secret77");
        sdk.tap(page, R.id.ly_sdk_set_pwd_tv);
        sdk.waitFor(() -> sdk.events.contains("onSuccess"));

        // The server's stored password and the SDK's logged-in name both show that the
        // registration took effect.
        assertEquals("secret77", sdk.server.find(phone).password);
        assertEquals(phone, IlongSDK.mUserInfo.getName());
    }

    @Test
    public void phoneRegistrationRefusesUntickedAgreementWrongCodeAndTakenNumber() throws Exception {
        String phone = SessionRig.newPhone();
        View page = phonePage(phone);
        // Picks a code that surely differs from the real one: if the server sent 000000 the test
        // types 111111, otherwise 000000.
        sdk.type(page, R.id.et_sdk_register_code, "000000".equals(sdk.server.lastCode(phone)) ? "111111" : "000000");
        // With the agreement still unticked, the register button stays disabled whatever the code.
        assertFalse(page.findViewById(R.id.tv_sdk_register).isEnabled());

        ((CheckBox) page.findViewById(R.id.cb_sdk_register_agreement)).setChecked(true);
        sdk.tap(page, R.id.tv_sdk_register);
        // The wrong code is refused only once the token request has reached the server, so the
        // test waits for that request before looking for the toast.
        sdk.waitFor(() -> sdk.server.requests().contains("/v2/oauth/token"));
        sdk.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves no password step and creates no account for the number.
        assertNull(page.findViewById(R.id.ly_sdk_set_pwd_et));
        assertNull(sdk.server.find(phone));

        // A number that has an account gets no code.
        sdk.server.register("taken" + phone, "secret77").phone = phone;
        // The code already sent for this number; if the second request sent a new one, lastCode
        // would change.
        String sent = sdk.server.lastCode(phone);
        // The countdown ends after a minute and lets the player ask again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Counting requests first makes the wait below end only once the new send-code request has
        // reached the server.
        int before = sdk.server.requests().size();
        sdk.tap(page, R.id.tv_sdk_register_verify_code);
        sdk.waitFor(() -> sdk.server.requests().size() > before);
        // An unchanged last code shows that the server sent nothing to a number that now belongs
        // to the account registered above.
        assertEquals(sent, sdk.server.lastCode(phone));
    }

    /** Overseas, the register link of the chooser leads to the e-mail page. */
    private View emailPage(String email) throws Exception {
        // The flag is set between construction and init(), so it is already in place when the SDK
        // initialises.
        sdk = new SessionRig(false);
        Constant.Is_Overseas = true;
        sdk.init();
        sdk.openChooser();
        sdk.tap(sdk.fragment("login_check"), R.id.tv_login_check_register);
        View page = sdk.fragment("register_email");
        // The image code is shown once the SDK holds an image token and the server has recorded
        // its answer under that token; the test types that answer back.
        sdk.waitFor(() -> IlongSDK.imgToken != null && sdk.server.lastCode(IlongSDK.imgToken) != null);
        assertNotNull(((ImageView) page.findViewById(R.id.iv_register_email_imageCode)).getDrawable());
        sdk.type(page, R.id.et_register_email, email);
        sdk.type(page, R.id.et_register_email_code, sdk.server.lastCode(IlongSDK.imgToken));
        ((CheckBox) page.findViewById(R.id.cb_sdk_register_email_agreement)).setChecked(true);
        return page;
    }

    @Test
    public void registerByEmailThenLogsInAsTheNewAccount() throws Exception {
        // The local part borrows SessionRig.newPhone(), giving an address of the form
        // u<number>@mail.example.
        String email = "u" + SessionRig.newPhone() + "@mail.example";
        View page = emailPage(email);
        sdk.tap(page, R.id.tv_register_email);
        // Passing the image check moves the page to the step that takes the e-mailed code and the
        // password.
        sdk.waitFor(() -> page.findViewById(R.id.et_register_email_password) != null);
        // The e-mailed code is read from the server under the address itself.
        sdk.type(page, R.id.et_register_email_password_code, sdk.server.lastCode(email));
        sdk.type(page, R.id.et_register_email_password, "secret77");
        sdk.tap(page, R.id.tv_register_email_password);
        sdk.waitFor(() -> sdk.events.contains("onSuccess"));

        AccountServer.Account account = sdk.server.find(email);
        assertEquals("secret77", account.password);
        // The logged-in uid must be the uid of the account the server has just created.
        assertEquals(account.uid, IlongSDK.mUserInfo.getUid());
    }

    @Test
    public void emailRegistrationRefusesATakenAddress() throws Exception {
        String email = "u" + SessionRig.newPhone() + "@mail.example";
        // The address is registered on the server before the rig exists, with its email field set
        // so that the server knows it as taken.
        AccountServer.start().register(email, "secret77").email = email;
        View page = emailPage(email);
        // Kept to tell when the refusal has replaced the image token.
        String token = IlongSDK.imgToken;
        sdk.tap(page, R.id.tv_register_email);
        // The refusal brings a new image; the page stays.
        sdk.waitFor(() -> !token.equals(IlongSDK.imgToken));
        // The server sent no code to the address, and the page still shows the address field
        // without the password step.
        assertNull(sdk.server.lastCode(email));
        assertNotNull(page.findViewById(R.id.et_register_email));
        assertNull(page.findViewById(R.id.et_register_email_password));
    }
}
