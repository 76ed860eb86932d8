package com.beltevik.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared by the SDK's tests: a fresh SDK on a fresh activity against the account server stand-in,
 * the game's login and pay callbacks kept as events, the player's taps and typing, and a main
 * looper run until the server's replies came back.
 */
public class SessionRig {

    public final AccountServer server = AccountServer.start();
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public Activity activity;
    private Map<String, Object> config;
    private Map<String, Object> activation;
    private static int sNames;

    /** A new activity and a new SDK, initialised at once so that late replies to an earlier test find an activity. */
    public SessionRig() throws Exception {
        this(true);
    }

    /** A new activity and a fresh SDK; without init, the test sets what init() reads first and then calls it. */
    public SessionRig(boolean init) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Constant.ServerType = 0;
        Constant.Is_Overseas = false;
        // Another test may have loaded Constant before the server set its address.
        Constant.initUrl();
        Field instance = IlongSDK.class.getDeclaredField("ilongSDK");
        instance.setAccessible(true);
        instance.set(null, null);
        IlongSDK.packInfoModel = null;
        IlongSDK.sdkDict = null;
        IlongSDK.mToken = null;
        IlongSDK.mUserInfo = null;
        IlongSDK.mSafeHomeModel = null;
        IlongSDK.imgToken = null;
        IlongSDK.TYPE_USER = "USER_NORMAL";
        LoginHelper.dialog = null;
        config = new java.util.HashMap<>(server.commonConfig);
        activation = new java.util.HashMap<>(server.activationMethod);
        if (init) {
            init();
        }
    }

    /** Stops the timers the session left running and puts the pack config back. */
    public void close() {
        IlongSDK.getInstance().logoutInner();
        server.clockSkew = 0;
        server.commonConfig.putAll(config);
        server.activationMethod.putAll(activation);
    }

    /** A new account of the store with a name no other test uses. */
    public AccountServer.Account account() {
        return server.register("rig" + System.nanoTime() % 100000000 + (++sNames), "pass1234");
    }

    /** A unique phone number, as the server keeps its accounts for the whole run. */
    public static String newPhone() {
        return "13" + String.valueOf(System.nanoTime() % 1_000_000_000L + 1_000_000_000L).substring(1);
    }

    /** Inits the SDK with the game's three callbacks, each call kept in events. */
    public void init() {
        IlongSDK.getInstance().init(activity, "test-app", new IlongLoginCallBack() {
            @Override
            public void onSuccess(String session) {
                events.add("onSuccess");
            }

            @Override
            public void onFailed(String msg) {
                events.add("onFailed " + msg);
            }

            @Override
            public void onCancel() {
                events.add("onCancel");
            }

            @Override
            public void onLogout(LogoutType type) {
                events.add(logoutEvent(type));
            }

            @Override
            public void onSwitchAccount(String session) {
                events.add("onSwitchAccount " + session);
            }
        }, new ILongPayCallback() {
            @Override
            public void onSuccess(String result) {
                events.add("pay onSuccess " + result);
            }

            @Override
            public void onFailed() {
                events.add("pay onFailed");
            }

            @Override
            public void onCancel() {
                events.add("pay onCancel");
            }

            @Override
            public void onSuccess4Bind(String payType) {
                events.add("pay onSuccess4Bind " + payType);
            }
        }, () -> events.add("onExit"));
    }

    /** What the game's onLogout is kept as in events. */
    protected String logoutEvent(LogoutType type) {
        return "onLogout " + type;
    }

    /** The game calls login() and the chooser shows, with the dictionary loaded. */
    public View openChooser() throws InterruptedException {
        IlongSDK.getInstance().login();
        waitFor(() -> fragment("login_check") != null && IlongSDK.sdkDict != null);
        return fragment("login_check");
    }

    /** The game calls login(); the player opens the account form from the chooser and logs in. */
    public void login(AccountServer.Account account) throws InterruptedException {
        IlongSDK.getInstance().login();
        waitFor(() -> fragment("login_check") != null);
        tap(fragment("login_check"), R.id.tv_login_check_type_1);
        View form = fragment("normal");
        type(form, R.id.ly_login_account_input_account_et, account.name);
        type(form, R.id.ly_login_account_input_pwd_et, account.password);
        tap(form, R.id.ly_login_account_tv);
    }

    /** How many requests the server has had for this path (the server outlives the tests). */
    public int count(String path) {
        return java.util.Collections.frequency(server.requests(), path);
    }

    /** The view of the last dialog fragment shown under this tag, or null. */
    public View fragment(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        return dialog == null || !dialog.isAdded() ? null : dialog.getView();
    }

    /** The player taps an enabled view. */
    public void tap(View root, int id) {
        assertTrue("not enabled", root.findViewById(id).isEnabled());
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Text of a TextView under root. */
    public String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (the SDK's replies arrive there from okhttp's threads) until done. */
    public void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, 10_000);
    }

    public void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; server saw " + server.requests() + ", events " + events,
                    System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
