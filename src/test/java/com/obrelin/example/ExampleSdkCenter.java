/*
 * Drives the SDK's user centre the way a player would, after ExampleSdk.run has left a guest
 * logged in. run first asks for the centre as a guest and dismisses the DialogFragment tagged
 * "normal" that appears instead. It then logs out, registers a fresh account on AccountServer with
 * money, a verified identity and two orders, and logs that account in through the account page.
 * Once IlongSDK.mToken and mUserInfo match that account, it goes through bindEmail, userCenter and
 * floatMenu, then switches account from the centre. The helpers read the static activity and
 * server fields that run sets at its start. Each tap is followed by idling until okhttp and the
 * main looper are quiet, so the next lookup by id sees the page the reply produced.
 */
package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.i.ILongBindCallBack;
import com.beltevik.sdk.i.ILongFloatListener;
import com.beltevik.sdk.usercenter.UserCenterDialog;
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
import java.util.function.BooleanSupplier;

/**
 * The game's calls of the user centre, e-mail binding and floating menu, after
 * ExampleSdk.run has logged in a guest: the guest's upgrade prompt, then a login with an account,
 * showBindEmail/checkBindEmail, showUserCenter and the player's taps through its pages (account
 * info, notice, devices, security centre, balance with the pay password, orders), the floating
 * menu, and the switch of account. Each callback and each page is printed.
 */
public class ExampleSdkCenter {

    private static final String TAG = "[ExampleSdkCenter] ";
    /**
     * Set at the start of run and read by the helpers for fragments, views and system services; it
     * stays null until run is called.
     */
    private static Activity activity;
    /**
     * Used to seed the player's account and orders, and to read the last verification code sent to
     * an address so the pages can be filled in.
     */
    private static AccountServer server;

    public static void run(Activity game) {
        activity = game;
        server = AccountServer.start();

        say("a guest asks for the user centre");
        IlongSDK.getInstance().showUserCenter();
        idle();
        // A guest gets a prompt under the tag "normal" rather than the centre; the print shows the
        // prompt's class and whether userCenterDialog was created anyway.
        DialogFragment prompt = (DialogFragment) activity.getFragmentManager().findFragmentByTag("normal");
        say("shown instead: " + (prompt == null ? null : prompt.getClass().getSimpleName()) + ", centre " + IlongSDK.getInstance().userCenterDialog);
        if (prompt != null) {
            // The prompt is dismissed so the account login page found later under the same tag is
            // not this prompt.
            prompt.dismiss();
        }

        say("the guest logs out; a player with an account logs in (account login page)");
        IlongSDK.getInstance().logout();
        // The name ends in the clock's last five digits, e.g. 1234567 % 100000 = 34567 gives
        // player34567, so repeated runs against one server seldom reuse a name.
        AccountServer.Account player = server.register("player" + System.currentTimeMillis() % 100000, "secret123");
        // Money, verification, real name and two orders are set before login so the balance, info
        // and orders pages have content to show.
        player.money = 12800;
        player.verified = true;
        player.realname = "李小龙";
        player.idcard = "11010519491231002X";
        server.addOrder(player, "example-app", "月卡", 3000, 2);
        server.addOrder(player, "example-app", "钻石x60", 600, 1);
        IlongSDK.getInstance().setMineModuleConfig(true).login();
        idleUntil(() -> IlongSDK.getInstance().loginCheckDialog != null);
        View account = IlongSDK.getInstance().loginCheckDialog.getView().findViewById(R.id.iv_login_check_account);
        say("the player picks the account login (entry shown: " + (account.getVisibility() == View.VISIBLE) + ")");
        // If the chooser hides its account entry, showLogin(0) opens the account page directly
        // instead.
        if (account.getVisibility() == View.VISIBLE) {
            account.performClick();
        } else {
            IlongSDK.getInstance().showLogin(0);
        }
        idle();
        // The cast and getView throw if no DialogFragment tagged "normal" is showing at this
        // point.
        View login = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("normal")).getView();
        ((TextView) login.findViewById(R.id.ly_login_account_input_account_et)).setText(player.name);
        ((TextView) login.findViewById(R.id.ly_login_account_input_pwd_et)).setText("secret123");
        login.findViewById(R.id.ly_login_account_tv).performClick();
        // Comparing the uid as well as the token ensures the wait ends on this player's login and
        // not on another user's SDK state.
        idleUntil(() -> IlongSDK.mToken != null && IlongSDK.mUserInfo != null && player.uid.equals(IlongSDK.mUserInfo.getUid()));
        // idleUntil gives up after 10 s without throwing, so the token is checked again before any
        // step that needs a logged-in account.
        if (IlongSDK.mToken == null) {
            say("login failed, the centre's calls are skipped");
            return;
        }

        bindEmail(player);
        userCenter(player);
        floatMenu();

        say("the player switches account from the centre");
        IlongSDK.getInstance().showUserCenter();
        idle();
        // The grid entry 4010 asks for confirmation first; confirm taps the confirm button of the
        // latest dialog.
        tapHome(4010);
        confirm();
        say("token after the switch: " + IlongSDK.mToken);
    }

    private static void bindEmail(AccountServer.Account player) {
        ILongBindCallBack check = new ILongBindCallBack() {
            @Override
            public void onSuccess(boolean bind) {
                say("checkBindEmail onSuccess " + bind);
            }

            @Override
            public void onFailed(String msg) {
                say("checkBindEmail onFailed " + msg);
            }
        };
        IlongSDK.getInstance().checkBindEmail(check, true);
        idle();
        say("the game asks to bind an e-mail; the player closes the page");
        IlongSDK.getInstance().showBindEmail(bind -> say("bind e-mail update(" + bind + ")"));
        idle();
        // The bind page lives in userCenterDialog's dialog, so it is closed with that dialog's
        // close button.
        centreDialog().findViewById(R.id.user_center_iv_close).performClick();
        say("the game asks again; the player binds one");
        IlongSDK.getInstance().showBindEmail(bind -> say("bind e-mail update(" + bind + ")"));
        idle();
        // typeIt is true because this page has an address field; the address must be typed before
        // the code is sent.
        codeStep(player.uid + "@mail.example", true);
        IlongSDK.getInstance().checkBindEmail(check, true);
        idle();
    }

    private static void userCenter(AccountServer.Account player) {
        say("the game opens the user centre");
        IlongSDK.getInstance().showUserCenter();
        idle();
        // The header text is taken from row 0 of the home list, above the grid entries printed
        // next.
        say("title " + title() + ", header " + text(row(R.id.rv_center_home, 0), R.id.ly_center_info_tv));
        for (UserCenterModel m : homeData()) {
            say("  grid " + m.getId() + " " + m.getName() + (m.getInfo() == null ? "" : " " + m.getInfo()));
        }

        tapHome(4002);
        printRows(R.id.lg_center_user_info, R.id.ly_user_info_item_name_tv, R.id.ly_user_info_item_info_tv);
        // Row 1 of the info list is tapped as the UID row; the clipboard and latest toast then
        // show what the tap produced.
        row(R.id.lg_center_user_info, 1).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        say("UID tapped, clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText() + ", toast " + ShadowToast.getTextOfLatestToast());
        back();
        // The notice entry does not always appear, and tapHome does nothing on a missing id, so
        // the grid is searched first to keep title() and find() off a page that never opened.
        boolean notice = false;
        for (UserCenterModel m : homeData()) {
            notice |= m.getId() == 4030;
        }
        if (notice) {
            tapHome(4030);
            say(title() + ": " + ((TextView) find(R.id.ly_center_notice_tv)).getText());
            back();
        } else {
            say("no notice entry: the pack config read at init does not force the real name");
        }
        tapHome(4040);
        // Row 0 of the device list is read; the tag view's visibility shows whether that row is
        // marked as this device.
        View device = row(R.id.rv_center_device, 0);
        say(title() + ": " + text(device, R.id.tv_user_device_name) + " this device: "
                + (device.findViewById(R.id.tv_user_device_tag).getVisibility() == View.VISIBLE));
        back();

        say("security centre");
        tapHome(4007);
        printRows(R.id.rv_center_home, R.id.center_item_name, R.id.center_item_info);
        // The security rows are tapped by position: 0 is the phone page, 1 e-mail, 2 the login
        // password and 3 the service contacts, which is the order the steps below rely on.
        row(R.id.rv_center_home, 0).performClick();
        idle();
        // The number is "139" plus the clock's last eight digits, zero-padded: a clock ending
        // 00012345 gives 13900012345, always eleven digits.
        codeStep("139" + String.format("%08d", System.currentTimeMillis() % 100000000L), true);
        say("phone bound: " + player.phone);
        row(R.id.rv_center_home, 1).performClick();
        idle();
        say(title() + ": the code goes to the bound address first");
        // The code first goes to the already bound address, so nothing is typed; the new address
        // is then typed and confirmed in a second step.
        codeStep(player.email, false);
        codeStep("new" + player.uid + "@mail.example", true);
        say("e-mail now " + player.email);
        row(R.id.rv_center_home, 2).performClick();
        idle();
        ((TextView) find(R.id.center_modify_pass_et)).setText("secret123");
        ((TextView) find(R.id.center_modify_pass_confirm_et)).setText("secret456");
        find(R.id.tv_center_modify_confirm).performClick();
        idle();
        // The result is read straight from the server's account object rather than from the page.
        say("login password changed: " + "secret456".equals(player.password) + ", toast " + ShadowToast.getTextOfLatestToast());
        row(R.id.rv_center_home, 3).performClick();
        // The service row opens a plain Dialog, so it is fetched from ShadowDialog and dismissed
        // before going back.
        Dialog service = ShadowDialog.getLatestDialog();
        say("service contacts: " + ((TextView) service.findViewById(R.id.tv_service_content_tel)).getText());
        service.dismiss();
        back();

        say("balance");
        tapHome(4003);
        say(title() + ": " + ((TextView) find(R.id.center_money_tv)).getText());
        // With no pay password yet, row 0 takes the same six digits twice to set one.
        row(R.id.center_mymoney_recycleview, 0).performClick();
        idle();
        type("246810");
        type("246810");
        say("pay password set: " + player.payPassword + ", toast " + ShadowToast.getTextOfLatestToast());
        // Now that a password exists, row 0 asks for the old one, then the new one twice.
        row(R.id.center_mymoney_recycleview, 0).performClick();
        idle();
        type("246810");
        type("135790");
        type("135790");
        say("pay password changed: " + player.payPassword + ", toast " + ShadowToast.getTextOfLatestToast());
        // Row 1 resets by phone: the code the server sent to player.phone goes into the same digit
        // boxes, then the new password twice.
        row(R.id.center_mymoney_recycleview, 1).performClick();
        idle();
        say(title() + ": code sent to " + ((TextView) find(R.id.tv_modify_mobile)).getText());
        type(server.lastCode(player.phone));
        type("112233");
        type("112233");
        say("pay password reset: " + player.payPassword + ", back on " + title());
        back();

        say("orders");
        tapHome(4005);
        printRows(R.id.rv_center_home, R.id.center_item_order_game_tool, R.id.center_item_order_status);
        row(R.id.rv_center_home, 0).performClick();
        idle();
        say(title() + ": " + ((TextView) find(R.id.tv_productName)).getText() + " " + ((TextView) find(R.id.tv_spendNumb)).getText()
                + " " + ((TextView) find(R.id.tv_orderStatus)).getText());
        printRows(R.id.rv_center_home, R.id.center_item_name, R.id.center_item_info);
        // The detail page sits one level below the order list, so back is pressed twice to reach
        // the home grid.
        back();
        back();
        say("the back key on the home page closes the centre");
        // Only an ACTION_UP back key is sent to the dialog; the print after idling shows whether
        // userCenterDialog was cleared.
        centreDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        say("centre open: " + (IlongSDK.getInstance().userCenterDialog != null));
    }

    private static void floatMenu() {
        say("the game shows the floating menu");
        IlongSDK.getInstance().setFloatListener(new ILongFloatListener() {
            @Override
            public void Visible() {
                say("float Visible()");
            }

            @Override
            public void InVisible() {
                say("float InVisible()");
            }
        });
        IlongSDK.getInstance().showFloatView();
        idle();
        // The float view is taken as the last child of the content view, with the logo at child 0
        // and the menu at child 1; tapLogo and the item taps depend on this layout.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ViewGroup menu = (ViewGroup) root.getChildAt(1);
        tapLogo(root);
        say("logo tapped, items: " + menu.getChildCount() + ", menu open " + (menu.getVisibility() == View.VISIBLE));
        // Menu item 0 opens the centre; its close button is tapped before the logo is tapped
        // again.
        menu.getChildAt(0).performClick();
        idle();
        say("account item: centre open " + (IlongSDK.getInstance().userCenterDialog != null) + ", menu open " + (menu.getVisibility() == View.VISIBLE));
        centreDialog().findViewById(R.id.user_center_iv_close).performClick();
        tapLogo(root);
        menu.getChildAt(1).performClick();
        idle();
        say("hide item asks first; the player confirms");
        confirm();
        // The root's parent becomes null once the confirmed hide has removed it from the content
        // view.
        say("logo on screen: " + (root.getParent() != null));
        IlongSDK.getInstance().hideFloatView();
        idle();
    }

    /* ------------------------------------------------------------------ the player's hands */

    private static Dialog centreDialog() {
        // Returns null when no centre is open; title, back and the close taps then throw a
        // NullPointerException.
        UserCenterDialog d = IlongSDK.getInstance().userCenterDialog;
        return d == null ? null : d.getDialog();
    }

    private static String title() {
        return ((TextView) centreDialog().findViewById(R.id.tv_center_home_title)).getText().toString();
    }

    /** The view with this id on the centre's page on top. */
    private static View find(int id) {
        // Returns the id's view from the first visible child fragment of the centre that holds it,
        // in the manager's order, or null when none does, so the caller's cast or click then
        // fails.
        for (Fragment f : IlongSDK.getInstance().userCenterDialog.getChildFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    private static View row(int listId, int position) {
        RecyclerView rv = (RecyclerView) find(listId);
        // The list is measured and laid out by hand at 1080 × 5000 px so holders exist for rows
        // further down; a position still without a holder makes the lookup return null and throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    private static List<UserCenterModel> homeData() {
        // Reads the model list straight from the home grid's adapter, in display order, so a list
        // index matches a row position.
        return ((com.beltevik.sdk.usercenter.adapter.UserCenterAdapter) ((RecyclerView) find(R.id.rv_center_home)).getAdapter()).getData();
    }

    /**
     * Taps the first grid row whose model id matches, then idles and prints the new title; with no
     * match nothing is clicked or printed.
     */
    private static void tapHome(int id) {
        List<UserCenterModel> data = homeData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == id) {
                row(R.id.rv_center_home, i).performClick();
                idle();
                say("-> " + title());
                return;
            }
        }
    }

    private static void printRows(int listId, int nameId, int infoId) {
        RecyclerView rv = (RecyclerView) find(listId);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // row lays the list out again for each index, so rows past the first screen are bound
            // as well.
            View r = row(listId, i);
            say("  " + text(r, nameId) + ": " + text(r, infoId));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void back() {
        centreDialog().findViewById(R.id.iv_center_home_back).performClick();
        idle();
    }

    /** Fills the phone or e-mail page: the address when it is open, then send, the code and confirm. */
    private static void codeStep(String to, boolean typeIt) {
        if (typeIt) {
            ((TextView) find(R.id.center_phone_number_et)).setText(to);
        }
        find(R.id.center_phone_code_send_btn).performClick();
        idle();
        ((TextView) find(R.id.center_phone_code_et)).setText(server.lastCode(to));
        find(R.id.center_phone_sure_btn).performClick();
        idle();
        say("toast " + ShadowToast.getTextOfLatestToast());
    }

    private static void type(String digits) {
        View boxes = find(R.id.passwordView);
        for (char c : digits.toCharArray()) {
            // Each digit becomes its key code by offset from KEYCODE_0, e.g. '7' gives KEYCODE_0 +
            // 7; the string must hold only digits.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            // The key goes straight to the password view's onKeyDown rather than through the
            // window.
            boxes.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        idle();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_no_title_dialog_confirm_tv).performClick();
        idle();
    }

    private static void tapLogo(ViewGroup root) {
        View logo = root.getChildAt(0);
        // A down and an up at (5, 5), 10 ms apart with no move in between, make the logo see a
        // tap.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void say(String line) {
        System.out.println(TAG + line);
    }

    /** Lets the replies under way come back: until okhttp has no call left and the main looper is idle. */
    private static void idle() {
        // Finishes after three pauses in a row in which okhttp had no running or queued calls, or
        // after 10 s; requiring three quiet pauses lets a reply that starts another call be
        // caught.
        long end = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            pause();
            try {
                // The client is read by reflection from HttpUtils' private static field
                // okHttpClient; a null client counts as quiet.
                Field field = HttpUtils.class.getDeclaredField("okHttpClient");
                field.setAccessible(true);
                OkHttpClient client = (OkHttpClient) field.get(null);
                boolean busy = client != null && client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0;
                quiet = busy ? 0 : quiet + 1;
            } catch (ReflectiveOperationException e) {
                // A renamed or missing field stops the example at once instead of leaving the idle
                // blind.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * After the condition holds, or after 10 s, idle() still runs so calls that are under way can
     * finish.
     */
    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            pause();
        }
        idle();
    }

    private static void pause() {
        try {
            // Real time passes first so okhttp's threads can post their replies; then the looper
            // runs whatever is due in the next 100 ms of its clock.
            Thread.sleep(30);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the looper is still idled afterwards.
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
