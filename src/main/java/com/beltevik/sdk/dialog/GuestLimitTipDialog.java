/*
 * Plain dialog showing a guest-limit message with a close icon and an upgrade button, and it
 * leaves both actions to listeners that the caller supplies. Views are looked up only in onCreate,
 * which runs when the dialog is first shown. So the setters take effect only after show(); before
 * that, their null checks make them do nothing.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelin.sdk.common.R;

/**
 * 游客限制提示框
 */
public class GuestLimitTipDialog extends Dialog {

    private ImageView iv_guest_limit_close;

    private TextView tv_guest_limit_upgrade;

    private TextView tv_guest_limit_content;

    public GuestLimitTipDialog(Context context) {
        super(context, R.style.security_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilong_guest_limit_tip_dialog);
        // Neither clickable view gets a listener here; until setCloseClick or setUpgradeClick is
        // called, tapping them does nothing.
        iv_guest_limit_close = findViewById(R.id.iv_guest_limit_close);
        tv_guest_limit_upgrade = findViewById(R.id.tv_guest_limit_upgrade);
        tv_guest_limit_content = findViewById(R.id.tv_guest_limit_content);
    }

    /**
     * set dialog close listener
     * @param listener 新透传的监听器
     */
    public void setCloseClick(View.OnClickListener listener){
        if(iv_guest_limit_close != null) {
            iv_guest_limit_close.setOnClickListener(listener);
        }
    }

    /**
     * set upgrade listener
     * @param listener 新透传的监听器
     */
    public void setUpgradeClick(View.OnClickListener listener){
        if(tv_guest_limit_upgrade != null) {
            tv_guest_limit_upgrade.setOnClickListener(listener);
        }
    }

    /**
     * set dialog content
     * @param content 新透传的字符串
     */
    public void setContent(String content){
        // A null or empty message is skipped, so the layout's default text stays.
        if(tv_guest_limit_content == null || TextUtils.isEmpty(content)){
            return;
        }
        tv_guest_limit_content.setText(content);
    }
}
