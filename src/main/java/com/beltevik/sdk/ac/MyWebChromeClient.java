/*
 * Routes every file chooser request from the web page to the WebCall: the three older
 * openFileChooser overloads go to fileChose with a single Uri callback, and onShowFileChooser goes
 * to fileChose5 with a Uri array callback.
 */
package com.beltevik.sdk.ac;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that hands the page's file chooser to a WebCall.
 */
public class MyWebChromeClient extends WebChromeClient {

    private final WebCall webCall;

    public MyWebChromeClient(WebCall webCall) {
        this.webCall = webCall;
    }

    // Android 3.0 以下（WebView 按名字调用，不是 WebChromeClient 的公开方法）
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        webCall.fileChose(uploadMsg);
    }

    // Android 3.0 - 4.0
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        webCall.fileChose(uploadMsg);
    }

    // Android 4.1 - 4.4
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        webCall.fileChose(uploadMsg);
    }

    // Android 5.0 及以上
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        webCall.fileChose5(filePathCallback);
        // Returning true tells WebView that the callback will be answered, so the WebCall must
        // eventually call onReceiveValue, with null when nothing is chosen.
        return true;
    }
}
