/*
 * Runs the two-step email registration dialog. The first panel loads an image code from the
 * server, then sends the email address, the typed image code and the stored verify token to
 * request an email code. When that request succeeds, a second panel replaces the first inside the
 * same frame and collects the email code and a password, which are posted to register the account.
 * On success the account is saved locally and the SDK's inner login starts. The image's verify
 * token lives in the shared static IlongSDK.imgToken, so an image must load before an email code
 * can be requested.
 */
package com.beltevik.sdk.ac;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that owns both registration panels and swaps them in frame_register_parent instead of
 * opening a second dialog.
 */
public class RegisterEmailDialogFragment extends BaseDialogFragment {

    /**
     * Container whose single child is either the image-code panel or the password panel.
     */
    private FrameLayout frame_register_parent;
    private RelativeLayout rlay_register_code_parent;
    private ImageView iv_register_email_back;// 返回上个页面
    private ImageView iv_register_email_close;// 关闭页面
    private EditText et_register_email;// 邮箱地址
    private EditText et_register_email_code;// 图形验证码
    private ImageView iv_register_email_imageCode; // 图形验证码
    private TextView tv_register_email; // 获取邮箱验证码
    private TextView tv_register_email_agreement;
    private CheckBox cb_sdk_register_email_agreement;

    /**
     * The password panel and its widgets stay null until the first successful email-code request
     * inflates them.
     */
    private View sdkRegisterEmailPassword;
    private EditText et_register_email_password_code;
    private EditText et_register_email_password;
    private ImageView iv_register_email_password_visible; // 密码可见标志
    private TextView tv_register_email_password; // 立即注册

    /**
     * Trimmed address taken when the email-code button is tapped, and reused later for
     * registration so both requests carry the same address.
     */
    private String email; // 邮箱账号
    /**
     * Limits automatic image reloads after a non-200 reply to one; a 200 reply resets it.
     */
    private boolean imgRetried; // 图形验证码失败后已自动重取一次

    /**
     * Looks up the first panel's views; it must run before initView and mClick, which use these
     * fields.
     */
    private void findID(View view) {
        frame_register_parent = view.findViewById(R.id.frame_register_parent);
        rlay_register_code_parent = view.findViewById(R.id.rlay_register_code_parent);
        iv_register_email_back = view.findViewById(R.id.iv_register_email_back);// 返回上个页面
        iv_register_email_close = view.findViewById(R.id.iv_register_email_close);// 关闭页面
        et_register_email = view.findViewById(R.id.et_register_email);// 邮箱地址
        et_register_email_code = view.findViewById(R.id.et_register_email_code);// 图形验证码
        iv_register_email_imageCode = view.findViewById(R.id.iv_register_email_imageCode);// 图形验证码
        tv_register_email = view.findViewById(R.id.tv_register_email); // 获取邮箱验证码
        tv_register_email_agreement= view.findViewById(R.id.tv_register_email_agreement);
        cb_sdk_register_email_agreement = view.findViewById(R.id.cb_sdk_register_email_agreement);
    }

    /**
     * Builds the agreement text with two tappable links, disables the email-code button and loads
     * the first image code.
     */
    private void initView(){
        String first = getString(R.string.sdk_one_key_login_checkbox_tip);
        String name = getString(R.string.text_reg_info_name);
        String my = getString(R.string.text_reg_info_my);

        // The three strings are joined in order, so each span's offsets below are sums of the
        // preceding pieces' lengths.
        String registerString = first+name+my;
        tv_register_email_agreement.setHighlightColor(getResources().getColor(android.R.color.transparent));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(registerString);
        // The user-agreement link covers only the middle piece; with pieces of lengths 5, 4 and 6
        // it spans [5, 9) and the privacy link spans [9, 15).
        spannableStringBuilder.setSpan(BaseUtil.createAgreeSpan(SdkTextProvider.getUserAgreementUrl(),getString(R.string.text_register_rules_1)), getString(R.string.sdk_one_key_login_checkbox_tip).length(), getString(R.string.sdk_one_key_login_checkbox_tip).length() + getString(R.string.text_reg_info_name).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The privacy link covers the third piece and ends at the full text length.
        spannableStringBuilder.setSpan(BaseUtil.createAgreeSpan(SdkTextProvider.getPrivacyUrl(),getString(R.string.text_reg_info_my)), getString(R.string.sdk_one_key_login_checkbox_tip).length() + getString(R.string.text_reg_info_name).length(), getString(R.string.sdk_one_key_login_checkbox_tip).length() + getString(R.string.text_reg_info_name).length() + getString(R.string.text_reg_info_my).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_register_email_agreement.setText(spannableStringBuilder);
        tv_register_email_agreement.setMovementMethod(LinkMovementMethod.getInstance());

        tv_register_email_agreement.setText(spannableStringBuilder);

        // Starts disabled because both inputs are empty and the agreement box is not yet known to
        // be checked.
        tv_register_email.setEnabled(false);

        // Runs before mClick adds the text watchers, so clearing the code field here does not fire
        // them.
        getVerifyImg();
    }

    /**
     * Wires every control on the first panel; the three enable rules below together keep the
     * email-code button active only when the email, the image code and the agreement box are all
     * filled in.
     */
    private void mClick() {
        // 返回上个页面
        iv_register_email_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 关闭页面
        iv_register_email_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                IlongSDK.getInstance().loginCancel();
            }
        });

        // 邮箱账号
        et_register_email.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty email enables the button only if the image code is filled and the
                // agreement box is checked; an empty email always disables it.
                if (s.length() > 0) {
                    if (TextUtils.isEmpty(et_register_email_code.getText().toString().trim())) {
                        return;
                    }

                    // Returning early leaves the button in whatever state it was, so the checkbox
                    // listener must enable it once the box is ticked later.
                    if(!cb_sdk_register_email_agreement.isChecked()){
                        return;
                    }
                    tv_register_email.setEnabled(true);
                } else {
                    tv_register_email.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 图形验证码
        et_register_email_code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the email watcher with the two fields' roles swapped; clearing the code
                // field, as getVerifyImg does, therefore disables the button.
                if (s.length() > 0) {
                    if (TextUtils.isEmpty(et_register_email.getText().toString().trim())) {
                        return;
                    }
                    if(!cb_sdk_register_email_agreement.isChecked()){
                        return;
                    }
                    tv_register_email.setEnabled(true);
                } else {
                    tv_register_email.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        cb_sdk_register_email_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recomputes the button state from all three conditions at once, so unticking the
                // box disables it even when both fields are filled.
                tv_register_email.setEnabled(isChecked && (!TextUtils.isEmpty(et_register_email.getText().toString().trim())) && (!TextUtils.isEmpty(et_register_email_code.getText().toString())));
            }
        });

        // 切换图形验证
        iv_register_email_imageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyImg();
            }
        });

        // 立即获取邮箱验证码
        tv_register_email.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                email = et_register_email.getText().toString().trim();
                // Stops here when the address fails the login helper's email check; no request is
                // sent.
                if (!Login.verifyRegParamForEMail(v.getContext(),email)) {
                    return;
                }
                sendSmsAndSetPwd();
            }
        });
    }

    /**
     * Shows a new dialog on the SDK's current activity under the tag "register_email".
     */
    public static void showEmailRegister() {
        RegisterEmailDialogFragment registerEmailDialogFragment = new RegisterEmailDialogFragment();
        registerEmailDialogFragment.show(IlongSDK.getActivity().getFragmentManager(), "register_email");
    }

    /**
     * Inflates the layout, then binds the views, sets up the initial state, and attaches the
     * listeners, in that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.sdk_layout_register_email, container);
        findID(view);
        initView();
        mClick();
        return view;
    }

    // 获取图片验证码
    public void getVerifyImg() {
        // Clears any code typed for the previous image; after mClick has run, this also fires the
        // code watcher and disables the email-code button.
        et_register_email_code.setText("");
        // Each branch of the reply handler below stops this spinner, including the one that starts
        // another load.
        LoadingDialogHelper.startProgressDialog(getActivity());
        String url = Constant.httpsHost+ "/account/code/img";
        Map<String, Object> params = new HashMap<String, Object>(0);
        // The purpose value tells the server which flow the image code belongs to.
        params.put("purpose", "EMAIL_REGISTER_CODE");
        HttpUtil.newHttpsIntance(getActivity()).httpsPostJSON(getActivity(), url, params, new SdkJsonReqHandler(params) {
            @Override
            public void ReqNo(Object param, NetException e) {
                LoadingDialogHelper.stopProgressDialog();
                ToastUtils.showToast(getActivity(), "发送失败," + e.getMessage());
            }

            @Override
            public void ReqYes(Object param, String val) {
                LoadingDialogHelper.stopProgressDialog();
                RespModel model = JsonParser.parseJson(val, RespModel.class);
                // Only errno 200 counts as success; a null parse result falls into the error
                // branch.
                if (model != null && model.getErrno() == 200) {
                    imgRetried = false;
                    try {
                        // The reply's data field is itself a JSON string holding the Base64 image
                        // and its verify token.
                        JSONObject jsonObject = new JSONObject(model.getData());
                        iv_register_email_imageCode.setImageBitmap(stringtoBitmap(jsonObject.getString("image")));
                        // Stored statically so sendSmsAndSetPwd can send it with the typed code; a
                        // later image load overwrites it.
                        IlongSDK.imgToken = jsonObject.getString("verifyToken");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtils.showToast(getActivity(), LocalizedStrings.commonErrorMessage);
                    // On a non-200 reply a new image is requested at once, but only once in a
                    // row; after that the player taps the image to try again.
                    if (!imgRetried) {
                        imgRetried = true;
                        getVerifyImg();
                    }
                }
            }
        });
    }

    @Override
    public void onBack() {
        super.onBack();
        dismiss();
    }

    // 获取邮箱验证码
    public void sendSmsAndSetPwd() {
        // Requests the email code by sending the image-code answer together with the token from
        // the most recent image load.
        Map<String, Object> reqMap = new HashMap<String, Object>(0);
        String url = Constant.httpsHost + "/v2/register/email-code";
        reqMap.put("email", email);
        reqMap.put("clientId", IlongSDK.getInstance().getAppId());
        reqMap.put("packKey", IlongSDK.getInstance().getSid());
        reqMap.put("isDemo", 0);
        // Holds whatever token the latest successful getVerifyImg stored, so the code sent next to
        // it must be read from that same image.
        reqMap.put("verifyToken", IlongSDK.imgToken);
        reqMap.put("verifyCode", et_register_email_code.getText().toString().trim());
        // Sends "0" when BaseUtil.isZh() is true and "1" otherwise.
        reqMap.put("isOversea", BaseUtil.isZh()?"0":"1");
        reqMap.put("lang",BaseUtil.getLang());
        LoadingDialogHelper.startProgressDialog(getActivity());
        HttpUtil.newHttpsIntance(getActivity()).httpsPostJSON(getActivity(), url, reqMap, new SdkJsonReqHandler(reqMap) {

            @Override
            public void ReqNo(Object request, NetException e) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object request, String json) {
                LoadingDialogHelper.stopProgressDialog();
                RespModel model = JsonParser.parseJson(json, RespModel.class);
                // On errno 200 the user is told the code was sent and the password panel is shown.
                if (model != null && model.getErrno() == 200) {
                    ToastUtils.showToast(getActivity(), SdkTextProvider.getCodeSentText());
                    showSetPassword();
                } else {
                    // Any other reply loads a fresh image and clears the typed code, so the next
                    // try uses a new token.
                    getVerifyImg();
                    if(et_register_email_code!=null){
                        et_register_email_code.setText("");
                    }
                }
            }
        });
    }

    /**
     * Inflates the password panel and attaches its listeners only on the first call; later calls
     * reuse the same views and the text already in them.
     */
    private void showSetPassword() {
        // Guarding on the null view keeps listeners from being added twice when the user goes back
        // and requests another email code.
        if (sdkRegisterEmailPassword == null) {
            sdkRegisterEmailPassword = LayoutInflater.from(getActivity()).inflate(R.layout.sdk_register_email_password, null);
            et_register_email_password_code = sdkRegisterEmailPassword.findViewById(R.id.et_register_email_password_code);
            et_register_email_password = sdkRegisterEmailPassword.findViewById(R.id.et_register_email_password);
            iv_register_email_password_visible = sdkRegisterEmailPassword.findViewById(R.id.iv_register_email_password_visible);
            tv_register_email_password = sdkRegisterEmailPassword.findViewById(R.id.tv_register_email_password);
            // Disabled until both the email code and the password are non-empty, under the two
            // watchers below.
            tv_register_email_password.setEnabled(false);

            sdkRegisterEmailPassword.findViewById(R.id.iv_register_email_password_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back puts the kept image-code panel back into the frame and loads a
                    // new image for another request.
                    frame_register_parent.removeAllViews();
                    frame_register_parent.addView(rlay_register_code_parent);
                    getVerifyImg();
                    if(et_register_email_code!=null){
                        et_register_email_code.setText("");
                    }
                }
            });

            sdkRegisterEmailPassword.findViewById(R.id.iv_register_email_password_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IlongSDK.getInstance().loginCancel();
                    dismiss();
                }
            });

            iv_register_email_password_visible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon's selected state tracks whether the password is shown: unselected
                    // means hidden, so a tap reveals it.
                    if (!iv_register_email_password_visible.isSelected()) {
                        et_register_email_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        iv_register_email_password_visible.setImageResource(ThemeUtils.resolveThemeResourceId(v.getContext(),R.attr.ly_sdk_password_visible));
                    } else {
                        iv_register_email_password_visible.setImageResource(ThemeUtils.resolveThemeResourceId(v.getContext(),R.attr.ly_sdk_password_invisible));
                        et_register_email_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Changing the transformation method resets the cursor, so it is moved back to
                    // the end of the text.
                    et_register_email_password.setSelection(et_register_email_password.getText().toString().length());
                    // Flipped after the branch so the next tap takes the other path.
                    iv_register_email_password_visible.setSelected(!iv_register_email_password_visible.isSelected());
                }
            });

            et_register_email_password_code.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same paired-field rule as the first panel, without any checkbox: each field
                    // enables the button only when the other is also non-empty.
                    if(s.length()>0){
                        if (TextUtils.isEmpty(et_register_email_password.getText().toString().trim())){
                            return;
                        }
                        tv_register_email_password.setEnabled(true);
                    }else{
                        tv_register_email_password.setEnabled(false);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            et_register_email_password.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(s.length()>0){
                        if (TextUtils.isEmpty(et_register_email_password_code.getText().toString().trim())){
                            return;
                        }
                        tv_register_email_password.setEnabled(true);
                    }else{
                        tv_register_email_password.setEnabled(false);
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            tv_register_email_password.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String password = et_register_email_password.getText().toString().trim();
                    String code = et_register_email_password_code.getText().toString().trim();
                    // Validates the saved email together with the code and password; registration
                    // is sent only if all three pass.
                    if (!Login.verifyRegParamForEMail(v.getContext(), email,code,password)) {
                        return;
                    }
                    registerByEMail(email, code, password);
                }
            });
        }
        // Runs on every call, whether or not the panel was just inflated, replacing the image-code
        // panel in the frame.
        frame_register_parent.removeAllViews();
        frame_register_parent.addView(sdkRegisterEmailPassword);
    }

    /**
     * Decodes a Base64 string into a Bitmap, returning null when decoding fails; a null bitmap
     * then leaves the image view empty.
     */
    public Bitmap stringtoBitmap(String string) {
        Bitmap bitmap = null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which the catch
            // turns into a null result.
            byte[] bytes = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Posts the registration and, on errno 200, saves the credentials and hands control to the
     * SDK's login flow.
     */
    private void registerByEMail(final String username, final String verifyCode, final String password) {
        String url = Constant.httpsHost + "/register/email";
        LoadingDialogHelper.startProgressDialog(getActivity());
        Map<String, Object> params = new HashMap<String, Object>(0);
        params.put("clientId", IlongSDK.getInstance().getAppId());
        params.put("packKey", IlongSDK.getInstance().getSid());
        params.put("email", username);
        params.put("password", password);
        params.put("code", verifyCode);
        params.put("lang", BaseUtil.getLang());

        HttpUtil.newHttpsIntance(getActivity()).httpsPostJSON(getActivity(), url, params, new SdkJsonReqHandler(params) {
            @Override
            public void ReqNo(Object param, NetException e) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object param, String val) {
                LoadingDialogHelper.stopProgressDialog();
                RespModel model = JsonParser.parseJson(val, RespModel.class);
                // On any other reply, or a null parse, the spinner stops and the dialog stays open
                // with nothing else shown.
                if (model != null && model.getErrno() == 200) {
                    ToastUtils.showToast(getActivity(), SdkTextProvider.getRegisterSuccessText());
                    // Saves the email and password with the "USER_EMAIL" type, and does so before
                    // loginInner runs.
                    LoginDataUtils.saveLoginAccountData(getActivity(), username, password,"USER_EMAIL");
                    RegisterEmailDialogFragment.this.dismiss();

                    // The dialog is dismissed before the SDK clears its loading state and starts
                    // the inner login.
                    IlongSDK.getInstance().cancelLoadingAll();
                    IlongSDK.getInstance().loginInner(true);
                }
            }
        });
    }
}
