/*
 * Lets the user change or set the account password in one of two modes held in type. Mode 0 shows
 * the old-password field and the modify title; mode 1 hides that field and shows the set-password
 * title. On confirm, the inputs are checked locally with Login.verifyPassword. In mode 0,
 * verifyPwd has the server check the old password before setNewPwd sends the new one; mode 1 calls
 * setNewPwd directly. After a successful update the page closes, and the first saved login entry
 * is stored again with the new password if it belongs to the current user.
 */
package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.LogUtil;
import com.beltevik.util.SingleClickListener;

import java.io.IOException;
import java.util.List;

public class CenterSetPasswordFragment extends BaseFragment {
    /**
     * Mode set through sendData; initView reads it only once when the view is built, so a value
     * arriving after onCreateView would not change the layout.
     */
    private int type;
    /**
     * Filled from etPwdConfirm on confirm and kept in a field because setNewPwd and the
     * saved-login update read it after the requests return.
     */
    private String password;
    private TextView tvConfirm;
    private ImageView ivHideConfirm;
    private EditText etPwdConfirm;
    private EditText etPwd;

    @Override
    public int getPageTitleId() {
        // Any type other than 0 gets the set-password title.
        return type == 0 ? R.string.center_modify_passwork_title_text
                : R.string.ly_sdk_set_password_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ly_center_set_password,
                container, false);
        initView(view);
        initClick();
        return view;
    }

    @Override
    public void sendData(Object data) {
        super.sendData(data);
        // Data that is not an Integer is ignored, and type stays 0, the modify mode.
        if (data instanceof Integer) {
            this.type = (int) data;
        }
    }

    private void initView(View view) {
        etPwd = view.findViewById(R.id.center_modify_pass_et);
        tvConfirm = view.findViewById(R.id.tv_center_modify_confirm);
        etPwdConfirm = view
                .findViewById(R.id.center_modify_pass_confirm_et);
        ivHideConfirm = view
                .findViewById(R.id.center_modify_pass_confirm_hide);
        ivHideConfirm.setSelected(false);
        // In mode 1 the only visible field is etPwdConfirm, which then takes the plain password
        // hint.
        if (type == 1) {
            etPwd.setVisibility(View.GONE);
            etPwdConfirm.setHint(R.string.text_input_pwd_hint);
        }

        // Applied even when etPwd is hidden; verifySuccess below applies the same limit again
        // after clearing the text.
        BaseUtil.setInputLenWithNoBlank(etPwd, 16);

        verifySuccess();
    }

    private void initClick() {
        // Starts disabled; the TextInputWatcher instances added below are given this button.
        tvConfirm.setEnabled(false);
        ivHideConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click swaps etPwdConfirm between input types 144 and 129 and shows the
                // matching visible or invisible icon; any type other than 144 takes the else
                // branch and becomes 144.
                if (etPwdConfirm.getInputType() == 144) {
                    etPwdConfirm.setInputType(129);
                    ivHideConfirm.setSelected(false);
                    ivHideConfirm.setImageResource(ThemeUtils.resolveThemeResourceId(mActivity, R.attr.ly_sdk_password_invisible));
                } else {
                    etPwdConfirm.setInputType(144);
                    ivHideConfirm.setSelected(true);
                    ivHideConfirm.setImageResource(ThemeUtils.resolveThemeResourceId(mActivity, R.attr.ly_sdk_password_visible));
                }
                // Moves the cursor to the end of the text after the type swap.
                etPwdConfirm.setSelection(etPwdConfirm.getText().length());
            }
        });

        // With both fields shown, each field's watcher gets the button and the other field; with
        // only etPwdConfirm shown, its watcher gets the button alone.
        if (etPwd.getVisibility() == View.VISIBLE) {
            // 需要输入原密码
            etPwd.addTextChangedListener(new TextInputWatcher(tvConfirm, etPwdConfirm));
            etPwdConfirm.addTextChangedListener(new TextInputWatcher(tvConfirm, etPwd));
        } else {
            etPwdConfirm.addTextChangedListener(new TextInputWatcher(tvConfirm));
        }

        tvConfirm.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Trimmed, so leading and trailing spaces never become part of the new password.
                password = etPwdConfirm.getText().toString().trim();
                if (type == 0) {
                    String oldPassword = etPwd.getText().toString().trim();
                    // Both the old and new values must pass the local check; if either fails,
                    // nothing is sent and no dialog opens.
                    if (Login.verifyPassword(v.getContext(), oldPassword) &&
                            Login.verifyPassword(v.getContext(), password)) {
                        // Stays open through verifyPwd and setNewPwd; whichever step ends the
                        // chain stops it.
                        LoadingDialogHelper.startProgressDialog(mActivity);
                        verifyPwd(oldPassword);
                    }
                } else {
                    if (Login.verifyPassword(v.getContext(), password)) {
                        LoadingDialogHelper.startProgressDialog(mActivity);
                        setNewPwd();
                    }
                }

            }
        });

    }

    // 验证原密码，验证成功后设置新密码。
    private void verifyPwd(String passward) {
        LySdkUserApi.verifyCationPassword(passward, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String response) {
                LogUtil.debug("TAG", response);
                // Only a successful check continues the chain, and setNewPwd then closes the
                // dialog.
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    // 成功
                    setNewPwd();
                } else {
                    LoadingDialogHelper.stopProgressDialog();
                }
            }
        });
    }

    // 验证成功。
    private void verifySuccess() {
        // Called once from initView, so the old-password field always starts empty.
        etPwd.setText("");
        BaseUtil.setInputLenWithNoBlank(etPwd, 16);
    }

    // 修改密码
    private void setNewPwd() {
        // Sends the password field, which the confirm click must have set first.
        LySdkUserApi.updatePassword(password, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    ToastUtils.showShort(SdkTextProvider.getPasswordUpdateSuccessText());
                    // The page is closed before the saved login is updated; the update below still
                    // goes through mActivity.
                    backPage();
                    // Only the first entry returned by getLoginData is considered.
                    List<UserPhoneInfo> userlist = LoginDataUtils.getLoginData(mActivity);
                    if (userlist.size() > 0) {
                        UserPhoneInfo user = userlist.get(0);
                        // The entry is rewritten only if its username equals the current user's
                        // phone, email or name, so a saved entry for another account keeps its old
                        // password.
                        if (IlongSDK.mUserInfo.getPhone().equals(user.getUsername()) ||
                                IlongSDK.mUserInfo.getEmail().equals(user.getUsername()) ||
                                IlongSDK.mUserInfo.getName().equals(user.getUsername())) {
                            // Stores the entry again with the new password and the "USER_NORMAL"
                            // tag, so the saved password matches the one just set.
                            LoginDataUtils.saveLoginAccountData(mActivity, user.getUsername(), password, "USER_NORMAL");
                        }
                    }
                }
            }
        });
    }
}
