/*
 * Manages one shared progress dialog through static methods. A start call builds the dialog on
 * first use and shows it. stopProgressDialog dismisses it and clears the field, so the next start
 * builds a new one with the caller's context. The delayed variant also runs a callback later, and
 * setCloseTime dismisses the dialog after a timeout.
 */
package com.beltevik.sdk.usercenter.widget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.beltevik.sdk.dialog.LyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialogHelper {

    /**
     * While this is non-null, every start call reuses it, even when passed a different context.
     */
    private static LyProgressDialog dialog = null;

    public static LyProgressDialog createDialog(Context context) {
        LyProgressDialog dia = new LyProgressDialog(context);
        if (dia.getWindow() != null)
            dia.getWindow().getAttributes().gravity = Gravity.CENTER;
        dia.setCanceledOnTouchOutside(false);
        return dia;
    }

    public static void startLoadingDelayContinue(Context context, long delayMillis, final Runnable runnable) {
        try {
            if (dialog == null)
                dialog = createDialog(context);
            dialog.show();
            // The Handler binds to the calling thread's looper, and the callback runs after
            // delayMillis without dismissing the dialog; exceptions it throws then are outside
            // this try.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (runnable != null)
                        runnable.run();
                }
            }, delayMillis);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void startProgressDialog(Context context) {
        // A null context returns without showing anything, unlike the delayed variant.
        if (context == null)
            return;
        try {
            if (dialog == null)
                dialog = createDialog(context);
            dialog.show();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void stopProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void setCloseTime(int time) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // This dismisses without clearing the field, so later starts re-show the same
                // instance, and the timer is cancelled after its single run.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                timer.cancel();
            }
        }, time);
    }
}
