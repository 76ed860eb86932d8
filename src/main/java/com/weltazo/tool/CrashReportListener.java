/*
 * Receives the text of a crash report from CrashHandler on the thread that crashed.
 */
package com.weltazo.tool;

/**
 * 崩溃报告回调：crashReport 为异常信息加堆栈
 */
public interface CrashReportListener {
    void onCrashReport(String crashReport);
}
