/*
 * Installs itself as the process-wide handler for uncaught exceptions. On a crash it forwards the
 * report to the Unity side, then lets the previously installed handler run. init must be called
 * with a context; it saves the earlier default handler and replaces it with this one. The report
 * is a text with the message and stack frames, sent to the onReceivedError method of the LyGame
 * object.
 */
package com.game.unity.tool;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Single instance shared by every init call.
     */
    private static CrashHandler INSTANCE;

    private Context mContext;
    /**
     * Handler that was the default before this one was installed; it is chained to after each
     * report.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private String SAVE_LOCAL_FILE_NAME = "erroLog.cr";
    private String DATA_ACCOUNT_ID;

    private CrashHandler() {
    }

    /**
     * Only the first call creates and installs the handler; later calls return the same instance
     * and ignore their context.
     */
    public static CrashHandler init(Context context) {
        Log.e("sendData","init calling....");

        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
            INSTANCE.initCrash(context);
        }
        return INSTANCE;
    }

    public void initCrash(Context context) {
        Log.e("sendData","initCrash calling....");
        mContext = context;
        // Saved before the replacement on the next line, so uncaughtException can still hand the
        // crash to the platform's earlier handler.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setDATA_ACCOUNT_ID(String DATA_ACCOUNT_ID) {
        this.DATA_ACCOUNT_ID = DATA_ACCOUNT_ID;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("sendData","uncaughtException calling....");
        if (ex == null) {
            Log.e(TAG, "异常捕获到数据为空，无法处理");
        } else {
            // With no earlier handler saved, nothing is sent to Unity and the method simply
            // returns.
            if (mDefaultHandler != null) {
                ex.printStackTrace();
                StackTraceElement[] elements = ex.getStackTrace();

                StringBuilder builder = new StringBuilder();
                // The report is the message followed by one stack frame per line. UnitySendMessage only
                // queues it for the engine's loop, so the previous handler, which ends the process,
                // runs only after the loop has had time to deliver it.
                builder.append(ex.getMessage() + "\n");
                for (int i = 0; i < elements.length; i++) {
                    StackTraceElement element = elements[i];
                    builder.append(element + "\n");
                }
                UnityPlayer.UnitySendMessage("LyGame", "onReceivedError", builder.toString());
                try {
                    // An interrupt only shortens the wait; it is ignored, and chaining still
                    // happens.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }

                // Passing the exception on keeps the platform's normal crash handling after the
                // report has been queued.
                mDefaultHandler.uncaughtException(thread, ex);

            }

        }

    }
}
