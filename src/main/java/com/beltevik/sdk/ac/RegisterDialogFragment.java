/*
 * Runs the phone-number registration dialog: the user requests an SMS code, enters it, accepts the
 * linked terms, and the register button starts a phone login through the base dialog. Once the
 * success override runs, the phone form is replaced by a set-password view, and the chosen
 * password is posted with the SDK's access token. On success the account is saved locally, the
 * dialog closes and the SDK records a user token. The mobile, code and password fields carry
 * values between these steps. Overseas builds are sent to the email registration dialog instead.
 */
package com.beltevik.sdk.ac;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.support.CountDownTextTimer;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.dialog.BaseLoginDialog;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;

import java.util.HashMap;
import java.util.Map;

public class RegisterDialogFragment extends BaseLoginDialog {

    private ImageView iv_sdk_register_close;
    private ImageView iv_sdk_register_back;
    private TextView tv_sdk_register_agreement;
    private TextView tv_sdk_register_verify_code;
    private TextView tv_sdk_register;
    private CheckBox cb_sdk_register_agreement;
    private EditText et_sdk_register_account;
    private EditText et_sdk_register_code;
    /**
     * Container whose children are swapped for the set-password view after login succeeds.
     */
    private FrameLayout ly_register_phone_parent;
    /**
     * Stays null until showSetPassword first runs; onBack uses that null to tell which stage the
     * dialog is in.
     */
    private View lySDKPWDView;
    private EditText ly_sdk_set_pwd_et;

    /**
     * Re-read from the account field on each verify-code or register tap, then reused by the login
     * callbacks and setPassword.
     */
    private String mobile; //手机号
    private String code;
    private String password;

    /**
     * Countdown shown on the verify-code button; null until a code has been sent and again after
     * onDestroyView.
     */
    private CountDownTextTimer timerDown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_layout_register_phone, container);
        findID(view);
        initView();
        mClick();
        return view;
    }

    private void findID(View view) {

        ly_register_phone_parent = view.findViewById(R.id.ly_register_phone_parent);
        iv_sdk_register_back = view.findViewById(R.id.iv_sdk_register_back);
        iv_sdk_register_close = view.findViewById(R.id.iv_sdk_register_close);
        tv_sdk_register_verify_code = view.findViewById(R.id.tv_sdk_register_verify_code);
        tv_sdk_register = view.findViewById(R.id.tv_sdk_register);
        et_sdk_register_account = view.findViewById(R.id.et_sdk_register_account);
        et_sdk_register_code = view.findViewById(R.id.et_sdk_register_code);
        cb_sdk_register_agreement = view.findViewById(R.id.cb_sdk_register_agreement);
        tv_sdk_register_agreement = view.findViewById(R.id.tv_sdk_register_agreement);
    }

    private void initView() {
        // The agreement text is three strings joined, and the two link spans are placed by their
        // lengths; for example, lengths 5, 4 and 6 give a first span over 5 to 9 and a second over
        // 9 to 15.
        String note = getString(R.string.sdk_one_key_login_checkbox_tip) + getString(R.string.text_reg_info_name) + getString(R.string.text_reg_info_my);
        // A transparent highlight keeps a tapped link from showing a coloured background.
        tv_sdk_register_agreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(note);
        spannableString.setSpan(BaseUtil.createAgreeSpan(SdkTextProvider.getUserAgreementUrl(), getString(R.string.text_reg_info_name)), getString(R.string.sdk_one_key_login_checkbox_tip).length(),
                getString(R.string.sdk_one_key_login_checkbox_tip).length() + getString(R.string.text_reg_info_name).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(BaseUtil.createAgreeSpan(SdkTextProvider.getPrivacyUrl(), getString(R.string.text_reg_info_my)),
                getString(R.string.sdk_one_key_login_checkbox_tip).length() + getString(R.string.text_reg_info_name).length(),
                getString(R.string.sdk_one_key_login_checkbox_tip).length() + getString(R.string.text_reg_info_name).length() + getString(R.string.text_reg_info_my).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_sdk_register_agreement.setText(spannableString);
        // Clickable spans only react to taps once LinkMovementMethod is set.
        tv_sdk_register_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tv_sdk_register_agreement.setText(spannableString);

        // The register button starts disabled and is enabled only by the three listeners below.
        tv_sdk_register.setEnabled(false);
    }

    private void mClick() {

        // Back only closes this dialog, while close also reports a login cancel to the SDK.
        iv_sdk_register_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterDialogFragment.this.dismiss();
            }
        });

        iv_sdk_register_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IlongSDK.getInstance().loginCancel();
                RegisterDialogFragment.this.dismiss();
            }
        });

        tv_sdk_register_verify_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is validated before any request is made, so an invalid number sends
                // nothing.
                mobile = et_sdk_register_account.getText().toString().trim();
                if (Login.verifyRegParamPhone(mobile)) {
                    sendSmsAndSetPwd();
                }
            }
        });


        et_sdk_register_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Typing enables the button only when the code field is non-blank and the
                // agreement is checked; clearing the field disables it, and otherwise the button
                // keeps its current state.
                if (s.length() > 0) {
                    if (TextUtils.isEmpty(et_sdk_register_code.getText().toString().trim())) {
                        return;
                    }

                    if (!cb_sdk_register_agreement.isChecked()) {
                        return;
                    }
                    tv_sdk_register.setEnabled(true);
                } else {
                    tv_sdk_register.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_sdk_register_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Mirrors the account listener: the button is enabled only when the account field
                // is also non-blank and the agreement is checked.
                if (s.length() > 0) {
                    if (TextUtils.isEmpty(et_sdk_register_account.getText().toString().trim())) {
                        return;
                    }

                    if (!cb_sdk_register_agreement.isChecked()) {
                        return;
                    }
                    tv_sdk_register.setEnabled(true);
                } else {
                    tv_sdk_register.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        cb_sdk_register_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box enables the button only when both fields are non-blank after
                // trimming; unchecking always disables it.
                if (isChecked) {
                    if (TextUtils.isEmpty(et_sdk_register_account.getText().toString().trim())
                            || TextUtils.isEmpty(et_sdk_register_code.getText().toString().trim())) {
                        return;
                    }
                    tv_sdk_register.setEnabled(true);
                } else {
                    tv_sdk_register.setEnabled(false);
                }
            }
        });

        tv_sdk_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mobile = et_sdk_register_account.getText().toString().trim();
                code = et_sdk_register_code.getText().toString().trim();

                // Both values are validated again on tap, because blank-but-spaced input can still
                // enable the button.
                if (Login.verifyPhoneAndCode(mobile, code)) {
                    loginAccount(mobile, code, "USER_NORMAL", "phone", true);
                }
            }
        });
    }

    private void setPassword() {

        // The progress dialog opened here is stopped in both response callbacks.
        LoadingDialogHelper.startProgressDialog(getActivity());

        String url = Constant.CenterhttpsHost + "/account/updatePassword.do";
        Map<String, Object> params = new HashMap<>(0);

        // The access token comes from the SDK's static token field; this method is reachable only
        // from the password view, which appears only after the login success override runs.
        params.put("accessToken", IlongSDK.mToken);
        params.put("password", this.password);

        HttpUtil http = HttpUtil.newHttpsIntance(getActivity());

        // A form-style post, unlike the JSON post used to send the SMS code.
        http.httpsPost(getActivity(), url, params, new SdkJsonReqHandler(params) {

            @Override
            public void ReqNo(Object request, NetException e) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object request, String jsonstr) {
                LoadingDialogHelper.stopProgressDialog();
                // An unsuccessful response leaves the password view open with no message from this
                // handler.
                if (NetworkUtils.isReturnSuc(getActivity(), jsonstr)) {
                    ToastUtils.showToast(getActivity(), SdkTextProvider.getRegisterSuccessText());

                    // Saves the mobile number with its new password under the same account type
                    // string used for the login.
                    LoginDataUtils.saveLoginAccountData(getActivity(), mobile, password, "USER_NORMAL");

                    // Order matters here: pending SDK loading is cleared and this dialog dismissed
                    // before a new progress dialog opens on the SDK's activity, which this method
                    // does not stop.
                    IlongSDK.getInstance().cancelLoadingAll();
                    RegisterDialogFragment.this.dismiss();
                    LoadingDialogHelper.startProgressDialog(IlongSDK.getActivity());

                    // Passes the current time in milliseconds to the SDK's setUserToken.
                    IlongSDK.getInstance().setUserToken(System.currentTimeMillis());


                }
            }
        });
    }

    @Override
    public void loginAccountSuccess() {
        //注册的手机号已经登录成功了
        UserPhoneInfo phoneInfo = new UserPhoneInfo(mobile, 3, "", "USER_NORMAL");
        phoneInfo.setTime(System.currentTimeMillis());
        LoginDataUtils.saveLoginData(getActivity(), mobile, phoneInfo);

        // Moves the dialog to its second stage, where closing or completing depends on the
        // password view.
        showSetPassword();
    }

    @Override
    public void loginAccountFailed(int code) {

        // On failure only the progress dialog is stopped, so the phone form stays open for another
        // try.
        LoadingDialogHelper.stopProgressDialog();
    }

    @Override
    public void onBack() {
        super.onBack();

        // Before the password view exists, back closes the dialog; after it exists, nothing beyond
        // the base behaviour happens.
        if (lySDKPWDView == null) {
            this.dismiss();
            return;
        }
    }

    public static void showRegister() {
        // The overseas flag routes registration to the email dialog and no phone dialog is
        // created.
        if (Constant.Is_Overseas) {
            RegisterEmailDialogFragment.showEmailRegister();
            return;
        }

        RegisterDialogFragment fragment = new RegisterDialogFragment();
        // Shown through the SDK activity's fragment manager under the tag "register".
        FragmentManager fm = IlongSDK.getActivity().getFragmentManager();
        fragment.show(fm, "register");
    }

    private void showSetPassword() {

        // The password view is built and wired once; later calls only re-add it to the container.
        if (lySDKPWDView == null) {
            lySDKPWDView = LayoutInflater.from(getActivity()).inflate(R.layout.ly_set_password_dialog, null);

            lySDKPWDView.findViewById(R.id.ly_sdk_set_pwd_close_iv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IlongSDK.getInstance().loginCancel();
                    RegisterDialogFragment.this.dismiss();
                }
            });


            ly_sdk_set_pwd_et = lySDKPWDView.findViewById(R.id.ly_sdk_set_pwd_et);

            TextView ly_sdk_set_pwd_tv = lySDKPWDView.findViewById(R.id.ly_sdk_set_pwd_tv);
            // The submit button starts disabled and is handed to the input watcher together with
            // the password field.
            ly_sdk_set_pwd_tv.setEnabled(false);

            //密码监听
            ly_sdk_set_pwd_et.addTextChangedListener(new TextInputWatcher(ly_sdk_set_pwd_tv, ly_sdk_set_pwd_et));


            ly_sdk_set_pwd_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    password = ly_sdk_set_pwd_et.getText().toString().trim();
                    // Only a password that passes the check is sent; otherwise no request is made.
                    if (Login.verifyPassword(view.getContext(), password)) {
                        setPassword();
                    }
                }
            });
        }

        // Removing the phone form first leaves the password view as the container's only child.
        ly_register_phone_parent.removeAllViews();
        ly_register_phone_parent.addView(lySDKPWDView);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling the countdown stops it from updating the verify-code view after the view is
        // destroyed.
        if (timerDown != null) {
            timerDown.cancel();
        }

        timerDown = null;
    }

    //发送短信验证码
    public void sendSmsAndSetPwd() {
        // Requests an SMS code for the current mobile and starts the button countdown only when
        // the response parses with errno 200.
        Map<String, Object> params = new HashMap<>();

        String url = Constant.httpsHost + "/V201601/Sms/login";
        params.put("mobile", this.mobile);

        params.put("client_id", IlongSDK.getInstance().getAppId());
        params.put("mobile_check", true);
        LoadingDialogHelper.startProgressDialog(getActivity());
        HttpUtil http = HttpUtil.newHttpsIntance(getActivity());
        http.httpsPostJSON(getActivity(), url, params, new SdkJsonReqHandler(params) {

            @Override
            public void ReqNo(Object request, NetException e) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object request, String jsonstr) {
                LoadingDialogHelper.stopProgressDialog();
                RespModel model = JsonParser.parseJson(jsonstr, RespModel.class);

                // An unparsable response or any errno other than 200 returns silently, with no
                // message and no countdown.
                if (model == null) {
                    return;
                }

                if (model.getErrno() != 200) {
                    return;
                }

                ToastUtils.showToast(getActivity(), SdkTextProvider.getCodeSentText());

                startCountDown();
            }

        });
    }


    private void startCountDown() {

        // Guards against the verify-code view not having been bound yet.
        if (tv_sdk_register_verify_code == null) {
            return;
        }

        // Cancelling the previous timer keeps two countdowns from writing to the same view when
        // codes are requested again.
        if (timerDown != null) {
            timerDown.cancel();
        }

        // Sixty seconds in total with a one-second tick, which is sixty updates.
        timerDown = new CountDownTextTimer(tv_sdk_register_verify_code, 60000L, 1000L);
        timerDown.start();
    }
}
