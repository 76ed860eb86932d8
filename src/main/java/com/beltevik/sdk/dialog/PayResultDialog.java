/*
 * Shows the outcome of a payment in a dialog that does not close on an outside touch, and reports
 * the final result to the SDK's pay callback. The constructor inflates the layout and wires the
 * buttons. show() then sets the icon, text and buttons from the result type, so setResultType must
 * be called before show() to have an effect. The type drives what is shown, while pay_state picks
 * the callback fired on close. The close icon, cancel and OK buttons fire that callback, dismiss
 * the dialog and finish the host Activity; retry only dismisses.
 */
package com.beltevik.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.enums.PayResultType;
import com.beltevik.util.LogUtil;

public class PayResultDialog extends Dialog {

    private ImageView payCloseIv;
    private ImageView payStatusImgIv;
    private TextView payStatusTv;
    private TextView cancle_bt;
    private TextView ok_bt;
    private TextView repay_bt;

    private Context context;
    private View mainView;

    /**
     * Picks the callback that closePayDialog fires; it stays at failure unless setPayState changes
     * it, whatever type is displayed.
     */
    private PayResultType pay_state = PayResultType.FAIL_PAY;//支付状态是失败
    private PayResultType type;//支付结果类型

    private boolean isBack = false;

    public String payType;

    public PayResultDialog(Context context, PayResultType type) {
        super(context, R.style.security_dialog);
        this.context = context;
        this.type = type;

        mainView = LayoutInflater.from(context).inflate(R.layout.ilong_dialog_pay_result, null);
        setContentView(mainView);
        setCanceledOnTouchOutside(false);

        initView();
    }

    @SuppressLint("NewApi")
    private void initData() {
        // Any type other than SUCCESS or FAIL_PAY, such as CANEL, leaves the icon, text and button
        // visibility as the layout defines them.
        if (type == PayResultType.SUCCESS) {
            payStatusImgIv.setImageResource(R.mipmap.ly_sdk_pay_success);
            payStatusTv.setText(R.string.payment_success);

            cancle_bt.setVisibility(View.GONE);
            repay_bt.setVisibility(View.GONE);
            ok_bt.setVisibility(View.VISIBLE);
        } else if (type == PayResultType.FAIL_PAY) {
            payStatusImgIv.setImageResource(R.mipmap.ly_sdk_pay_failed);
            payStatusTv.setText(R.string.payment_failed);

            cancle_bt.setVisibility(View.VISIBLE);
            repay_bt.setVisibility(View.VISIBLE);
            ok_bt.setVisibility(View.GONE);
        }
    }

    private void initView() {
        payCloseIv = mainView.findViewById(R.id.dialog_pay_close_iv);
        payStatusImgIv = mainView.findViewById(R.id.dialog_pay_status_img_iv);
        payStatusTv = mainView.findViewById(R.id.dialog_pay_status_tv);

        cancle_bt = mainView.findViewById(R.id.ilong_dialog_base_canel);
        ok_bt = mainView.findViewById(R.id.ilong_dialog_base_ok);
        repay_bt = mainView.findViewById(R.id.ilong_dialog_base_positive);

        payCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("TAG", "payCloseIv click....");
                closePayDialog();
            }
        });
        cancle_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("TAG", "cancle_bt click....");
                closePayDialog();
            }
        });
        ok_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("TAG", "ok_bt click....");
                closePayDialog();
            }
        });
        repay_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.log("TAG", "repay_bt click....");
                // Retry sets the flag so the guarded dismiss goes through, but it fires no
                // callback and leaves the host Activity open.
                isBack = true;
                dismiss();
            }
        });

    }

    /**
     * 关闭支付的弹窗 ：finish掉链接的Activity *
     */
    private void closePayDialog() {
        // If pay_state is none of these three values, no callback fires, yet the dialog still
        // closes.
        if (PayResultType.SUCCESS == pay_state) {
            IlongSDK.getInstance().callbackPay.onSuccess4Bind(payType);
        } else if (PayResultType.FAIL_PAY == pay_state) {
            IlongSDK.getInstance().callbackPay.onFailed();
        } else if (PayResultType.CANEL == pay_state) {
            IlongSDK.getInstance().callbackPay.onCancel();
        }
        // The flag must be set before dismiss or the override ignores the call. Finishing the host
        // afterwards requires the dialog's Context to be an Activity, or the cast fails.
        isBack = true;
        dismiss();
        ((Activity) context).finish();

    }

    @Override
    public void dismiss() {
        // Only closes requested by the buttons get through; a back press or cancel arrives here
        // with isBack false and is ignored. The flag is reset so each close needs a new request.
        if (!isBack) return;
        isBack = false;
        super.dismiss();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = PayResultDialog.this.getWindow();
        // If the window gains focus while the decor view has zero width or height, a new layout
        // pass is requested.
        if (hasFocus && window != null) {
            View rootView = window.getDecorView();
            if (rootView.getHeight() == 0 || rootView.getWidth() == 0) {
                rootView.requestLayout();
            }
        }
    }

    public void setPayState(PayResultType pay_state) {
        this.pay_state = pay_state;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setResultType(PayResultType type) {
        this.type = type;
    }

    @Override
    public void show() {
        // The views are updated here rather than in the constructor, so a type set through
        // setResultType after construction is shown.
        initData();
        super.show();
    }

}
