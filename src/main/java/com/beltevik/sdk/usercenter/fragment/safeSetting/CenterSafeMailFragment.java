/*
 * Runs the email binding screen: it loads the account's current address, sends a verification
 * code, then submits address and code. The step counter bindAction picks the server calls. With an
 * address already bound, it takes two rounds. First the current address is checked at step 0.
 * Then, at step 2, the fields are cleared and a new address is bound. With no address, step 1
 * binds at once. sendData sets the starting step and must run before the first confirm. The
 * countdown in mTimeCount is shared by sending, confirming, clearing and teardown.
 */
package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.support.CountDownTextTimer;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.LogUtil;

import java.io.IOException;

public class CenterSafeMailFragment extends BaseFragment {
    /**
     * Set both by sendData and by the getData response; it only picks the page title here.
     */
    private boolean hasBindMail;
    private EditText etMail, etCode;
    /**
     * Created by startCaptureTimeCount once a code is sent; clearAllData and onDestroyView cancel
     * it and set it back to null.
     */
    private CountDownTextTimer mTimeCount;
    private TextView tvBtnCode, tvBtnSure;
    private String codeStr;
    /**
     * Raw address used for every request; while the field is locked it shows a masked copy, so
     * this value, not the field text, is sent.
     */
    private String emailStr;
    private ILongCallBack callBack;
    // 1: 绑定 2: 验证码验证成功， 正在绑定新邮箱
    private int bindAction = 0;

    public void setCallBack(ILongCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Prepares the screen for entering a new address after the current one passes verification.
     * The text colour is restored only when a countdown existed, since only then could it have
     * changed the button.
     */
    private void clearAllData() {
        emailStr = "";
        codeStr = "";
        etMail.setText("");
        etCode.setText("");
        setMailEdit(true);
        tvBtnCode.setEnabled(true);
        tvBtnCode.setText(getString(R.string.text_reg_code));
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
            tvBtnCode.setTextColor(IlongSDK.getActivity().getResources().getColor(ThemeUtils.resolveThemeResourceId(IlongSDK.getActivity(), R.attr.ly_sdk_button_null_text_color)));
        }
    }

    @Override
    public int getPageTitleId() {
        return hasBindMail ? R.string.center_safe_setting_mail_change : R.string.ilong_email_null_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView must run before getData, because the response callback writes into etMail and
        // calls setMailEdit.
        View view = inflater.inflate(R.layout.ilong_center_safe_mail, container, false);
        initView(view);
        getData();
        initClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // Stops the countdown so it no longer updates the code button once this view is torn
            // down.
            if (mTimeCount != null) {
                mTimeCount.cancel();
                mTimeCount = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyView();
    }

    private void initClick() {
        tvBtnCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked field holds the masked text from BaseUtil.formatMail, so in that case
                // the raw address loaded by getData is kept instead.
                if (etMail.isEnabled()) {
                    emailStr = etMail.getText().toString().trim();
                }
                // Validation runs before the progress dialog opens, so bad input shows no dialog;
                // both sendCode callbacks close it.
                if (Login.verifyRegParamForEMail(getActivity(), emailStr)) {
                    LoadingDialogHelper.startProgressDialog(mActivity);
                    sendCode();
                }
            }
        });

        tvBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etMail.isEnabled()) {
                    emailStr = etMail.getText().toString().trim();
                }
                codeStr = etCode.getText().toString().trim();
                if (Login.verifyMailAndCode(v.getContext(), emailStr, codeStr)) {
                    clickSure();
                }
            }
        });

    }

    private void initView(View view) {
        etMail = view.findViewById(R.id.center_phone_number_et);
        tvBtnCode = view.findViewById(R.id.center_phone_code_send_btn);
        tvBtnSure = view.findViewById(R.id.center_phone_sure_btn);
        etCode = view.findViewById(R.id.center_phone_code_et);
        // The field stays locked until getData decides whether an address exists, and confirm
        // stays off until the watchers enable it.
        setMailEdit(false);
        tvBtnSure.setEnabled(false);
        etMail.addTextChangedListener(new TextInputWatcher(tvBtnSure, etCode));
        etCode.addTextChangedListener(new TextInputWatcher(tvBtnSure, etMail));
    }

    private void getData() {
        LySdkUserApi.getBindEmail(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String response) {
                // Null or empty data both reach the second branch and count as no address, leaving
                // the field editable. Non-empty data is parsed for "email" and locks the field.
                String data = NetworkUtils.getReturnData(mActivity, response);
                if (data != null) {
                    JSONObject jsonObject = JSON.parseObject(data);
                    emailStr = jsonObject.getString("email");
                    etMail.setText(BaseUtil.formatMail(emailStr));
                    setMailEdit(false);
                    hasBindMail = true;
                }
                if (TextUtils.isEmpty(data)) {
                    hasBindMail = false;
                    setMailEdit(true);
                }
            }
        });
    }

    private void sendCode() {
        // The flag is false only while the current address is being verified (step 0); direct
        // binding (1) and the new-address round (2) both pass true.
        LySdkUserApi.sendMileCode(bindAction != 0, emailStr, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                // The dialog is closed first so it goes away on every outcome, including
                // unreadable responses.
                LoadingDialogHelper.stopProgressDialog();
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // 311 is checked before isReturnSuc and shows the duplicate-address text. A
                    // body that is not JSON or lacks "code" lands in the catch and shows the
                    // failure toast.
                    if (code == 311) {
                        ToastUtils.showShort(SdkTextProvider.getEmailDuplicateText());
                    } else {
                        if (NetworkUtils.isReturnSuc(mActivity, response)) {
                            ToastUtils.showShort(SdkTextProvider.getCodeSentText());
                            startCaptureTimeCount(tvBtnCode);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SdkTextProvider.showOauthFailedToast();
                }
            }
        });
    }

    private void setMailEdit(boolean isEdit) {
        // Network callbacks can arrive after the fragment is detached, so this guard avoids
        // touching views then. Disabling leaves focusability unchanged.
        if (!isAdded()) {
            return;
        }
        if (isEdit) {
            etMail.setEnabled(true);
            etMail.setFocusable(true);
        } else {
            etMail.setEnabled(false);
        }
    }

    private void startCaptureTimeCount(TextView tvBtnCode) {
        // Passes 60 * 1000 = 60000 and 1000 to the timer, which gives 60 steps.
        mTimeCount = new CountDownTextTimer(tvBtnCode, 60 * 1000, 1000);
        mTimeCount.start();
    }

    private void clickSure() {
        LogUtil.debug("", "bindAction:" + bindAction);
        LySdkUserApi.bindEmail(bindAction, emailStr, codeStr, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String response) {
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    // Example: with a bound address, sendData sets 0. The first successful confirm
                    // moves to 2 and clears the fields. The second confirm, for the new address,
                    // takes the else branch and finishes.
                    if (bindAction == 0) {
                        bindAction = 2;
                        if (mTimeCount != null) {
                            mTimeCount.cancel();
                        }
                        clearAllData();
                        ToastUtils.showShort(getString(R.string.center_safe_new_mail_tip));
                    } else {
                        // The global listener is notified once and then cleared, so later binds do
                        // not fire it again.
                        if (IlongSDK.getInstance().bindEmailCallBack != null) {
                            IlongSDK.getInstance().bindEmailCallBack.update(true);
                            IlongSDK.getInstance().bindEmailCallBack = null;
                        }

                        if (null != callBack) {
                            callBack.onCall();
                        }
                        ToastUtils.showShort(SdkTextProvider.getContactBindSuccessText());
                        backPage();
                    }
                }
            }
        });
    }

    @Override
    public void sendData(Object data) {
        super.sendData(data);
        // data must be a non-null Boolean: any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing. A bound address starts at 0 (verify it first); no
        // address starts at 1 (bind directly).
        hasBindMail = (Boolean) data;
        bindAction = hasBindMail ? 0 : 1;
    }
}
