/*
 * Runs the dialog that upgrades a guest account to one bound to a phone number or an email
 * address, in two pages stacked in one container. onCreateView reads the force flag and calls
 * initView, which picks email when Constant.Is_Overseas is set and phone otherwise. The first page
 * takes the account name, plus an image captcha for email; sendVerifyCode checks it and
 * sendSmsAndSetPwd asks the server for a code. On errno 200 initUpgradePwdView adds the
 * code-and-password page, whose finish button calls upgradeByPhone or upgradeByEMail. On success
 * those save the credentials, log out and log in again; every cancel path reports failure through
 * callback.
 */
package com.beltevik.sdk.ac;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.LoginHelper;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.dialog.LYBaseDialog;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.i.ILongUpdateAccountCallback;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields from the second page (ilong_reg_pwd, editCode, sendMsgTips_tv, close_eye_bt) stay
 * null until a code request first returns errno 200 and initUpgradePwdView runs; the first page's
 * fields are set in initAccountUpgradeView.
 */
public class DialogUpdateAccount extends BaseDialogFragment {
    /**
     * The values 0 and 1 drive the switches in both pages; the finish button also routes a value
     * of 2 to upgradeByUser.
     */
    public static final int UPGRADE_TYPE_PHONE = 0;
    public static final int UPGRADE_TYPE_EMAIL = 1;
    /**
     * Bundle key written by showUpdateAccount and read back in onCreateView.
     */
    public static final String FORCE_UPDATE = "isForceUpdate";
    private EditText ilong_reg_usernme;
    //登录密码
    private EditText ilong_reg_pwd;
    //请开关密码
    private ImageView close_eye_bt;
    //验证码
    private EditText editCode;
    /**
     * Trimmed account name taken when a code is requested; the second page shows it after the
     * "sent to" prefix.
     */
    private String accountNameTips;
    private EditText etImageCode;
    //发送成功label
    private TextView sendMsgTips_tv;

    private LayoutInflater mInflater;
    private Activity mContext;

    private LYBaseDialog bindCancelDialog;

    private View accountUpgradeView;
    private View accountUpgradePwdView;

    private FrameLayout layoutContainer;
    private ImageView ivImageCode;
    /**
     * imageCode and imageToken hold the captcha answer and token that were sent with the
     * email-code request, so that upgradeByEMail sends that same pair later.
     */
    private String imageCode;
    private String imageToken;
    /**
     * Limits the automatic captcha refetch in getVerifyImg to one in a row; it is reset after each
     * successful fetch.
     */
    private boolean imgRetried;
    /**
     * When true, giving up the upgrade also logs the guest out (see callback).
     */
    private boolean isForceUpdate = false;

    /**
     * Reports how the upgrade ended. On failure of a forced upgrade it first runs the internal
     * logout and sends a GUEST logout to the login callback. Only then does it notify the update
     * callback, if one is registered: onSuccess, or onFailed with code 2. If no update callback is
     * set, the forced logout still happens.
     */
    private void callback(boolean isSuccess) {
        if(!isSuccess && isForceUpdate){
            IlongSDK.getInstance().logoutInner();
            IlongSDK.getInstance().callbackLogin.onLogout(LogoutType.GUEST);
        }

        ILongUpdateAccountCallback accountCallback = IlongSDK.getInstance().mILongUpdateAccountCallback;
        if(accountCallback != null){
            if(isSuccess){
                accountCallback.onSuccess();
            }else{
                accountCallback.onFailed(2);
            }
        }
    }

    /**
     * The loader is driven through static helper calls, so every request path must pair its start
     * with a stop, on success, error and early return alike.
     */
    private void dissmissProgressDialog(){
        LoadingDialogHelper.stopProgressDialog();
    }

    private void showProgressDialog(){
        LoadingDialogHelper.startProgressDialog(mContext);
    }

    /**
     * Removing the previous page view before inflating keeps repeated calls from stacking copies.
     * The view is inflated with attachToRoot false and added to the container only at the end,
     * after its listeners and input mode are set.
     */
    private void initAccountUpgradeView(final int upgradeType){
        if(accountUpgradeView != null){
            layoutContainer.removeView(accountUpgradeView);
        }

        accountUpgradeView = mInflater.inflate(R.layout.ilong_layout_account_update, layoutContainer,
                false);
        ilong_reg_usernme = accountUpgradeView.findViewById(R.id.ilong_reg_usernme);
        ivImageCode = accountUpgradeView.findViewById(R.id.ilong_iv_imageCode);
        etImageCode = accountUpgradeView.findViewById(R.id.ilong_et_imageCode);
        RelativeLayout imageCodeParentView = accountUpgradeView.findViewById(R.id.rlay_upgrade_code_parent);
        TextView tvTelPrefix = accountUpgradeView.findViewById(R.id.ilong_reg_areaNumb);
        TextView toTextView = accountUpgradeView.findViewById(R.id.upgrade_to_login_tv);

        ivImageCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyImg();
            }
        });

        toTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToLoginTipsDialog();
            }
        });

        ImageView ivBack = accountUpgradeView.findViewById(R.id.iv_account_upgrade_back);
        View ivClose = accountUpgradeView.findViewById(R.id.iv_account_upgrade_close);

        // When the guest reaches this page before a login has succeeded, the back arrow goes back
        // to the guest tips dialog. The close icon is made INVISIBLE rather than GONE, so it still
        // keeps its place in the layout.
        if(!IlongSDK.getInstance().isLoginSuccess){
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginHelper.showGuestTipsDialogOnLogin(IlongSDK.getActivity(), 1, null);
                    dismiss();
                }
            });

            ivClose.setVisibility(View.INVISIBLE);
        }

        // Close stops any loader, reports failure (which logs out under a forced upgrade) and
        // dismisses the dialog.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissProgressDialog();
                callback(false);
                dismiss();
            }
        });

        // The Login helpers check the name first, and the default branch returns, so only phone
        // and email reach sendVerifyCode. sendVerifyCode then applies its own format checks.
        accountUpgradeView.findViewById(R.id.ly_upgrade_next_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountName = ilong_reg_usernme.getText().toString().trim();
                switch (upgradeType) {
                    case UPGRADE_TYPE_PHONE:
                        if (!Login.verifyRegParamPhone(accountName)) {
                            return;
                        }
                        break;

                    case UPGRADE_TYPE_EMAIL:
                        if (!Login.verifyRegParamForEMail(v.getContext(), accountName)) {
                            return;
                        }
                        break;

                    default:
                        return;
                }

                sendVerifyCode(upgradeType);
            }
        });

        switch (upgradeType) {
            case UPGRADE_TYPE_PHONE:
                // The 11-character cap matches the length check in sendVerifyCode. The captcha row
                // is hidden because the phone code request sends no image code.
                InputFilter[] phoneFilters = { new InputFilter.LengthFilter(11) };
                ilong_reg_usernme.setFilters(phoneFilters);
                ilong_reg_usernme.setText(null);
                ilong_reg_usernme.setHint(R.string.text_input_phone_length11_hint);
                ilong_reg_usernme.setInputType(EditorInfo.TYPE_CLASS_PHONE);
                tvTelPrefix.setVisibility(View.VISIBLE);
                imageCodeParentView.setVisibility(View.GONE);
                break;

            case UPGRADE_TYPE_EMAIL:
                // Email input is capped at 28 characters. The captcha row is shown and filled at
                // once, because the email-code request fails early without an image answer.
                InputFilter[] mailFilters = {new InputFilter.LengthFilter(28)};
                ilong_reg_usernme.setFilters(mailFilters);
                ilong_reg_usernme.setText("");
                ilong_reg_usernme.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                ilong_reg_usernme.setHint(R.string.ilong_email_null_hint);
                imageCodeParentView.setVisibility(View.VISIBLE);
                tvTelPrefix.setVisibility(View.GONE);
                getVerifyImg();
                break;

            default:
                break;
        }

        layoutContainer.addView(accountUpgradeView);
    }

    /**
     * Adds the second page on top of the first in the same container. The first page stays
     * underneath, so the back arrow only has to remove this view to show the first page again with
     * its typed name.
     */
    private void initUpgradePwdView(final int upgradeType){
        accountUpgradePwdView = mInflater.inflate(R.layout.ilong_layout_account_update_2, layoutContainer,
                false);
        ilong_reg_pwd = accountUpgradePwdView.findViewById(R.id.ilong_reg_pwd);

        accountUpgradePwdView.findViewById(R.id.account_up_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(accountUpgradePwdView != null){
                    layoutContainer.removeView(accountUpgradePwdView);
                }
            }
        });

        // accountNameTips was set in sendSmsAndSetPwd before the request that led here, so the
        // label shows the name the code was sent to.
        sendMsgTips_tv = accountUpgradePwdView.findViewById(R.id.ilong_register_tips);
        sendMsgTips_tv.setText(String.format("%s%s",
                getString(R.string.text_reg_sendTips),
                accountNameTips));

        // Unlike the first page's close, this one dismisses before it reports failure through
        // callback.
        accountUpgradePwdView.findViewById(R.id.ilong_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissProgressDialog();
                dismiss();
                callback(false);
            }
        });

        editCode = accountUpgradePwdView.findViewById(R.id.v_edittext);
        final TextView finishButton = accountUpgradePwdView.findViewById(R.id.ilong_onkey_regist_finished);

        // The button starts disabled. Enabling it is left to the two TextInputWatchers attached
        // below; each is given the button and the other field.
        finishButton.setEnabled(false);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user name still comes from the first page's field, which stays in the
                // container beneath this page.
                String userName = ilong_reg_usernme.getText().toString().trim();
                String psw = ilong_reg_pwd.getText().toString().trim();
                String smsCode = editCode.getText().toString().trim();

                switch (upgradeType) {
                    case UPGRADE_TYPE_PHONE:
                        if (Login.verifyRegParamPhone(userName, smsCode, psw)) {
                            upgradeByPhone(userName, smsCode, psw);
                        }
                        break;

                    case UPGRADE_TYPE_EMAIL:
                        if(Login.verifyRegParamForEMail(mContext, userName, smsCode, psw)) {
                            upgradeByEMail(userName, smsCode, psw);
                        }
                        break;

                    // A type of 2 is checked as a user name and sent to upgradeByUser.
                    case 2:
                        if(Login.verifyRegParamUserName(mContext, userName, smsCode, psw)){
                            upgradeByUser(userName, smsCode, psw);
                        }
                        break;

                    default:
                        break;
                }
            }
        });

        ilong_reg_pwd.addTextChangedListener(new TextInputWatcher(finishButton, editCode));
        editCode.addTextChangedListener(new TextInputWatcher(finishButton, ilong_reg_pwd));

        switch (upgradeType) {
            case UPGRADE_TYPE_PHONE:
                // Phone codes get a numeric keyboard; email codes get plain text.
                editCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                ilong_reg_pwd.setText(null);
                break;

            case UPGRADE_TYPE_EMAIL:
                editCode.setInputType(InputType.TYPE_CLASS_TEXT);
                ilong_reg_pwd.setText(null);
                break;

            default:
                break;
        }

        //初始化眼睛
        close_eye_bt = accountUpgradePwdView.findViewById(R.id.ilong_close_eye_bt);
        // The selected state records whether the password is shown; it starts false, with the text
        // hidden.
        close_eye_bt.setSelected(false);

        close_eye_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!close_eye_bt.isSelected()) {
                    //显示密码，明文
                    ilong_reg_pwd.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    close_eye_bt.setImageResource(ThemeUtils.resolveThemeResourceId(v.getContext(), R.attr.ly_sdk_password_visible));
                } else {
                    //隐藏密码
                    close_eye_bt.setImageResource(ThemeUtils.resolveThemeResourceId(v.getContext(), R.attr.ly_sdk_password_invisible));
                    ilong_reg_pwd.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
                // After the transformation is swapped, the cursor is put back at the end of the
                // password before the selected state is flipped.
                ilong_reg_pwd.setSelection(ilong_reg_pwd.getText().toString().length());
                close_eye_bt.setSelected(!close_eye_bt.isSelected());
            }
        });

        // ivImageCode still points at the first page's image view, so this refetch updates that
        // image and replaces IlongSDK.imgToken. The imageToken field keeps the pair already sent
        // with the code request.
        getVerifyImg();

        layoutContainer.addView(accountUpgradePwdView);
    }

    private void initView(View inflatedView){
        layoutContainer = inflatedView.findViewById(R.id.ilong_dialog_container);

        if(Constant.Is_Overseas){
            initAccountUpgradeView(UPGRADE_TYPE_EMAIL);
        }else{
            initAccountUpgradeView(UPGRADE_TYPE_PHONE);
        }
    }

    /**
     * Phone numbers are read untrimmed, so surrounding spaces count toward the 11 characters. For
     * example, "13800000000" passes, while "23800000000" or a 10-digit entry shows the length
     * toast.
     */
    private void sendVerifyCode(int upgradeType) {
        String accountName = ilong_reg_usernme.getText().toString();
        if (upgradeType == UPGRADE_TYPE_PHONE) {
            if (TextUtils.isEmpty(accountName) || accountName.length() != 11 || !accountName.startsWith("1")) {
                ToastUtils.showToastRes(mContext, R.string.text_input_phone_length11);
                return;
            }

            sendSmsAndSetPwd(accountName, upgradeType);

        } else if (upgradeType == UPGRADE_TYPE_EMAIL) {
            if (TextUtils.isEmpty(accountName) || !accountName.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
                ToastUtils.showToastRes(mContext, R.string.center_safe_mail_mail_tip);
                return;
            }

            sendSmsAndSetPwd(accountName, upgradeType);
        } else {
            // Any other type is sent without a local format check.
            sendSmsAndSetPwd(accountName, upgradeType);
        }
    }

    /**
     * When confirmed, the dialog closes. A logged-in user gets a full logout; otherwise the
     * internal logout runs and the login screen opens with argument 2.
     */
    private void showToLoginTipsDialog() {
        LYBaseDialog dialog = new LYBaseDialog(mContext);
        dialog.show();
        dialog.setShowContent(getString(R.string.upgrade_to_login_tips));
        dialog.setCallBack(new ILongCallBack() {
            @Override
            public void onCall() {
                dismiss();
                if (IlongSDK.getInstance().isLoginSuccess) {
                    IlongSDK.getInstance().logout();
                } else {
                    IlongSDK.getInstance().logoutInner();
                    IlongSDK.getInstance().showLogin(2);
                }
            }
        });
    }

    /**
     *
     * @param isForceUpdate false表示可以手动点击×来取消升级
     */
    public static void showUpdateAccount(boolean isForceUpdate) {
        DialogUpdateAccount dialog = new DialogUpdateAccount();
        Bundle bundle = new Bundle();
        bundle.putBoolean(FORCE_UPDATE, isForceUpdate);
        dialog.setArguments(bundle);
        dialog.show(IlongSDK.getActivity().getFragmentManager(), "normal");
    }

    /**
     * 获取图形验证码
     */
    public void getVerifyImg() {
        // Posts purpose EMAIL_UPGRADE_CODE. The reply's data field is itself a JSON string holding
        // a base64 "image" and a "verifyToken".
        showProgressDialog();
        String url = Constant.httpsHost + "/account/code/img";
        Map<String, String> map = new HashMap<String, String>(0);
        map.put("purpose", "EMAIL_UPGRADE_CODE");
        HttpUtil.newHttpsIntance(mContext).httpsPostJSON(mContext, url, map, new SdkJsonReqHandler(map) {
            @Override
            public void ReqNo(Object jsonReq, NetException netEx) {
                dissmissProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object jsonReq, String result) {
                dissmissProgressDialog();
                RespModel respModel = JsonParser.parseJson(result, RespModel.class);
                if (respModel != null && respModel.getErrno() == 200) {
                    imgRetried = false;
                    try {
                        JSONObject jsonObject = new JSONObject(respModel.getData());
                        // stringtoBitmap returns null for bad data, and setting a null bitmap
                        // clears the view.
                        ivImageCode.setImageBitmap(stringtoBitmap(jsonObject.getString("image")));
                        // The token is kept on IlongSDK, not in this dialog. The email-code
                        // request reads it from there and sends it with the code the user types;
                        // upgradeByEMail sends the pair that request used.
                        IlongSDK.imgToken = jsonObject.getString("verifyToken");
                    } catch (JSONException e) {
                        // A missing "image" throws before the token line, so both image and token
                        // stay as they were. A missing "verifyToken" updates the image but keeps
                        // the old token.
                        e.printStackTrace();
                    }
                    // The typed answer is cleared on every successful fetch, so an old answer is
                    // not sent with a new token.
                    etImageCode.setText("");
                } else {
                    ToastUtils.showToast(mContext, LocalizedStrings.commonErrorMessage);
                    // Any reply that is not 200, including one that cannot be parsed, requests a
                    // new image at once, but only once in a row; then the user taps the image.
                    if (!imgRetried) {
                        imgRetried = true;
                        getVerifyImg();
                    }
                }
            }
        });
    }

    /**
     * For example, "13912345678" is true, "1391234567a" fails the digit pattern and "" fails the
     * length test.
     */
    public boolean isMobileNum(String mobiles) {
        return (mobiles.length() == 11 && mobiles.startsWith("1") && mobiles.matches("[0-9]*"));
    }

    /**
     * A first back press opens the give-up confirmation; a second press while it is showing only
     * cancels it.
     */
    @Override
    public void onBack() {
        super.onBack();

        if (null != bindCancelDialog && bindCancelDialog.isShowing()) {
            bindCancelDialog.cancel();
        } else{
            showBindCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.ilong_activity_upgrade_tips, container, false);
        mContext = getActivity();

        if(getArguments() != null){
            isForceUpdate = getArguments().getBoolean(FORCE_UPDATE, false);
        }

        initView(view);

        return view;
    }

    /**
     * Phone numbers must pass isMobileNum before anything is sent. The email branch also sends
     * isOversea, and both branches add lang.
     */
    public void sendSms(final String mobile, final int upgradeType) {
        if (upgradeType == UPGRADE_TYPE_PHONE
                && !isMobileNum(mobile)) {
            ToastUtils.showToastRes(mContext, R.string.activity_update_7);
            return;
        }

        showProgressDialog();

        String url = "";
        Map<String, Object> map = new HashMap<String, Object>(0);
        switch (upgradeType) {
            case UPGRADE_TYPE_PHONE:
                url = Constant.httpsHost + "/V201601/Sms/register";
                map.put("mobile", mobile);
                map.put("client_id", IlongSDK.getInstance().getAppId());
                map.put("pack_key", IlongSDK.getInstance().getSid());
                map.put("is_demo", 0);
                break;

            case UPGRADE_TYPE_EMAIL:
                url = Constant.httpsHost + "/v2/register/email-code";
                map.put("email", mobile);
                map.put("clientId", IlongSDK.getInstance().getAppId());
                map.put("packKey", IlongSDK.getInstance().getSid());
                map.put("isDemo", 0);
                // "0" when BaseUtil.isZh() is true, otherwise "1".
                map.put("isOversea", BaseUtil.isZh() ? "0" : "1");
                break;

            default:
                break;
        }

        map.put("lang", BaseUtil.getLang());
        HttpUtil.newHttpsIntance(mContext).httpsPostJSON(mContext, url, map, new SdkJsonReqHandler(map) {
            @Override
            public void ReqNo(Object jsonReq, NetException e) {
                dissmissProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object request, String result) {
                // The label and accountNameTips are refreshed from the current field text on any
                // reply, before the errno is checked.
                accountNameTips = ilong_reg_usernme.getText().toString().trim();
                sendMsgTips_tv.setText(String.format("%s%s",
                        getString(R.string.text_reg_sendTips),
                        accountNameTips));
                dissmissProgressDialog();

                RespModel model = JsonParser.parseJson(result, RespModel.class);
                if (model != null && model.getErrno() == 200) {
                    ToastUtils.showToastRes(mContext, R.string.sms_send_success);
                } else {
                    ToastUtils.showToast(mContext, LocalizedStrings.commonErrorMessage);
                }
            }
        });
    }

    /**
     * Captures the name for the second page's label, then requests a code. The phone branch uses a
     * form post; the email branch uses a JSON post that also carries the captcha. The second page
     * opens only on errno 200.
     */
    public void sendSmsAndSetPwd(final String mobile, final int upgradeType) {
        accountNameTips = ilong_reg_usernme.getText().toString().trim();
        showProgressDialog();

        String url = "";
        Map<String, Object> map = new HashMap<String, Object>(0);
        Integer intdemo = 0;
        if (upgradeType == UPGRADE_TYPE_PHONE) {
            url = Constant.httpsHost + "/api/oauth/sms_code_send";
            map.put("phone", mobile);
            map.put("client_id", IlongSDK.getInstance().getAppId());
            map.put("pack_key", IlongSDK.getInstance().getSid());
            map.put("is_demo", intdemo);

            // On a non-200 phone reply the loader is stopped and nothing else happens: no toast
            // and no new page.
            HttpUtil.newHttpsIntance(mContext).httpsPost(mContext, url, map, new SdkJsonReqHandler(map) {
                @Override
                public void ReqNo(Object t, NetException e) {
                    dissmissProgressDialog();
                    ToastUtils.showToast(mContext, LocalizedStrings.netError + ", " + e.getMessage());
                }

                @Override
                public void ReqYes(Object t, String json) {
                    dissmissProgressDialog();
                    RespModel model = JsonParser.parseJson(json, RespModel.class);
                    if (model != null && model.getErrno() == 200) {
                        ToastUtils.showToast(mContext, SdkTextProvider.getCodeSentText());
                        initUpgradePwdView(upgradeType);
                    }
                }
            });
        } else if (upgradeType == UPGRADE_TYPE_EMAIL) {
            // Snapshots the answer and the current token into fields for upgradeByEMail. An empty
            // answer shows a toast and must stop the loader already started above before
            // returning.
            imageCode = etImageCode.getText().toString().trim();
            imageToken = IlongSDK.imgToken;
            if (TextUtils.isEmpty(imageCode)) {
                Toast.makeText(mContext, R.string.common_no_verify_image, Toast.LENGTH_LONG).show();
                dissmissProgressDialog();
                return;
            }

            url = Constant.httpsHost + "/v2/account/guest/email-code";
            map.put("client_id", IlongSDK.getInstance().getAppId());
            map.put("pack_key", IlongSDK.getInstance().getSid());
            map.put("email", mobile);
            map.put("is_demo", intdemo);
            map.put("is_oversea", BaseUtil.isZh() ? "0" : "1");
            map.put("verifyToken", IlongSDK.imgToken);
            map.put("verifyCode", imageCode);
            map.put("lang", BaseUtil.getLang());
            HttpUtil.newHttpsIntance(mContext).httpsPostJSON(mContext, url, map, new SdkJsonReqHandler(map) {
                @Override
                public void ReqNo(Object request, NetException e) {
                    dissmissProgressDialog();
                    SdkTextProvider.showInternetFailedToast();
                }

                @Override
                public void ReqYes(Object t, String result) {
                    dissmissProgressDialog();
                    RespModel model = JsonParser.parseJson(result, RespModel.class);
                    if (model != null && model.getErrno() == 200) {
                        ToastUtils.showToast(mContext, SdkTextProvider.getCodeSentText());
                        initUpgradePwdView(upgradeType);
                    } else {
                        // A rejected email request fetches a new captcha and clears the typed
                        // answer, so the next try uses a fresh pair.
                        getVerifyImg();
                        if (etImageCode != null) {
                            etImageCode.setText("");
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the give-up confirmation. Its cancel button closes itself, reports failure (logging
     * out under a forced upgrade) and dismisses this dialog. Only the continue button's text is
     * set here.
     */
    public void showBindCancel() {
        bindCancelDialog = new LYBaseDialog(mContext);
        bindCancelDialog.show();
        bindCancelDialog.setCancelable(true);
        bindCancelDialog.setCanceledOnTouchOutside(false);
        bindCancelDialog.setShowContent(getString(R.string.dialog_update_user_2));
        bindCancelDialog.setCancelText(getString(R.string.dialog_bind_cancel_1));
        bindCancelDialog.setCancelClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (null != bindCancelDialog && bindCancelDialog.isShowing()) {
                        bindCancelDialog.cancel();
                    }
                    callback(false);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        bindCancelDialog.setConfirmText(getString(R.string.text_upgrade_continue));
    }

    /**
     * Decodes with Base64.DEFAULT and then as an image. Invalid base64 or a null string throws and
     * is caught, and bytes that are not an image make decodeByteArray return null, so any bad
     * input yields null.
     */
    public Bitmap stringtoBitmap(String string) {

        Bitmap bitmap = null;
        try {

            byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 通过邮箱升级账号
     *
     * @param userName :邮箱
     * @param smsCode  ：验证码
     * @param psw      ：密码
     */
    public void upgradeByEMail(final String userName, String smsCode, final String psw) {
        // Sends a JSON PATCH with the session token, the email code, the password and the captcha
        // pair captured in sendSmsAndSetPwd. On success it clears the fields, saves the
        // credentials as USER_NORMAL, dismisses the dialog, logs out and logs in again.
        showProgressDialog();

        String url = Constant.httpsHost + "/account/guest/email";
        Map<String, String> params = new HashMap<String, String>(0);
        params.put("email", userName);
        params.put("access_token", IlongSDK.mToken);
        params.put("code", smsCode);
        params.put("password", psw);
        params.put("verifyToken", imageToken);
        params.put("verifyCode", imageCode);

        HttpUtil.newHttpsIntance(mContext).httpsPatchJSON(url, params, true,
                new SdkJsonReqHandler(params) {

                    @Override
                    public void ReqYes(Object t, String json) {
                        dissmissProgressDialog();
                        RespModel model = JsonParser.parseJson(json, RespModel.class);
                        if (model != null && model.getErrno() == 200) {
                            ilong_reg_usernme.setText("");
                            ilong_reg_pwd.setText("");
                            editCode.setText("");

                            LoginDataUtils.saveLoginAccountData(IlongSDK.getActivity(), userName, psw, "USER_NORMAL");
                            SdkTextProvider.showGuestUpgradeSuccessToast();
                            dismiss();
                            IlongSDK.getInstance().logout();
                            IlongSDK.getInstance().loginInner(true);
                        } else {
                            try {
                                dissmissProgressDialog();
                                if (model == null) {
                                    return;
                                }

                                // Errno 303 or 304 closes the dialog without calling callback.
                                // Other errors, and an unparsable reply, leave it open for another
                                // try.
                                switch (model.getErrno()) {
                                    case 303:
                                    case 304:
                                        dissmissProgressDialog();
                                        dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void ReqNo( Object t, NetException e){
                        dissmissProgressDialog();
                        SdkTextProvider.showInternetFailedToast();
                    }
                });
    }

    /**
     * 通过手机升级账号
     *
     * @param userName : 手机号
     * @param smsCode  : 验证码
     * @param psw      : 密码
     */
    public void upgradeByPhone(final String userName, String smsCode, final String psw) {
        // The sign field is DeviceUtil.encodeData applied to a JSON object holding username and
        // password. It is sent alongside the plain phone, code, token and app id in a form post.
        showProgressDialog();

        String url = Constant.httpsHost + "/api/user/bindPhone";
        Map<String, String> map = new HashMap<String, String>(0);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("username", userName);
            jsonObj.put("password", psw);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("phone", userName);
        map.put("access_token", IlongSDK.mToken);
        map.put("code", smsCode);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("sign", DeviceUtil.encodeData(jsonObj.toString()));

        HttpUtil.newHttpsIntance(mContext).httpsPost(mContext, url, map, new SdkJsonReqHandler(map) {

            @Override
            public void ReqYes(Object t, String json) {
                dissmissProgressDialog();
                RespModel model = JsonParser.parseJson(json, RespModel.class);

                if (model != null && model.getErrno() == 200) {
                    ilong_reg_usernme.setText("");
                    ilong_reg_pwd.setText("");
                    editCode.setText("");

                    LoginDataUtils.saveLoginAccountData(IlongSDK.getActivity(), userName, psw, "USER_NORMAL");
                    SdkTextProvider.showGuestUpgradeSuccessToast();
                    dismiss();
                    IlongSDK.getInstance().logout();
                    IlongSDK.getInstance().loginInner(true);
                } else {
                    try {
                        dissmissProgressDialog();
                        if (model == null) {
                            return;
                        }

                        // As with email, 303 or 304 close the dialog without reporting failure,
                        // and any other errno keeps it open.
                        switch (model.getErrno()) {
                            case 303:
                            case 304:
                                dissmissProgressDialog();
                                dismiss();
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void ReqNo( Object t, NetException e){
                dissmissProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }
        });
    }

    /**
     * 通过用户名升级
     *
     * @param userName 用户名
     * @param smsCode  验证码
     * @param psw      密码
     */
    public void upgradeByUser(final String userName, final String smsCode, final String psw) {
        // Unlike upgradeByEMail, this sends the token currently in IlongSDK.imgToken as accessory,
        // not a captured pair. It reads errno straight from the raw JSON, so a missing key or
        // invalid reply is caught and only printed.
        showProgressDialog();

        String url = Constant.httpsHost + "/account/guest/username";
        Map<String, String> map = new HashMap<String, String>(0);
        map.put("access_token", IlongSDK.mToken);
        map.put("username", userName);
        map.put("password", psw);
        map.put("verification_code", smsCode);
        map.put("accessory", IlongSDK.imgToken);
        HttpUtil.newHttpsIntance(mContext).httpsPostJSON(mContext, url, map,
                new SdkJsonReqHandler(map) {
                    @Override
                    public void ReqYes( Object t, String result) {
                        dissmissProgressDialog();

                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            if (jsonObj.getInt("errno") == 200) {
                                // On success two messages are shown, then the same save, dismiss,
                                // logout and re-login order as the other upgrade paths.
                                ToastUtils.showMainLong(getString(R.string.activity_update_6));
                                LoginDataUtils.saveLoginAccountData(IlongSDK.getActivity(), userName, psw, "USER_NORMAL");
                                SdkTextProvider.showGuestUpgradeSuccessToast();
                                dismiss();
                                IlongSDK.getInstance().logout();
                                IlongSDK.getInstance().loginInner(true);
                                return;
                            } else {
                                // With an empty name field it shows an input error and skips the
                                // captcha refresh; otherwise it fetches a new captcha for the next
                                // try.
                                if(TextUtils.isEmpty(ilong_reg_usernme.getText().toString())){
                                    ToastUtils.showToastRes(mContext, R.string.center_tip_intput_err);
                                    return;
                                }
                                getVerifyImg();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void ReqNo( Object t, NetException e){
                        dissmissProgressDialog();
                        SdkTextProvider.showInternetFailedToast();
                    }
                });
    }
}
