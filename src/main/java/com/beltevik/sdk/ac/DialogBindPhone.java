/*
 * Dialog that binds a phone number to the current account. The user requests an SMS code through
 * sendSms, which starts a 60-second countdown on the send label once the server accepts.
 * Submitting phone and code runs bindPhone, which on success stores the phone in the saved login
 * entry, reports to the BindCallback and dismisses. A skip link, hidden when the phone config is
 * 1, reports without binding. The close icon instead sends a user who is not yet logged in back to
 * the login screen.
 */
package com.beltevik.sdk.ac;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.support.CountDownTextTimer;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;

import java.io.IOException;
import java.util.List;

/**
 * 自定义绑定手机
 */
public class DialogBindPhone extends BaseDialogFragment {
    private Context mContext;
    private TextView tvSendMsg;
    private EditText etBindPhone;
    private EditText editVerify;
    private TextView tv_bind_phone_login;
    private CountDownTextTimer timerDown;
    private BindCallback callback;
    private boolean bindSuccess;

    /**
     * Reports true when a bind succeeded, or when the phone config is 2 (binding optional), as
     * long as user info exists; for example, config 2 with a logged-in user reports true even if
     * the skip link was used. Without a callback nothing happens.
     */
    private void bindCallback() {
        if ((bindSuccess || IlongSDK.getPhoneConfig() == 2) && IlongSDK.mUserInfo != null) {
            if (callback == null) {
                return;
            }
            callback.onCallBack(true);
        } else {
            if (callback == null) {
                return;
            }
            callback.onCallBack(false);
        }
    }

    /**
     * Closing does not call the callback; if login has not completed, pending loading is cancelled
     * and the login page reopens before dismissing.
     */
    private void closePage() {
        if (!IlongSDK.getInstance().isLoginSuccess) {
            IlongSDK.getInstance().cancelLoadingAll();
            IlongSDK.getInstance().showLogin(2);
        }
        dismiss();
    }

    private void initView(View view) {
        tvSendMsg = view.findViewById(R.id.bind_send_verify_code_tv);
        etBindPhone = view.findViewById(R.id.et_bind_phone);
        editVerify = view.findViewById(R.id.bind_verify_code_et);
        LinearLayout no_bind_parent = view.findViewById(R.id.ll_bind_phone_no_bind_parent);
        tv_bind_phone_login = view.findViewById(R.id.tv_bind_phone_login);
        // Starts disabled; each field gets a TextInputWatcher holding the button and the other
        // field, so its state is managed by both watchers.
        tv_bind_phone_login.setEnabled(false);
        view.findViewById(R.id.user_center_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });

        tvSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etBindPhone.getText().toString();
                if (Login.verifyRegParamPhone(phone))
                    sendSms(phone);

            }
        });

        etBindPhone.addTextChangedListener(new TextInputWatcher(tv_bind_phone_login, editVerify));
        editVerify.addTextChangedListener(new TextInputWatcher(tv_bind_phone_login, etBindPhone));

        tv_bind_phone_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etBindPhone.getText().toString().trim();
                String code = editVerify.getText().toString().trim();
                if (Login.verifyRegParamPhone(phone)) {
                    // Codes of 4 to 8 characters pass, so "123" is rejected with a toast while
                    // "123456" goes to bindPhone.
                    if (code.isEmpty() || code.length() < 4 || code.length() > 8) {
                        ToastUtils.showLong(SdkTextProvider.getCodeVerifyFailedText());
                        return;
                    }
                    bindPhone(phone, code);
                }
            }
        });
        no_bind_parent.setVisibility(IlongSDK.getPhoneConfig() == 1 ? View.GONE : View.VISIBLE);
        no_bind_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    bindCallback();
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unregistered users keep nothing. Otherwise only the first stored login entry is checked: if
     * its token equals the current token, the entry under the old username is deleted and re-saved
     * under the phone with the same password as a USER_NORMAL account.
     */
    private void save(String phone) {
        if (IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
            return;
        }
        List<UserPhoneInfo> saveUserPhone = LoginDataUtils.getLoginData(mContext);
        if (saveUserPhone.size() > 0) {
            UserPhoneInfo userPhoneInfo = saveUserPhone.get(0);
            String token = IlongSDK.mToken;
            if (token != null && token.equals(userPhoneInfo.getiToken())) {
                LoginDataUtils.deleteLoginData(mContext, userPhoneInfo.getUsername());
                LoginDataUtils.saveLoginAccountData(mContext, phone, userPhoneInfo.getPassword(), "USER_NORMAL");
            }
        }
    }

    /**
     * Shows the dialog on the SDK activity with an empty arguments bundle and returns it so the
     * caller can attach a BindCallback afterwards, which works because the callback is only read
     * after a user action.
     */
    public static DialogBindPhone showBindPhone() {
        DialogBindPhone dialogBindPhone = new DialogBindPhone();
        dialogBindPhone.setArguments(new Bundle());
        dialogBindPhone.show(IlongSDK.getActivity().getFragmentManager(), "normal");
        return dialogBindPhone;
    }

    private void startCountDown() {
        // Cancelling the old timer keeps two countdowns from writing to the same label when a code
        // is requested again.
        if (timerDown != null) {
            timerDown.cancel();
        }

        // 60 000 ms total with 1 000 ms ticks gives 60 updates of the send label.
        timerDown = new CountDownTextTimer(tvSendMsg, 60 * 1000, 1000);
        timerDown.start();
    }

    /**
     * Shows a progress dialog for the request; both failure paths and the success path hide it
     * again.
     */
    public void bindPhone(final String phone, String verifyCode) {
        LoadingDialogHelper.startProgressDialog(getActivity());
        LySdkUserApi.bindPhone(true, phone, verifyCode, new IHttpCallback() {
            @Override
            public void onFail(IOException error) {
                error.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String data) {
                // Exceptions from the success steps are caught so the progress dialog below is
                // still stopped.
                try {
                    if (NetworkUtils.isReturnSuc(mContext, data)) {
                        // Set before bindCallback so the callback reports true.
                        bindSuccess = true;
                        ToastUtils.showMainLong(getActivity().getString(R.string.dialog_bind_phone_success_1));
                        save(phone);
                        bindCallback();
                        dismiss();
                    } else {
                        bindSuccess = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on success and on a rejected response alike; a rejection only clears
                // bindSuccess and shows no message here.
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_activity_bind_phone, container, false);
        mContext = getActivity();
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so it no longer updates a label whose view was destroyed.
        if (timerDown != null) {
            timerDown.cancel();
        }
        timerDown = null;
    }

    /**
     * Same loading pattern as bindPhone; the countdown and the "code sent" toast only follow a
     * successful server response.
     */
    public void sendSms(String phone) {
        LoadingDialogHelper.startProgressDialog(getActivity());
        LySdkUserApi.sendPhoneCodeNew(phone, LySdkUserApi.Purpose.bind_phone, new IHttpCallback() {
            @Override
            public void onFail(IOException error) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String data) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(mContext, data)) {
                    startCountDown();
                    Toast.makeText(mContext, SdkTextProvider.getCodeSentText(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void setCallback(BindCallback callback) {
        this.callback = callback;
    }

    public interface BindCallback {
        /**
         * Receives the result computed in bindCallback, so true can also mean binding was skipped
         * under phone config 2.
         */
        void onCallBack(boolean isBindSuccess);
    }

}
