/*
 * Shows a dialog where the user types an activation code and submits it to the account whitelist
 * endpoint; touching outside the dialog does not close it. The caller fills the title and notice
 * with setNameAndNotice and registers an OnActivationStatusListener. The confirm button reads and
 * trims the input, rejects an empty code with a toast, and otherwise posts username, app id and
 * code as JSON over HTTPS. A response with errno 200 calls onComplete, closes the dialog and
 * toasts the response data; cancel calls onCancel and closes it. onContentChanged sizes the window
 * from the host activity's display and orientation.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.modle.ActivationMethod;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.LinkSpan;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 激活码对话框。
 */
public class ActivationDialog extends Dialog {
    private Context context;
    private View contentView;
    private TextView titleTv;
    private TextView noticeTv;
    private EditText inputEt;
    /**
     * Set by setNameAndNotice and sent as the username field; it stays null if that method is
     * never called or gets a null detail.
     */
    private String userName;
    private OnActivationStatusListener onStatusListener;
    /**
     * Trimmed input text, captured on each confirm click just before the request is built.
     */
    private String activationCode;

    public interface OnActivationStatusListener {
        public void onComplete();
        public void onCancel();
    }

    /**
     * Inflates the layout and binds the buttons before setContentView, so the views are ready for
     * setNameAndNotice right after construction.
     */
    public ActivationDialog(Context context) {
        super(context, R.style.security_dialog);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        int content_view = R.layout.dialog_activation_code;
        contentView = LayoutInflater.from(context).inflate(content_view, null);
        initView();
        this.setContentView(contentView);
    }

    /**
     * Builds the body from userName, the SDK app id and activationCode, so setNameAndNotice and
     * the confirm click must come first; the outcome arrives on the handler callbacks.
     */
    private void httpActivationCode() {
        Map<String,String> map = new HashMap<String,String>();
        map.put("username", userName);
        map.put("appId", IlongSDK.getInstance().getAppId());
        map.put("activationCode", activationCode);
        String bindurl = Constant.httpsHost + "/account/whitelist";

        HttpUtil.newHttpsIntance(context).httpsPostJSON(context, bindurl, map, new SdkJsonReqHandler(map) {

            @Override
            public void ReqYes(Object mapJson, String fullResponse) {
                RespModel model = JsonParser.parseJson(fullResponse,
                        RespModel.class);
                // A null model goes to the auth-failure toast in the else branch.
                if(model!=null) {
                     // Only errno 200 counts as success; the listener is told before the dialog
                     // closes, and the toast shows the response's data text.
                     if (model.getErrno() == 200) {
                        onStatusListener.onComplete();
                        ActivationDialog.this.dismiss();
                        ToastUtils.showToast(ActivationDialog.this.context, model.getData());
                    }
                }else{
                    SdkTextProvider.showOauthFailedToast();
                }
            }

            @Override
            public void ReqNo(Object mapJson, NetException netException) {
                // A network-level failure shows the connection-failure toast and leaves the dialog
                // open for another try.
                SdkTextProvider.showInternetFailedToast();
            }
        });
    }

    private void initView() {
        titleTv = contentView.findViewById(R.id.activation_title_tv);
        noticeTv = contentView.findViewById(R.id.activation_notice_tv);
        inputEt = contentView.findViewById(R.id.activation_code_input_et);
        contentView.findViewById(R.id.activation_code_cancel_tv).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                onStatusListener.onCancel();
                dismiss();
            }
        });
        contentView.findViewById(R.id.activation_code_sure_tv).setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // Trimming makes whitespace-only input count as empty, so it is rejected without
                // any request.
                activationCode = inputEt.getText().toString().trim();
                if(TextUtils.isEmpty(activationCode)) {
                    ToastUtils.showToastRes(context, R.string.text_input_code);
                    return;
                }
                httpActivationCode();
            }
        });
    }

    /**
     * Runs when setContentView installs the layout. Width is two thirds of the display in
     * landscape and the full width in portrait; the division happens first, so a 1000-pixel
     * landscape width gives 1000/3 = 333, times 2 = 666. Any other orientation value leaves the
     * width as it was.
     */
    @Override
    public void onContentChanged() {
        // 重新设置dialog宽度
        super.onContentChanged();
        Display d = IlongSDK.getActivity().getWindowManager().getDefaultDisplay();
        // Returns before touching attributes when no window is attached.
        if (null == this.getWindow()) return;
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes();
        int orientation = IlongSDK.getActivity().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            p.width = (int) (d.getWidth() / 3) * 2;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            p.width = (int) (d.getWidth());
        }
        this.getWindow().setAttributes(p);
        this.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * A null detail leaves everything unchanged, including userName; an empty message stops right
     * after the title is set.
     */
    public void setNameAndNotice(String userName, ActivationMethod detail) {
        if(detail==null){
            return;
        }

        this.userName = userName;
        titleTv.setText(detail.getTitle());
        String msg = detail.getMsg();
        String keyValue = "***";
        if(TextUtils.isEmpty(msg))
            return;

        // Every "***" placeholder in the message is replaced with the user name.
        if(msg.contains(keyValue)){
            msg = msg.replace(keyValue, userName);
        }
        // The message is split on "&". With three or more parts, the first is shown followed by
        // the localized code label, and the third becomes that label's link target; for "Get a
        // code&x&target" the label links to "target" and "x" is not used. With two parts or fewer
        // the notice text is not changed.
        String argsSymbol = "&";
        String[] array = msg.split(argsSymbol);
        if(array.length>2) {
            String codeInfo = array[0];
            SpannableString spanCode = new SpannableString(codeInfo+LocalizedStrings.codeLabel);
            // The span starts right after codeInfo, so only the appended label is clickable.
            spanCode.setSpan(new LinkSpan(array[2]), codeInfo.length(),
                    spanCode.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets taps on the span reach LinkSpan.
            noticeTv.setMovementMethod(LinkMovementMethod.getInstance());
            noticeTv.setText(spanCode);
        }
    }

    /**
     * Must be called before either button is used, since both buttons call the listener directly.
     */
    public void setOnStatusListener(OnActivationStatusListener listener) {
        onStatusListener = listener;
    }

}
