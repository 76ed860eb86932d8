/*
 * Reports a request's outcome with a caller-supplied tag and either text or an exception.
 */
package com.weltazo.inf;

/**
 * 网络请求回调，在主线程调用
 */
public interface NetListener {
    void onSuccess(Object tag, String msg);

    void onFailure(Object tag, Exception e);
}
