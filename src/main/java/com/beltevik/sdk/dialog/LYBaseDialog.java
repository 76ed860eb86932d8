/*
 * Two-button confirm dialog: onCreate inflates a content line with cancel and confirm buttons. It
 * wires cancel to close the dialog, and confirm to close it and then run the stored ILongCallBack.
 * The text setters and setCancelClick only change views built in onCreate. So they must be called
 * after the dialog is shown, or their null checks silently ignore them; setCallBack alone works at
 * any time.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.i.ILongCallBack;

public class LYBaseDialog extends Dialog{


    /**
     * Optional; when null, confirm only closes the dialog.
     */
    private ILongCallBack callBack;

    private TextView ly_no_title_dialog_cancel_tv;
    private TextView ly_no_title_dialog_confirm_tv;
    private TextView ly_no_title_dialog_content_tv;

    public LYBaseDialog(Context context) {
        super(context, R.style.CustomDialogLy);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_commen_no_title_dialog);

        ly_no_title_dialog_content_tv = findViewById(R.id.ly_no_title_dialog_content_tv);

        ly_no_title_dialog_cancel_tv = findViewById(R.id.ly_no_title_dialog_cancel_tv);
        ly_no_title_dialog_cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        ly_no_title_dialog_confirm_tv = findViewById(R.id.ly_no_title_dialog_confirm_tv);
        ly_no_title_dialog_confirm_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using cancel() rather than dismiss() means any cancel listener set on the dialog
                // also fires when confirm is pressed.
                cancel();
                callBack();
            }
        });
    }

    /**
     * set the content
     * @param msg 新透传字符串信息
     */
    public void setShowContent(String msg){
        if(ly_no_title_dialog_content_tv != null && !TextUtils.isEmpty(msg)) {
            ly_no_title_dialog_content_tv.setText(msg);
        }
    }

    /**
     * set cancel button text
     * @param text 取消按钮要显示的文本
     */
    public void setCancelText(String text){
        if(ly_no_title_dialog_cancel_tv == null){
            return;
        }
        // A null or empty label falls back to the built-in cancel string, e.g. setCancelText("")
        // shows R.string.text_cancel.
        ly_no_title_dialog_cancel_tv.setText(TextUtils.isEmpty(text)?getContext().getString(R.string.text_cancel):text);
    }

    /**
     * set confirm button text.
     * @param text 确定按钮要显示的文本
     */
    public void setConfirmText(String text){
        if(ly_no_title_dialog_confirm_tv == null){
            return;
        }
        // Same fallback, here to R.string.text_confirm.
        ly_no_title_dialog_confirm_tv.setText(TextUtils.isEmpty(text)?getContext().getString(R.string.text_confirm):text);
    }

    public void setCallBack(ILongCallBack callBack) {
        this.callBack = callBack;
    }

    private void callBack(){
        if(callBack != null){
            callBack.onCall();
        }
    }

    /**
     * set cancel click listener
     * @param listener 新透传的监听器
     */
    public void setCancelClick(View.OnClickListener listener){
        if(ly_no_title_dialog_cancel_tv == null){
            return;
        }
        // Replaces the listener set in onCreate, so the cancel button no longer closes the dialog
        // unless the new listener does so; passing null leaves the button with no action.
        ly_no_title_dialog_cancel_tv.setOnClickListener(listener);
    }
}
