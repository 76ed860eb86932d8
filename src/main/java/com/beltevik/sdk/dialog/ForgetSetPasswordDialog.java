/*
 * Runs the second stage of recovery: takes a new password and submits it together with the account
 * and the code or answer from ForgetPasswordDialog. showForgetSetPassword packs the type, account
 * and code into fragment arguments, and getData reads them back in onCreateView before the views
 * are bound. Confirm validates the password, then the type selects one of three reset requests. A
 * successful reset saves the account and new password, closes both dialogs and restarts the inner
 * login.
 */
package com.beltevik.sdk.dialog;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.BaseDialogFragment;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;

import java.io.IOException;

public class ForgetSetPasswordDialog extends BaseDialogFragment {
    private EditText etPassword;
    private ImageView ivStatus;
    private TextView tvConfirm;

    /**
     * Stays -1 when no arguments are present. -1 matches no case in the confirm switch, so no
     * request is sent.
     */
    private int type = -1;
    /**
     * Holds the phone, email or username, depending on type. It defaults to an empty string when
     * the arguments or key are missing.
     */
    private String phoneOrEMailOrUNameStr = "";
    private String codeOrAnswerStr = "";
    /**
     * The dialog that opened this one, dismissed together with it on close or success. It stays
     * null unless setFragment is called, hence the null checks.
     */
    private BaseDialogFragment dialogFragment;
    /**
     * Trimmed at confirm time and reused by setSuccess to save the login data.
     */
    private String password;

    private void getData() {
        if (getArguments() == null) {
            return;
        }
        type = getArguments().getInt("type", -1);
        phoneOrEMailOrUNameStr = getArguments().getString("phoneOrEMailOrUNameStr", "");
        codeOrAnswerStr = getArguments().getString("codeOrAnswerStr", "");
    }

    /**
     * Shows the loading dialog for the request and stops it on every outcome. Only a successful
     * response reaches setSuccess.
     */
    private void httpSetNewPasswordByEMail() {
        LoadingDialogHelper.startProgressDialog(getActivity());
        LySdkUserApi.resetPasswordByEMail(phoneOrEMailOrUNameStr, codeOrAnswerStr, password, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(getActivity(), result)) {
                    setSuccess();
                }
            }
        });
    }

    /**
     * Same pattern as the email reset, sent with the phone number and SMS code.
     */
    private void httpSetNewPasswordByPhone() {
        LoadingDialogHelper.startProgressDialog(getActivity());
        LySdkUserApi.resetPasswordByPhone(phoneOrEMailOrUNameStr, codeOrAnswerStr, password, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(getActivity(), result)) {
                    setSuccess();
                }
            }
        });
    }

    /**
     * Same pattern, but it sends the security answer, and a failure shows showOauthFailedToast.
     */
    private void httpSetNewPasswordByQuestion() {
        LoadingDialogHelper.startProgressDialog(getActivity());
        LySdkUserApi.resetPasswordByQuestion(phoneOrEMailOrUNameStr, codeOrAnswerStr, password, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showOauthFailedToast();
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(getActivity(), result)) {
                    setSuccess();
                }
            }
        });
    }

    private void initView(View view) {
        // Back closes only this dialog, leaving the first dialog underneath for another attempt.
        view.findViewById(R.id.iv_forget_set_password_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Close cancels the login flow and dismisses both dialogs.
        view.findViewById(R.id.iv_forget_set_password_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IlongSDK.getInstance().loginCancel();
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
                dismiss();
            }
        });

        etPassword = view.findViewById(R.id.et_forget_set_password_input);
        ivStatus = view.findViewById(R.id.ly_forget_set_pwd_state_iv);
        ivStatus.setSelected(false);
        // The selected state tracks visibility. An unselected icon means the password is hidden,
        // so a tap reveals it.
        ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ivStatus.isSelected()) {
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivStatus.setImageResource(ThemeUtils.resolveThemeResourceId(view.getContext(), R.attr.ly_sdk_password_visible));
                } else {
                    ivStatus.setImageResource(ThemeUtils.resolveThemeResourceId(view.getContext(), R.attr.ly_sdk_password_invisible));
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation method is swapped.
                etPassword.setSelection(etPassword.getText().toString().length());
                // The state flips after the update so the next tap does the opposite.
                ivStatus.setSelected(!ivStatus.isSelected());
            }
        });
        tvConfirm = view.findViewById(R.id.tv_forget_set_password_confirm);
        tvConfirm.setEnabled(false);

        etPassword.addTextChangedListener(new TextInputWatcher(tvConfirm));

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                password = etPassword.getText().toString().trim();
                // The password must pass validation before any request. A type outside the three
                // constants falls through and does nothing.
                if (Login.verifyPassword(getActivity(), password)) {
                    switch (type) {
                        case ForgetPasswordDialog.TYPE_PHONE:
                            httpSetNewPasswordByPhone();
                            break;
                        case ForgetPasswordDialog.TYPE_EMAIL:
                            httpSetNewPasswordByEMail();
                            break;
                        case ForgetPasswordDialog.TYPE_QUESTION:
                            httpSetNewPasswordByQuestion();
                            break;
                    }
                }
            }
        });
    }

    /**
     * The order matters. The new credentials are saved as a "USER_NORMAL" account and pending
     * loading is cancelled, then both dialogs close before loginInner(true) starts the login
     * again.
     */
    private void setSuccess() {
        ToastUtils.showToast(getActivity(), SdkTextProvider.getPasswordUpdateSuccessText());
        LoginDataUtils.saveLoginAccountData(getActivity(), phoneOrEMailOrUNameStr, password, "USER_NORMAL");
        IlongSDK.getInstance().cancelLoadingAll();
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        dismiss();
        IlongSDK.getInstance().loginInner(true);
    }

    /**
     * Shows the dialog at once through the host activity's fragment manager. It returns the
     * instance so the caller can attach the opening dialog with setFragment.
     */
    public static ForgetSetPasswordDialog showForgetSetPassword(int type, String phoneOrEMailOrUNameStr, String codeOrAnswerStr) {
        ForgetSetPasswordDialog setPasswordDialog = new ForgetSetPasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("phoneOrEMailOrUNameStr", phoneOrEMailOrUNameStr);
        bundle.putString("codeOrAnswerStr", codeOrAnswerStr);
        setPasswordDialog.setArguments(bundle);
        setPasswordDialog.show(IlongSDK.getActivity().getFragmentManager(), "normal");
        return setPasswordDialog;
    }

    public void setFragment(BaseDialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_forget_set_password, container, false);
        getData();
        initView(view);
        return view;
    }
}
