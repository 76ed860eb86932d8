/*
 * Checks the in-app web dialog that the links of the phone register page's agreement line open
 * under the fragment tag "normal". openLink builds a SessionRig, reaches the register page and
 * clicks span 0 or 1 of the agreement text. The tests then inspect the dialog's title, the WebView
 * through its Robolectric shadow, its WebViewClient and WebChromeClient, and the object exposed to
 * page scripts as "bind". back sends a back key to the dialog, and onBridgeThread calls a bridge
 * method from another thread and then drains the main looper, the way a page call arrives.
 * openLinkAgain reuses the rig once a test has closed the dialog.
 */
package com.beltevik.sdk.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltevik.sdk.SessionRig;
import com.beltevik.sdk.dialog.LYBaseDialog;
import com.beltevik.sdk.support.SdkTextProvider;
import com.obrelin.sdk.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class WebDialogTest {

    private SessionRig sdk;

    /** The player taps link number i of the agreement line of the phone register page. */
    private View openLink(int i) throws Exception {
        sdk = new SessionRig();
        sdk.openChooser();
        sdk.tap(sdk.fragment("login_check"), R.id.tv_login_check_register);
        TextView agreement = sdk.fragment("register").findViewById(R.id.tv_sdk_register_agreement);
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // The agreement line must hold exactly two links: index 0 opens the user agreement and
        // index 1 the privacy policy.
        assertEquals(2, links.length);
        links[i].onClick(agreement);
        // Idling the main looper lets the fragment transaction started by the click take effect
        // before the dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return sdk.fragment("normal");
    }

    private void back(View page) {
        // The dialog fragment is fetched by the same "normal" tag, and the key goes to its Dialog,
        // where back presses are handled.
        WebDialog dialog = (WebDialog) sdk.activity.getFragmentManager().findFragmentByTag("normal");
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void agreementLinkOpensThePageWithItsTitleAndBackWalksTheHistory() throws Exception {
        View page = openLink(0);
        assertEquals("《用户协议》", ((TextView) page.findViewById(R.id.tv_sdk_web_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_sdk_agreement);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(SdkTextProvider.getUserAgreementUrl(), shadow.getLastLoadedUrl());
        // Script must be on for the page to reach the bridge methods checked further down.
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A link inside the page opens in the dialog, and back returns to the first page.
        shadow.pushEntryToHistory(SdkTextProvider.getUserAgreementUrl());
        // A second page; the client must return true, taking the URL itself and loading it in this
        // WebView rather than leaving it to the system.
        String next = "https://www.sdk-vendor.example/Index/Rules.html";
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadow.getLastLoadedUrl());
        // Recording both pages in the shadow's history makes canGoBack true, so the first back
        // steps back in the page instead of closing the dialog.
        shadow.pushEntryToHistory(next);
        back(page);
        // One back press made exactly one goBack call and left the dialog open.
        assertEquals(1, shadow.getGoBackInvocations());
        assertNotNull(sdk.fragment("normal"));
        // With no page behind the first, the second back closes the dialog and the register page
        // is on top again.
        back(page);
        assertNull(sdk.fragment("normal"));
        assertNotNull(sdk.fragment("register"));
    }

    @Test
    public void privacyLinkOpensThePrivacyPage() throws Exception {
        View page = openLink(1);
        assertEquals("《隐私政策》", ((TextView) page.findViewById(R.id.tv_sdk_web_title)).getText().toString());
        assertEquals(SdkTextProvider.getPrivacyUrl(),
                shadowOf((WebView) page.findViewById(R.id.web_sdk_agreement)).getLastLoadedUrl());
    }

    @Test
    public void bridgeAsksBeforeTheDownloadAndItsOtherMethodsClose() throws Exception {
        View page = openLink(0);
        // The bridge is looked up by the name it was registered under.
        Object bind = shadowOf((WebView) page.findViewById(R.id.web_sdk_agreement)).getJavascriptInterface("bind");
        // Each of the three methods must carry @JavascriptInterface, since the WebView exposes
        // only annotated methods to page scripts.
        for (String name : new String[]{"WebTitleBackKeyPressed", "doFinish", "showDownGameDialog"}) {
            for (Method m : bind.getClass().getMethods()) {
                if (m.getName().equals(name)) {
                    assertNotNull(name, m.getAnnotation(JavascriptInterface.class));
                }
            }
        }
        // A download link first raises the SDK's confirm dialog; no activity starts until its
        // confirm button is tapped, which then starts an ACTION_VIEW intent for the same URL.
        onBridgeThread(bind, "showDownGameDialog", "http://dl.example/game.apk");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof LYBaseDialog);
        assertNull(shadowOf(sdk.activity).getNextStartedActivity());
        ask.findViewById(R.id.ly_no_title_dialog_confirm_tv).performClick();
        Intent view = shadowOf(sdk.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://dl.example/game.apk", view.getDataString());

        // doFinish closes the dialog.
        onBridgeThread(bind, "doFinish");
        assertNull(sdk.fragment("normal"));

        // The dialog is gone, so the link is opened again and the new dialog's bridge fetched, to
        // check that the back call closes it too.
        page = openLinkAgain();
        bind = shadowOf((WebView) page.findViewById(R.id.web_sdk_agreement)).getJavascriptInterface("bind");
        onBridgeThread(bind, "WebTitleBackKeyPressed");
        assertNull(sdk.fragment("normal"));
    }

    @Test
    public void pageConfirmIsAnsweredByTheDialogAlone() throws Exception {
        WebView web = openLink(0).findViewById(R.id.web_sdk_agreement);
        boolean[] answered = {false};
        // The receiver lambda runs when the result is confirmed or cancelled and flips the flag
        // the test watches.
        JsResult result = new JsResult(r -> answered[0] = true);
        // true: the WebView shows no dialog of its own and waits for this one.
        assertTrue(shadowOf(web).getWebChromeClient().onJsConfirm(web, "", "离开本页？", result));
        // The page's question is shown in an AlertDialog, and the result stays open until a button
        // is tapped.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(answered[0]);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work the button posts to the main thread run before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answered[0]);
    }

    /** The page calls the bridge: the WebView runs the call on a thread of its own. */
    private static void onBridgeThread(Object bind, String name, String... args) throws Exception {
        // The parameter types are all String, one per argument: one URL gives getMethod(name,
        // String.class), and no arguments give the no-parameter method.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bind.getClass().getMethod(name, types);
        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bind, (Object[]) args));
        // The call runs on a thread of its own named JavaBridge, because page calls do not arrive
        // on the main thread.
        new Thread(call, "JavaBridge").start();
        // get() waits for the call to end and rethrows any failure it raised, wrapped in an
        // ExecutionException.
        call.get();
        // Whatever the bridge method posted to the main thread runs here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The same click as in openLink, made on the rig and register page that are already set up.
     */
    private View openLinkAgain() {
        TextView agreement = sdk.fragment("register").findViewById(R.id.tv_sdk_register_agreement);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        shadowOf(Looper.getMainLooper()).idle();
        return sdk.fragment("normal");
    }
}
