/*
 * Text span that opens its URL through an ACTION_VIEW intent when tapped.
 */
package com.beltevik.sdk.support;

import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文本中的链接：点击后用浏览器打开
 */
public class LinkSpan extends ClickableSpan {

    private final String url;

    public LinkSpan(String url) {
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The view's context may not be an Activity, and starting an activity from another context
        // needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            widget.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
