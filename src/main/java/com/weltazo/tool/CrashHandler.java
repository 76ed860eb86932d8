/*
 * Turns an uncaught throwable into a text report for a listener and then passes the throwable on
 * to the handler that was installed before. getInstance installs one process-wide instance as the
 * default handler on its first call only. Later calls only replace the listener and context that
 * the shared instance reads when a crash occurs.
 */
package com.weltazo.tool;

import android.content.Context;

/**
 * 未捕获异常处理：把异常信息和堆栈交给 CrashReportListener，再交还给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler INSTANCE;

    private Context mContext;
    private CrashReportListener mListener;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * 第一次调用时安装处理器，之后的调用只更换 context 和 listener
     */
    public static synchronized CrashHandler getInstance(Context context, CrashReportListener listener) {
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler();
            // The previous default is captured before this instance replaces it. Because this
            // happens only on the first call, mDefaultHandler never points back to this instance,
            // which would otherwise make it delegate to itself.
            INSTANCE.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        }
        // These assignments run on every call, so the listener passed most recently is the one
        // that receives reports.
        INSTANCE.mContext = context;
        INSTANCE.mListener = listener;
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex == null) {
            Logd.e("CrashHandler", "异常捕获到数据为空，无法处理");
        } else if (mListener != null) {
            StringBuilder builder = new StringBuilder();
            // The report is the throwable's toString followed by one line per stack frame. Only
            // this throwable's own frames are added; causes are not walked.
            builder.append(ex).append("\n");
            for (StackTraceElement element : ex.getStackTrace()) {
                builder.append(element).append("\n");
            }
            try {
                mListener.onCrashReport(builder.toString());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // This runs in every branch, including a null throwable or no listener, whenever a
        // previous handler existed.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
