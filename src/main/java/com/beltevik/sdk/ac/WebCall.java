package com.beltevik.sdk.ac;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * 网页里的文件选择（input type=file）交给宿主对话框处理。
 */
public interface WebCall {

    // Android 5.0 以下
    void fileChose(ValueCallback<Uri> uploadMsg);

    // Android 5.0 及以上
    void fileChose5(ValueCallback<Uri[]> uploadMsg);
}
