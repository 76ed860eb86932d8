/*
 * Shows the customer service phone and QQ contact texts in a dialog and lets the user copy the
 * digits of either one with a long press. The views are bound in onCreate, so the texts are set
 * when the dialog is first created; the close icon cancels the dialog.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.util.BaseUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceContentDialog extends Dialog {

    public ServiceContentDialog(Context context) {
        super(context, R.style.CustomDialogLy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_dialog_service_content);
        initView();
    }

    /**
     * Removes every character that is not a digit, so "Tel: 400-123 456" becomes "400123456".
     * Empty or null input returns an empty string.
     */
    private String getTextNumber(String text){
        if(TextUtils.isEmpty(text)) return "";
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(text);
        return m.replaceAll("").trim();
    }

    private void initView() {
        findViewById(R.id.user_center_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        final TextView tv_service_content_tel = findViewById(R.id.tv_service_content_tel);
        tv_service_content_tel.setText(SdkTextProvider.getServicePhoneText());
        tv_service_content_tel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the digits are copied, not the label text around them, and the toast
                // confirms the copy.
                BaseUtil.doCopyText(v.getContext(), getTextNumber(tv_service_content_tel.getText().toString().trim()));
                ToastUtils.showShort(v.getContext().getString(R.string.text_tips_copy));
                // Returning false leaves the long click unconsumed, so the view's own long-click
                // handling can still run after the copy.
                return false;
            }
        });

        final TextView tv_service_content_qq = findViewById(R.id.tv_service_content_qq);
        tv_service_content_qq.setText(SdkTextProvider.getServiceQqText());
        tv_service_content_qq.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BaseUtil.doCopyText(v.getContext(), getTextNumber(tv_service_content_qq.getText().toString().trim()));
                ToastUtils.showShort(v.getContext().getString(R.string.text_tips_copy));
                return false;
            }
        });
    }

}
