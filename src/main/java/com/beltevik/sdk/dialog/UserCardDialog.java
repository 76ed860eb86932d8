/*
 * Shows a form for name and ID number that outside taps cannot close, checks both fields locally,
 * then posts them with the app id and access token to the authentication endpoint. The server
 * reply decides the outcome: errno 200 updates the shared user info and closes the form, anything
 * else records lastError and leaves the form up. Every cancel path goes through failed, and the
 * finished flag makes sure the caller hears one result only.
 */
package com.beltevik.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证对话框：填写姓名和身份证号，提交到账号服务器。
 * Success (errno 200) marks the user verified and calls onSuccess. A refused or failed submit
 * shows a toast and keeps the form open; closing the form without success calls onFailed once.
 */
public class UserCardDialog extends Dialog {

    /**
     * The caller's result listener; it receives either one onSuccess or one onFailed with a
     * message.
     */
    public interface VerifyUserID {
        void onSuccess();

        void onFailed(String mMessge);
    }

    private Context context;
    private View contentView;
    private EditText nameEt;
    private EditText idEt;
    private VerifyUserID verify_inf;
    /**
     * Set on success and on the first failure report; once true, failed does nothing.
     */
    private boolean finished;
    /**
     * Last server or network error, passed to onFailed in place of the plain cancel text when the
     * user gives up.
     */
    private String lastError;

    public UserCardDialog(Context context) {
        super(context, R.style.security_dialog);
        this.context = context;
        // Outside taps would otherwise cancel the form and report a failure.
        this.setCanceledOnTouchOutside(false);
        contentView = LayoutInflater.from(context).inflate(R.layout.ly_sdk_user_card, null);
        initView();
        this.setContentView(contentView);
        // Back, the close icon and cancel() all end here; the caller hears onFailed.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                failed(TextUtils.isEmpty(lastError) ? UserCardDialog.this.context.getString(R.string.ly_sdk_card_cancel) : lastError);
            }
        });
    }

    public void setVerify_inf(VerifyUserID verify_inf) {
        this.verify_inf = verify_inf;
    }

    private void initView() {
        ((TextView) contentView.findViewById(R.id.ly_card_notice_tv)).setText(SdkTextProvider.getCertificationNoticeText());
        nameEt = contentView.findViewById(R.id.ly_card_name_et);
        idEt = contentView.findViewById(R.id.ly_card_id_et);
        contentView.findViewById(R.id.ly_card_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        contentView.findViewById(R.id.ly_card_submit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEt.getText().toString().trim();
                // Upper-casing lets a trailing lowercase x pass the ID check and be sent as X.
                String idNum = idEt.getText().toString().trim().toUpperCase();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToastRes(context, R.string.input_cannot_be_empty);
                    return;
                }
                if (!isIdNumber(idNum)) {
                    SdkTextProvider.showIdFormatToast();
                    return;
                }
                submit(name, idNum);
            }
        });
    }

    // 身份证号：18位，最后一位可为 X
    static boolean isIdNumber(String idNum) {
        // The whole string must be exactly 17 digits followed by a digit or X, so 17 digits alone,
        // an inner space or any other letter fails.
        return idNum != null && idNum.matches("\\d{17}[\\dX]");
    }

    private void submit(String name, String idNum) {
        Map<String, Object> params = new HashMap<>();
        params.put("clientId", IlongSDK.getInstance().getAppId());
        params.put("accessToken", IlongSDK.mToken);
        params.put("name", name);
        params.put("idNum", idNum);
        String url = Constant.httpsHost + "/nppa/authentication";
        HttpUtil.newHttpsIntance(context).httpsPostJSON(context, url, params, new SdkJsonReqHandler(params) {
            @Override
            public void ReqYes(Object request, String response) {
                String error = null;
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing errno reads as 0 and falls through to the failure path.
                    if (object.optInt("errno") == 200) {
                        // Without a user info object the dialog still reports success; only the
                        // local verify and age updates are skipped.
                        if (IlongSDK.mUserInfo != null) {
                            IlongSDK.mUserInfo.setVerify("1");
                            // 年龄以身份证为准：未成年限制（checkChild）随后按它判断
                            JSONObject data = object.optJSONObject("data");
                            if (data != null && data.has("age")) {
                                IlongSDK.mUserInfo.setAge(data.optInt("age"));
                            }
                        }
                        // finished is set before dismiss so no later cancel can report a failure;
                        // dismiss itself does not run the cancel listener.
                        finished = true;
                        dismiss();
                        if (verify_inf != null) {
                            verify_inf.onSuccess();
                        }
                        return;
                    }
                    error = object.optString("errinfo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty or missing errinfo, or a reply that does not parse, falls back to the
                // generic certification-failed text.
                lastError = TextUtils.isEmpty(error) ? SdkTextProvider.getCertificationFailedText() : error;
                ToastUtils.showToast(context, lastError);
            }

            @Override
            public void ReqNo(Object request, NetException netException) {
                // A network failure stores the generic text for a later cancel but shows the
                // network toast instead.
                lastError = SdkTextProvider.getCertificationFailedText();
                SdkTextProvider.showInternetFailedToast();
            }
        });
    }

    private void failed(String msg) {
        if (finished) return;
        finished = true;
        if (verify_inf != null) {
            verify_inf.onFailed(msg);
        }
    }
}
