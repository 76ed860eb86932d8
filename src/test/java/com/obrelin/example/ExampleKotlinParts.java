/*
 * Shows the permission dialog built from a PermissionParam, prints its title and row count, and
 * taps agree. It then starts a traceroute to the loopback address and spins the main looper until
 * the listener reports an end or 20 s pass. The dialog is driven synchronously, while the trace
 * answers asynchronously through callbacks.
 */
package com.obrelin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obrelin.permission.core.PermissionCallBack;
import com.obrelin.permission.ex.PermissionKey;
import com.obrelin.permission.framework_permission.R;
import com.obrelin.permission.model.PermissionParam;
import com.obrelin.permission.ui.PermissionManager;
import com.obrelin.pingFramwork.TraceRouteCore;
import com.obrelin.pingFramwork.TraceRouteListener;

/**
 * The Kotlin parts as a Unity script calls them: the permission explanation dialog, then a
 * traceroute to this machine. ExampleActivity calls run(activity) once it is resumed (as a Unity
 * script runs after the player activity is up); every callback is printed.
 */
public final class ExampleKotlinParts {

    private ExampleKotlinParts() {
    }

    public static void run(Activity activity) {
        // Two permissions and one agreement; the printed row count shows how many rows the dialog
        // builds from them.
        PermissionParam param = new PermissionParam.Builder()
                .setTitle("游戏需要以下权限")
                .addPermission(PermissionKey.PERMISSION_STORAGE, "存储", "保存游戏资源")
                .addPermission(PermissionKey.PERMISSION_PHONE, "电话", "识别设备")
                .addAgreement("用户协议", "user_agreement")
                .build();
        PermissionManager.Companion.show(activity, param, new PermissionCallBack() {
            @Override
            public void succeed() {
                System.out.println("permission dialog: succeed()");
            }

            @Override
            public void fail() {
                System.out.println("permission dialog: fail()");
            }

            @Override
            public void agreementClick(String agreementTag) {
                System.out.println("permission dialog: agreementClick(" + agreementTag + ")");
            }
        });
        // show commits a fragment transaction that runs later; executing pending ones makes the
        // DialogFragment and its dialog exist before they are looked up.
        activity.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("")).getDialog();
        ListView list = dialog.findViewById(R.id.listView);
        System.out.println("permission dialog shown: " + ((TextView) dialog.findViewById(R.id.title)).getText()
                + ", " + list.getAdapter().getCount() + " rows");
        // the player taps 同意
        dialog.findViewById(R.id.agree).performClick();

        // A one-element array lets the anonymous listener flag the end; error and finished both
        // set it, updates do not.
        final boolean[] done = {false};
        TraceRouteCore.Companion.getInstance().setRouterListener(new TraceRouteListener() {
            @Override
            public void OnNetTraceError(int errCode, String errMsg) {
                System.out.println("trace error: " + errCode + " " + errMsg);
                done[0] = true;
            }

            @Override
            public void OnNetTraceUpdated(String traceInfo) {
                System.out.println("trace hop: " + traceInfo);
            }

            @Override
            public void OnNetTraceFinished(String traceInfo) {
                System.out.println("trace finished: " + traceInfo);
                done[0] = true;
            }
        });
        // Targets this machine; the other three arguments are passed as null.
        TraceRouteCore.Companion.getInstance().startRouter(activity, "127.0.0.1", null, null, null);
        // the callbacks come on the UI thread: run its looper until the trace ends
        long end = System.currentTimeMillis() + 20000;
        // Stops as soon as done is set; on timeout or interrupt it just returns, with nothing
        // printed.
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
