package com.beltevik.sdk.usercenter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.SessionRig;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.usercenter.adapter.UserCenterAdapter;
import com.beltevik.sdk.usercenter.helper.HttpUtils;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.stub.server.AccountServer;
import com.obrelin.sdk.common.R;

import okhttp3.OkHttpClient;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The shared SessionRig for the user-centre tests: a logged-in player and the centre's pages. */
public class CenterSession extends SessionRig {

    public CenterSession() throws Exception {
        super(false);
    }

    /** The centre's tests keep a logout without its type. */
    @Override
    protected String logoutEvent(LogoutType type) {
        return "onLogout";
    }

    private static int sCount;

    /** A name, phone number or e-mail address that no other test uses. */
    public static String unique(String prefix) {
        return prefix + String.format("%07d%d", System.currentTimeMillis() % 10_000_000L, sCount++ % 10);
    }

    /** Registers an account and logs in with it from the chooser's saved record, as a returning player. */
    public AccountServer.Account login(String name) throws Exception {
        return loginWithSavedRecord(server.register(unique(name), "secret123"));
    }

    /** Logs in with this account, saved on the device by an earlier login. */
    public AccountServer.Account loginWithSavedRecord(AccountServer.Account a) throws Exception {
        LoginDataUtils.saveLoginAccountData(activity, a.name, a.password, "USER_NORMAL");
        init();
        IlongSDK.getInstance().login();
        waitFor(() -> IlongSDK.getInstance().loginCheckDialog != null);
        IlongSDK.getInstance().loginCheckDialog.getView().findViewById(R.id.tv_login_check_type_1).performClick();
        waitFor(() -> events.contains("onSuccess"));
        events.clear();
        return a;
    }

    /** Logs in as a guest from the chooser. */
    public void loginGuest() throws Exception {
        init();
        IlongSDK.getInstance().login();
        waitFor(() -> IlongSDK.getInstance().loginCheckDialog != null);
        IlongSDK.getInstance().loginCheckDialog.getView().findViewById(R.id.iv_login_check_guest).performClick();
        waitFor(() -> events.contains("onSuccess"));
        events.clear();
    }

    /** The user centre on screen, or null. */
    public View center() {
        UserCenterDialog dialog = IlongSDK.getInstance().userCenterDialog;
        return dialog == null || dialog.getDialog() == null ? null : dialog.getDialog().findViewById(R.id.user_center_view);
    }

    /** The view with this id on the page on top of the centre, or null. */
    public <T extends View> T find(int id) {
        View c = center();
        if (c == null) {
            return null;
        }
        android.app.FragmentManager fm = IlongSDK.getInstance().userCenterDialog.getChildFragmentManager();
        for (android.app.Fragment f : fm.getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(id) != null
                    && f.getView().findViewById(id).isShown()) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Lays the list out as a screen would and taps its row at this position. */
    public View row(int listId, int position) {
        RecyclerView rv = find(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the home grid's entry with this id. */
    public void tapHome(int id) throws Exception {
        RecyclerView rv = find(R.id.rv_center_home);
        List<UserCenterModel> data = ((UserCenterAdapter) rv.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == id) {
                row(R.id.rv_center_home, i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    /** Types digits into a six-box MyPasswordView. */
    public void type(View boxes, String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            boxes.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        settle();
    }

    /** Taps the confirm button of the LYBaseDialog on screen. */
    public void confirmDialog() throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.ly_no_title_dialog_confirm_tv).performClick();
        settle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the requests under way come back: until okhttp has no call left and the main looper is idle. */
    public void settle() throws Exception {
        Field field = HttpUtils.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            OkHttpClient client = (OkHttpClient) field.get(null);
            boolean busy = client != null && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0;
            quiet = busy ? 0 : quiet + 1;
        }
    }
}
