/*
 * Runs the phone binding screen with the same pattern as the email screen: it loads the bound
 * number, sends a code, and confirms number plus code. changeNewPhoneAction picks the endpoints.
 * At 0 the current number is verified through sendPhoneCode and bindPhone(false). After that
 * succeeds it becomes 1, and the cleared fields take a new number. Steps 1 and 2 send codes
 * through sendPhoneCodeNew with the bind_phone purpose and confirm through bindPhone(true). Only
 * sendData sets the starting step. onCheckSuccess either advances the step or, from 1 or 2, saves
 * the number in the SDK's user info and leaves the page.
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

public class CenterSafePhoneFragment extends BaseFragment {
    /**
     * Starts as true and is overwritten by sendData and by the getData response. Here it only
     * picks the page title.
     */
    private boolean isBindPhone = true;
    private EditText etPhone, etCode;
    private CountDownTextTimer mTimeCount;
    private TextView tvBtnCode, tvBtnSure;
    // 0: verify the bound phone, 1: bind a new phone after verification, 2: bind without a bound phone
    private int changeNewPhoneAction = 0;
    /**
     * Raw number used for requests; a locked field shows the BaseUtil.formatPhone text, so this
     * value is sent instead. Starting as "" means a null getData result counts as no phone.
     */
    private String phoneStr = "";
    private String codeStr;
    private ILongCallBack callBack;

    public void setCallBack(ILongCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Resets the screen after the current number is verified, so a new one can be entered. The
     * hint switches to the new-number prompt. The text colour is reset only when a countdown
     * existed.
     */
    private void clearAllData() {
        phoneStr = "";
        codeStr = "";
        etPhone.setText("");
        etCode.setText("");
        setPhoneEdit(true);
        tvBtnCode.setEnabled(true);
        tvBtnCode.setText(getString(R.string.text_reg_code));
        if (mTimeCount != null) {
            mTimeCount.cancel();
            mTimeCount = null;
            tvBtnCode.setTextColor(IlongSDK.getActivity().getResources().getColor(ThemeUtils.resolveThemeResourceId(IlongSDK.getActivity(), R.attr.ly_sdk_button_null_text_color)));
        }
        etPhone.setHint(R.string.center_safe_new_phone_number_tip);
    }

    @Override
    public int getPageTitleId() {
        return isBindPhone ? R.string.center_safe_setting_phone_change : R.string.center_safe_setting_phone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView must come first, because getData's callback writes into etPhone and calls
        // setPhoneEdit.
        View view = inflater.inflate(R.layout.ilong_center_safe_phone, container, false);
        initView(view);
        initData();
        initClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            // Stops the countdown so it no longer updates the button once the view is destroyed.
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
                // A locked field shows the masked number, so the raw phoneStr from getData is kept
                // instead of the field text.
                if (etPhone.isEnabled()) {
                    phoneStr = etPhone.getText().toString().trim();
                }
                // The progress dialog opens only for a valid number; each sendCode callback closes
                // it.
                if (Login.verifyRegParamPhone(phoneStr)) {
                    LoadingDialogHelper.startProgressDialog(mActivity);
                    sendCode();
                }
            }
        });

        tvBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etPhone.isEnabled()) {
                    phoneStr = etPhone.getText().toString().trim();
                }
                codeStr = etCode.getText().toString().trim();
                if (Login.verifyPhoneAndCode(phoneStr, codeStr)) {
                    clickSure();
                }
            }
        });

    }

    private void initData() {
        getData();
    }

    private void initView(View view) {
        etPhone = view.findViewById(R.id.center_phone_number_et);
        tvBtnCode = view.findViewById(R.id.center_phone_code_send_btn);
        tvBtnSure = view.findViewById(R.id.center_phone_sure_btn);
        etCode = view.findViewById(R.id.center_phone_code_et);
        // The number field stays locked until getData answers, and confirm stays off until the
        // watchers, each given the confirm button and the other field, enable it.
        setPhoneEdit(false);
        tvBtnSure.setEnabled(false);
        etPhone.addTextChangedListener(new TextInputWatcher(tvBtnSure, etCode));
        etCode.addTextChangedListener(new TextInputWatcher(tvBtnSure, etPhone));
    }

    private void getData() {
        LySdkUserApi.getBindPhone(
                new IHttpCallback() {
                    @Override
                    public void onFail(IOException e) {
                        SdkTextProvider.showInternetFailedToast();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Bound state comes from phoneStr rather than from data. A null result or
                        // a missing or empty "mobile" leaves phoneStr empty, which unlocks the
                        // field. Any non-empty value keeps the field locked. Neither case changes
                        // changeNewPhoneAction.
                        String data = NetworkUtils.getReturnData(mActivity, response);
                        if (data != null) {
                            JSONObject jsonObject = JSON.parseObject(data);
                            phoneStr = jsonObject.getString("mobile");
                            etPhone.setText(BaseUtil.formatPhone(phoneStr));
                            setPhoneEdit(false);
                            isBindPhone = true;
                        }

                        if (TextUtils.isEmpty(phoneStr)) {
                            isBindPhone = false;
                            setPhoneEdit(true);
                        } else {
                            isBindPhone = true;
                        }
                    }
                }
        );
    }

    private void sendCode() {
        // Only step 0 uses the endpoint for the bound number; steps 1 and 2 request a code for
        // binding.
        if (changeNewPhoneAction == 0) {
            LySdkUserApi.sendPhoneCode(false, phoneStr, new IHttpCallback() {
                @Override
                public void onFail(IOException e) {
                    SdkTextProvider.showInternetFailedToast();
                    LoadingDialogHelper.stopProgressDialog();
                }

                @Override
                public void onResponse(String response) {
                    // The dialog closes first so it goes away even when parsing fails.
                    LoadingDialogHelper.stopProgressDialog();
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                        int code = jsonObject.getInt("code");
                        // 311 is checked before isReturnSuc and shows the duplicate-number text. A
                        // body that is not JSON or lacks "code" goes to the catch and shows the
                        // failure toast.
                        if (code == 311) {
                            ToastUtils.showShort(SdkTextProvider.getPhoneDuplicateText());
                        } else {
                            if (NetworkUtils.isReturnSuc(mActivity, response)) {
                                if (etCode != null) {
                                    // On success the cursor moves to the code field, ready for the
                                    // code just sent.
                                    etCode.requestFocus();
                                }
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
        } else {
            LySdkUserApi.sendPhoneCodeNew(phoneStr, LySdkUserApi.Purpose.bind_phone, new IHttpCallback() {
                @Override
                public void onFail(IOException e) {
                    SdkTextProvider.showInternetFailedToast();
                    LoadingDialogHelper.stopProgressDialog();
                }

                @Override
                public void onResponse(String response) {
                    LoadingDialogHelper.stopProgressDialog();
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                        // This endpoint reports its status under "errno" rather than "code"; a
                        // missing key also throws and shows the failure toast.
                        int code = jsonObject.getInt("errno");
                        if (code == 311) {
                            ToastUtils.showShort(SdkTextProvider.getPhoneDuplicateText());
                        } else {
                            if (NetworkUtils.isReturnSuc(mActivity, response)) {
                                if (etCode != null) {
                                    etCode.requestFocus();
                                }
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

    }

    private void setPhoneEdit(boolean isEdit) {
        // Views may be gone when a network callback arrives after detaching. Locking does not
        // reset focusability.
        if (!isAdded()) {
            return;
        }
        if (isEdit) {
            etPhone.setEnabled(true);
            etPhone.setFocusable(true);
        } else {
            etPhone.setEnabled(false);
        }
    }

    private void startCaptureTimeCount(TextView tvBtnCode) {
        // An older countdown is cancelled before being replaced, so two timers never drive the
        // same button.
        if (tvBtnCode == null) {
            return;
        }
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        // 60 * 1000 = 60000 and 1000 give 60 steps.
        mTimeCount = new CountDownTextTimer(tvBtnCode, 60 * 1000, 1000);
        mTimeCount.start();
    }

    private void clickSure() {
        // The boolean passed to bindPhone matches the code-sending choice: false while verifying
        // the current number, true for steps 1 and 2.
        if (changeNewPhoneAction == 0) {
            LySdkUserApi.bindPhone(false, phoneStr, codeStr, new IHttpCallback() {
                @Override
                public void onFail(IOException e) {
                    SdkTextProvider.showInternetFailedToast();
                }

                @Override
                public void onResponse(String response) {
                    if (NetworkUtils.isReturnSuc(mActivity, response)) {
                        onCheckSuccess();
                    }
                }
            });
        } else {
            LySdkUserApi.bindPhone(true, phoneStr, codeStr, new IHttpCallback() {
                @Override
                public void onFail(IOException e) {
                    SdkTextProvider.showInternetFailedToast();
                }

                @Override
                public void onResponse(String response) {
                    LogUtil.debug("TAG", "result: " + response);
                    if (NetworkUtils.isReturnSuc(mActivity, response)) {
                        onCheckSuccess();
                    }
                }
            });
        }
    }

    private void onCheckSuccess() {
        LogUtil.info("--", "changeNewPhoneAction:" + changeNewPhoneAction);
        // Example: with a bound phone, sendData sets 0. The first success sets 1, clears the
        // fields, and asks for a new number. The next success takes the else branch. With no
        // phone, sendData sets 2, so one success finishes.
        if (changeNewPhoneAction == 0) {
            changeNewPhoneAction = 1;
            if (mTimeCount != null) {
                mTimeCount.cancel();
            }
            clearAllData();
            ToastUtils.showShort(getString(R.string.center_safe_setting_phone_tip));
        } else {
            // The shared user info is updated before the callback runs, so the callback sees the
            // new number.
            IlongSDK.mUserInfo.setPhone(phoneStr);
            if (null != callBack) {
                callBack.onCall();
            }
            ToastUtils.showShort(SdkTextProvider.getContactBindSuccessText());
            backPage();
        }
    }

    @Override
    public void sendData(Object data) {
        super.sendData(data);
        // data must be a non-null Boolean: any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing. A bound phone starts at 0; no phone starts at 2 and
        // binds directly.
        isBindPhone = (Boolean) data;
        changeNewPhoneAction = isBindPhone ? 0 : 2;
    }
}
