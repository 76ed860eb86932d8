/*
 * Shows the account-and-password login form, sends the credentials to the login endpoint and acts
 * on the server's errno. A click on the login button checks connectivity and empty fields, starts
 * the loading dialog and calls accountLogin. accountLogin sends names containing "@" through
 * emailLogin and all others through userLogin, and both build a parameter map for login. login
 * posts that map and branches on the reply: 200 goes to callLoginSucc, 801 to gameActive, and 334
 * to a close-account prompt that may resend the same map. Results are written into static fields
 * of IlongSDK, and dismiss clears the SDK's loginDialog reference.
 */
package com.beltevik.sdk.ac;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.dialog.ActivationDialog;
import com.beltevik.sdk.dialog.CloseAccountDialog;
import com.beltevik.sdk.dialog.ForgetPasswordDialog;
import com.beltevik.sdk.dialog.LYBaseDialog;
import com.beltevik.sdk.dialog.SMSLoginDialog;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.ResponseData;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkLoginDialog extends BaseDialogFragment {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private ImageView ivShowPwd;
    /**
     * Prefill for the username field, read from the "account" argument in onCreateView; it stays
     * null when no arguments were supplied, and null or empty leaves the field blank.
     */
    private String account;

    /**
     * Whether the password is currently shown as plain text; it starts false, so the first tap on
     * the eye icon switches to plain text.
     */
    private boolean isShowPwd = false;

    private void initView(View view) {

        // The back arrow reopens the login screen through showLogin with argument 2 and then
        // dismisses this dialog.
        view.findViewById(R.id.ilong_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IlongSDK.getInstance().showLogin(2);
                SdkLoginDialog.this.dismiss();
            }
        });

        // Close only reports a cancelled login to the SDK; this listener does not dismiss the
        // dialog itself.
        view.findViewById(R.id.ilong_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IlongSDK.getInstance().loginCancel();
            }
        });

        usernameEditText = view.findViewById(R.id.ly_login_account_input_account_et);
        if (!TextUtils.isEmpty(account)) {
            usernameEditText.setText(account);
        }

        passwordEditText = view.findViewById(R.id.ly_login_account_input_pwd_et);

        TextView loginBtn = view.findViewById(R.id.ly_login_account_tv);
        // The button starts disabled. Each field's watcher is handed the button and the opposite
        // field, and the enable decision is left to TextInputWatcher.
        loginBtn.setEnabled(false);
        loginBtn.setOnClickListener(loginListeren);

        ivShowPwd = view.findViewById(R.id.ly_login_account_pwd_state_iv);

        view.findViewById(R.id.ly_login_account_forget_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is disabled around the call and re-enabled as soon as it returns.
                v.setEnabled(false);
                ForgetPasswordDialog.showForgetPassword();
                v.setEnabled(true);
            }
        });

        TextView sms_tv = view.findViewById(R.id.ly_login_account_sms_tv);
        // With Constant.Is_Overseas set, the SMS entry is removed from the layout and never gets a
        // listener; otherwise it opens the SMS login dialog.
        if (Constant.Is_Overseas) {//海外隐藏
            sms_tv.setVisibility(View.GONE);
        } else {
            sms_tv.setVisibility(View.VISIBLE);
            sms_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SMSLoginDialog.showSMSLogin();
                }
            });
        }

        usernameEditText.addTextChangedListener(new TextInputWatcher(loginBtn, passwordEditText));
        passwordEditText.addTextChangedListener(new TextInputWatcher(loginBtn, usernameEditText));

        ivShowPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between the password and the plain transformation and swaps the icon,
                // which is resolved from the current theme's attributes.
                if (isShowPwd) {
                    isShowPwd = false;
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(ThemeUtils.resolveThemeResourceId(getActivity(), R.attr.ly_sdk_password_invisible));
                } else {
                    isShowPwd = true;
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivShowPwd.setImageResource(ThemeUtils.resolveThemeResourceId(getActivity(), R.attr.ly_sdk_password_visible));
                }
                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the text.
                passwordEditText.setSelection(passwordEditText.getText().toString().length());
            }
        });
    }

    /**
     * Checks run in order: no network shows the connection toast, then an empty username and then
     * an empty password each show their own toast and stop. Only when all three pass does the
     * loading dialog start before the request.
     */
    private final View.OnClickListener loginListeren = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!DeviceUtil.isConnect(v.getContext())) {
                SdkTextProvider.showInternetFailedToast();
                return;
            }

            String username = usernameEditText.getText().toString();
            String password = passwordEditText.getText().toString();

            if (TextUtils.isEmpty(username)) {
                ToastUtils.showShort(getString(R.string.ilong_text_input_login_account));
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showShort(getString(R.string.pwd_length_tips));
                return;
            }
            LoadingDialogHelper.startProgressDialog(v.getContext());
            accountLogin(username, password);
        }
    };

    /**
     * Email logins send TYPE USER_EMAIL with the raw password in PWD and the literal "data" as
     * CONTENT, whereas userLogin encodes the credentials into CONTENT.
     */
    private void emailLogin(String username, String password) {
        try {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("TYPE", "USER_EMAIL");
            param.put("USERNAME", username);
            param.put("PWD", password);
            param.put("CONTENT", "data");
            login(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login.loginUrl turns the map into request parameters that must include a "url" entry; the
     * same map is both posted and given to the response handler. param is final so the 334 retry
     * and the activation path can reuse it unchanged.
     */
    public void login(final HashMap<String, String> param) {
        final Map params = Login.loginUrl(param, false, null);
        final String loginUrl = (String) params.get("url");

        HttpUtil.newHttpsIntance(getActivity())
                .httpsPostJSON(getActivity(), loginUrl, params, new SdkJsonReqHandler(params) {
                    @Override
                    public void ReqNo(Object arg0, NetException arg1) {

                        // On a network failure the loading dialog stops and the connection toast
                        // is shown; the SDK is not told of a failed login here.
                        arg1.printStackTrace();

                        LoadingDialogHelper.stopProgressDialog();
                        SdkTextProvider.showInternetFailedToast();
                    }

                    @Override
                    public void ReqYes(Object arg0, String arg1) {
                        LogUtil.debug("SdkJsonReqHandler", "login:" + arg1);
                        try {

                            RespModel rm = JsonParser.parseJson(arg1, RespModel.class);
                            if (rm != null) {
                                // On 200 this handler returns without stopping the loading dialog;
                                // on 801 and 334 it stops the dialog before opening another one.
                                if (rm.getErrno() == 200) {
                                    callLoginSucc(param, rm);
                                    return;
                                } else if (rm.getErrno() == 801) {
                                    //激活
                                    LoadingDialogHelper.stopProgressDialog();
                                    gameActive(param);
                                    return;

                                } else if (rm.getErrno() == 334) {

                                    LoadingDialogHelper.stopProgressDialog();

                                    String userName = param.get("USERNAME");
                                    // Without a username there is no account to close, so the
                                    // OAuth failure toast is shown instead.
                                    if (userName == null || userName.length() == 0) {
                                        SdkTextProvider.showOauthFailedToast();
                                        return;
                                    }

                                    String type = param.get("TYPE");

                                    // Stores the credentials before the prompt, except for
                                    // USER_NOTREGISTER logins or maps that have no PWD.
                                    if (!"USER_NOTREGISTER".equals(type) && param.containsKey("PWD")) {
                                        LoginDataUtils.saveLoginAccountData(getActivity(), userName, param.get("PWD"), type);
                                    }

                                    int isMail = userName.contains("@") ? 4 : 1;

                                    CloseAccountDialog.showCloseAccount(userName, isMail)
                                            .setCloseAccount(new CloseAccountDialog.CloseAccount() {
                                                @Override
                                                public void onResult(boolean isCloseAccount) {
                                                    // Confirming restarts the loading dialog and resends
                                                    // the same parameter map; declining dismisses the
                                                    // login dialog.
                                                    if (isCloseAccount) {
                                                        LoadingDialogHelper.startProgressDialog(getActivity());
                                                        login(param);
                                                    } else {
                                                        dismiss();
                                                    }
                                                }
                                            });
                                    return;
                                }
                            }

                            // Any other errno, or a body that parses to null, ends here: the
                            // loading dialog stops and no message is shown.
                            LoadingDialogHelper.stopProgressDialog();
                        } catch (Exception e) {
                            // A parse or callback exception stops the loading dialog and shows the
                            // OAuth failure toast.
                            e.printStackTrace();
                            LoadingDialogHelper.stopProgressDialog();
                            SdkTextProvider.showOauthFailedToast();
                        }
                    }
                });
    }

    /* 成功的回调 */
    private void callLoginSucc(HashMap<String, String> param, RespModel rm) {

        // If a token is already held from an earlier login, the floating view is hidden first.
        String mToken = IlongSDK.mToken;
        if (mToken != null && !mToken.isEmpty()) {
            IlongSDK.getInstance().hideFloatView();
        }

        ResponseData resp = JsonParser.parseJson(rm.getData(), ResponseData.class);
        String type = param.get("TYPE");

        // The login type is recorded and saved before the response is checked, so it changes even
        // when the token check below fails.
        IlongSDK.TYPE_USER = type;
        DeviceUtil.saveLoginType(getActivity());

        // Success needs both app_session and access_token. If either is empty or the data does not
        // parse, loginFailed is called with the localized message and the static token and session
        // keep their old values.
        if (resp == null || TextUtils.isEmpty(resp.getApp_session()) || TextUtils.isEmpty(resp.getAccess_token())) {
            SdkTextProvider.showOauthFailedToast();
            IlongSDK.getInstance().loginFailed(LocalizedStrings.loginFailed);
        } else {
            IlongSDK.mToken = resp.getAccess_token();
            IlongSDK.mSession = resp.getApp_session();
            // The new token is stamped with the current time in milliseconds.
            IlongSDK.getInstance().setUserToken(System.currentTimeMillis());
        }

        // Credentials are saved for every type except USER_NOTREGISTER, whether or not the token
        // check above passed.
        if (!"USER_NOTREGISTER".equals(type) && param.containsKey("PWD")) {
            LoginDataUtils.saveLoginAccountData(getActivity(), param.get("USERNAME"), param.get("PWD"), type);
        }

    }

    /* 账号登录 */
    private void accountLogin(String username, String password) {

        // The emptiness check is repeated because the activation onComplete path calls this method
        // directly, without the click listener's checks. An "@" anywhere in the name selects email
        // login.
        if (username != null && username.length() > 0 && password != null && password.length() > 0) {
            if (username.contains("@")) {//判断是否为邮箱
                emailLogin(username, password);
                return;
            }
            userLogin(username, password);
        } else {
            ToastUtils.showShort(getString(R.string.activity_login_input));
        }

    }

    /* 游戏激活 */
    private void gameActive(final HashMap<String, String> param) {
        // The code defaults to 0 when pack info or its activation method is missing, and 0 matches
        // neither case, so nothing is shown. Code 1 points the user to the activation message as a
        // link; code 2 opens the in-app activation dialog.
        int activationMethodCode = 0;
        if (IlongSDK.packInfoModel != null && IlongSDK.packInfoModel.getActivationMethod() != null) {
            activationMethodCode = IlongSDK.packInfoModel.getActivationMethod().getActivationMethodCode();
        }
        switch (activationMethodCode) {
            case 1:
                // A non-cancelable notice whose callback opens the activation method's msg as a
                // URI with ACTION_VIEW when that text is non-empty.
                LYBaseDialog alert = new LYBaseDialog(getActivity());
                alert.show();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                alert.setShowContent(getString(R.string.activity_login_5));
                alert.setCallBack(new ILongCallBack() {
                    @Override
                    public void onCall() {
                        if (IlongSDK.packInfoModel != null
                                && !TextUtils.isEmpty(IlongSDK.packInfoModel.getActivationMethod().getMsg())) {
                            Uri uri = Uri.parse(IlongSDK.packInfoModel.getActivationMethod().getMsg());
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    }
                });
                return;
            case 2:
                ActivationDialog activationDialog = new ActivationDialog(IlongSDK.getActivity());
                activationDialog.show();
                // Case 2 is reached only when getActivationMethod() returned non-null above, and
                // the unguarded calls here and in the listener rely on that.
                activationDialog.setNameAndNotice(param.get("USERNAME"), IlongSDK.packInfoModel.getActivationMethod());
                activationDialog.setOnStatusListener(new ActivationDialog.OnActivationStatusListener() {
                    @Override
                    public void onCancel() {
                        //取消
                        if (IlongSDK.packInfoModel != null && !TextUtils.isEmpty(IlongSDK.packInfoModel.getActivationMethod().getCancel_info())) {
                            ToastUtils.showToast(IlongSDK.getActivity(), IlongSDK.packInfoModel.getActivationMethod().getCancel_info());
                        }
                    }

                    @Override
                    public void onComplete() {
                        //完成
                        if (param.containsKey("USERNAME") && param.containsKey("PWD")) {
                            accountLogin(param.get("USERNAME"), param.get("PWD"));
                        }
                    }
                });
                return;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the SDK's reference so it does not keep this dismissed dialog.
        IlongSDK.getInstance().loginDialog = null;
    }

    @Override
    public void onBack() {
        super.onBack();
        // Back closes the dialog after the base class has handled it.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_activity_sdk, container);

        // The account must be read before initView, which copies it into the username field; a
        // missing key gives "".
        if (getArguments() != null) {
            account = getArguments().getString("account", "");
        }

        initView(view);
        return view;
    }

    /**
     * Packs the credentials into a JSON object with username and password keys and passes its text
     * to DeviceUtil.encodeData; exceptions from either step reach the caller.
     */
    private String makeUserInfo(String username, String password) throws Exception {
        JSONObject jb = new JSONObject();
        jb.put("username", username);
        jb.put("password", password);

        return DeviceUtil.encodeData(jb.toString());
    }

    private void userLogin(String username, String password) {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("TYPE", "USER_NORMAL");
        para.put("USERNAME", username);
        para.put("PWD", password);
        // If encoding fails, a toast is shown and no request is sent.
        String content = "";
        try {
            content = makeUserInfo(username, password);
        } catch (Exception e) {
            e.printStackTrace();
            SdkTextProvider.showOauthFailedToast();
            return;
        }

        para.put("CONTENT", content);
        login(para);
    }

}
