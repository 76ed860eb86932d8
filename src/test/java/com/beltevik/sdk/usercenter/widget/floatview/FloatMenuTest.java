/*
 * Checks the floating logo that the SDK adds to the activity's content view, and the menu the logo
 * opens. showFloat registers a listener that records Visible and InVisible calls, shows the view,
 * and returns the root whose child 0 is the logo and child 1 the FloatMenuView. tapLogo toggles
 * the menu with a down and an up at one point. One test follows a logged-in user through the
 * account item and the hide item. The other shows that a guest gets the DialogUpdateAccount
 * fragment tagged "normal" in place of the centre.
 */
package com.beltevik.sdk.usercenter.widget.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.DialogUpdateAccount;
import com.beltevik.sdk.i.ILongFloatListener;
import com.beltevik.sdk.usercenter.CenterSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    private CenterSession s;
    /**
     * Listener calls are recorded in order. The listener built in showFloat appends here, and the
     * tests read the list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        s = new CenterSession();
    }

    /** Shows the floating logo as the game does and returns it (the logo is its first child). */
    private ViewGroup showFloat() throws Exception {
        IlongSDK.getInstance().setFloatListener(new ILongFloatListener() {
            @Override
            public void Visible() {
                heard.add("Visible");
            }

            @Override
            public void InVisible() {
                heard.add("InVisible");
            }
        });
        IlongSDK.getInstance().showFloatView();
        s.settle();
        ViewGroup content = s.activity.findViewById(android.R.id.content);
        // The float root is expected to be the last child added to the content view.
        View last = content.getChildAt(content.getChildCount() - 1);
        assertTrue(last instanceof ViewGroup && ((ViewGroup) last).getChildAt(1) instanceof FloatMenuView);
        return (ViewGroup) last;
    }

    private void tapLogo(ViewGroup root) {
        View logo = root.getChildAt(0);
        // The down and the up are at the same point 10 ms apart, so there is no movement that
        // could count as a drag.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void accountItemOpensTheCentreAndHideItemAsksThenHides() throws Exception {
        s.login("float");
        ViewGroup root = showFloat();
        FloatMenuView menu = (FloatMenuView) root.getChildAt(1);
        // The menu starts hidden. The first tap opens it with two items, account and hide.
        assertEquals(View.GONE, menu.getVisibility());
        tapLogo(root);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(2, menu.getChildCount());

        menu.getChildAt(0).performClick();
        s.settle();
        assertNotNull(IlongSDK.getInstance().userCenterDialog);
        // Opening the centre from the account item also closes the menu.
        assertEquals(View.GONE, menu.getVisibility());
        // Opening the centre again with the menu closed leaves it closed.
        IlongSDK.getInstance().userCenterDialog.dismiss();
        IlongSDK.getInstance().showUserCenter();
        s.settle();
        assertEquals(View.GONE, menu.getVisibility());
        IlongSDK.getInstance().userCenterDialog.dismiss();

        tapLogo(root);
        menu.getChildAt(1).performClick();
        s.settle();
        // The hide item asks first: the root stays attached until the confirm dialog is accepted.
        assertNotNull(root.getParent());
        s.confirmDialog();
        assertNull(root.getParent());

        IlongSDK.getInstance().hideFloatView();
        s.settle();
        // Over the whole flow the listener heard exactly one Visible and then one InVisible.
        assertEquals(Arrays.asList("Visible", "InVisible"), heard);
    }

    @Test
    public void aGuestGetsTheUpgradePromptInsteadOfTheCentre() throws Exception {
        s.loginGuest();
        ViewGroup root = showFloat();
        tapLogo(root);
        ((FloatMenuView) root.getChildAt(1)).getChildAt(0).performClick();
        s.settle();
        // A guest's account item opens the upgrade fragment, and no user-centre dialog is created.
        assertTrue(s.activity.getFragmentManager().findFragmentByTag("normal") instanceof DialogUpdateAccount);
        assertNull(IlongSDK.getInstance().userCenterDialog);

        ((DialogUpdateAccount) s.activity.getFragmentManager().findFragmentByTag("normal")).dismiss();
        s.settle();
        // A direct showUserCenter call is diverted the same way for a guest.
        IlongSDK.getInstance().showUserCenter();
        s.settle();
        assertTrue(s.activity.getFragmentManager().findFragmentByTag("normal") instanceof DialogUpdateAccount);
        assertNull(IlongSDK.getInstance().userCenterDialog);
    }
}
