/*
 * Builds the request parameters for the token endpoint and checks login and registration input
 * before it is sent. loginUrl assembles one map with the client id, the credentials, the login
 * type and the target URL. It reads the credentials from a caller-supplied map keyed USERNAME, PWD
 * or PID. The verify methods are separate static checks on phone numbers, verification codes,
 * passwords, e-mail addresses and user names. On failure each shows a toast naming the first
 * failed rule and returns false; on success it returns true and shows nothing.
 */
package com.beltevik.sdk.ac.login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.tools.http.Constant;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 用于生成URL，验证各个输入框也在此类。
 */

public class Login {
    public static final String LOGIN_TYPE_PHONE = "phone";

    /**
     * Returns a map rather than a URL: the request fields plus the endpoint under the key url.
     * Missing or null params entries become empty strings, so the keys clientId, principal,
     * identity, type and url are always present.
     */
    public static Map<String,Object> loginUrl(HashMap<String,String> params, boolean isTourist, String loginType){

        Map<String,Object> loginMap = new HashMap<>(0);
        String urlString = Constant.httpsHost + "/v2/oauth/token";

        loginMap.put("clientId",IlongSDK.getInstance().getAppId());

        if (!isTourist){
            String loginName = params.containsKey("USERNAME") ?  params.get("USERNAME") : "";
            String loginPWD = params.containsKey("PWD") ? params.get("PWD") : "";

            loginMap.put("principal", loginName != null ? loginName : "");
            loginMap.put("identity", loginPWD != null ? loginPWD : "");
            if(!TextUtils.isEmpty(loginType)){
                loginMap.put("type",loginType);

            }else{
                loginMap.put("type", loginName!=null && loginName.contains("@") ? "email" : "user");

            }

        }else{
            // Guest login sends the PID value as both principal and identity, with type guest.
            String pid = params.containsKey("PID") ? params.get("PID") : "";
            loginMap.put("principal", pid != null ? pid : "");
            loginMap.put("identity", pid != null ? pid : "");
            loginMap.put("type","guest");
        }

        loginMap.put("url",urlString);

        return loginMap;

    }

    /**
     * The phone check looks only at length 11 and a leading 1, so "13800000000" passes. The code
     * must be 4 to 8 characters long. The phone error is checked first, so at most one short toast
     * is shown.
     */
    public static boolean verifyPhoneAndCode(String userName,String identityCode){
        String errorMessage = null;

        boolean isPhoneNumber = userName != null
                && userName.length() == 11 && userName.startsWith("1");

        boolean isVerifyCode = !TextUtils.isEmpty(identityCode)
                && identityCode.length() >= 4 && identityCode.length() <= 8;

        if (!isPhoneNumber){
            errorMessage = SdkTextProvider.getPhoneFormatText();

        }else if (!isVerifyCode){
            errorMessage = SdkTextProvider.getCodeVerifyFailedText();

        }

        if (errorMessage != null){
            ToastUtils.showShort(errorMessage);
            return false;

        }
        return true;

    }

    /**
     * Accepts passwords of 6 to 16 characters. For example, "abc123" passes, while "abc12" fails
     * and shows the password-format text.
     */
    public static boolean verifyPassword(Context context,String password){

        boolean isPassword = !TextUtils.isEmpty(password)
                && password.length() >= 6 && password.length() <= 16;


        if (!isPassword) {
            ToastUtils.showToast(context, SdkTextProvider.getPasswordFormatText());
            return false;
        }
        return true;

    }

    public static boolean verifyMailAndCode(Context context,String email,String code){



        if (TextUtils.isEmpty(email) || !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
            Toast.makeText(context, SdkTextProvider.getEmailFormatText(), Toast.LENGTH_LONG).show();
            return false;
        }

        if (code == null || code.isEmpty() || code.length() < 4 || code.length() > 8){
            ToastUtils.showToast(context, SdkTextProvider.getCodeVerifyFailedText());
            return false;
        }
        return true;

    }



    /**
     * 验证用户名是否符合要求
     */
    public static boolean verifyRegParamUserName(Context context, String userName) {
        // Three rules are checked in order, and all report the same input-error string: length 6
        // to 16, a letter first, and only letters, digits and underscore. "a_1234" passes, while
        // "1abcde" fails the second rule.
        if (userName.length() < 6 || userName.length() > 16) {
            Toast.makeText(context, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }

        if(!Pattern.compile("^[A-Za-z]+$").matcher(userName.substring(0, 1)).matches()) {
            Toast.makeText(context, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }

        if(!Pattern.compile("^[0-9a-zA-Z_]+$").matcher(userName).matches()) {
            Toast.makeText(context, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 验证用户名是否符合要求
     */
    public static boolean verifyRegParamUserName(Context context, String userName,String identityCode,String password) {
        // Applies the same user-name rules as the two-argument overload, then requires a 4 to 8
        // character code and a 6 to 16 character password. The first failing rule picks the toast
        // and stops the checks.
        if (userName.length() < 6 || userName.length() > 16) {
            Toast.makeText(context, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }

        if(!Pattern.compile("^[A-Za-z]+$").matcher(userName.substring(0, 1)).matches()) {
            Toast.makeText(context, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }

        if(!Pattern.compile("^[0-9a-zA-Z_]+$").matcher(userName).matches()) {
            Toast.makeText(context, R.string.center_tip_intput_err, Toast.LENGTH_LONG).show();
            return false;
        }

        if (identityCode == null || identityCode.isEmpty() || identityCode.length() < 4 || identityCode.length() > 8){
            ToastUtils.showToast(context, SdkTextProvider.getCodeVerifyFailedText());
            return false;
        }

        if (password.length() < 6 || password.length() > 16){
            ToastUtils.showToast(context, SdkTextProvider.getPasswordFormatText());
            return false;
        }
        return true;
    }

    /**
     * 注册，验证手机号
     */
    public static boolean verifyRegParamPhone(String phone) {
        // Uses the same phone rule as verifyPhoneAndCode, but shows the message as a long toast.
        if (phone == null || phone.length() != 11 || !phone.startsWith("1")) {
            ToastUtils.showLong(SdkTextProvider.getPhoneFormatText());
            return false;
        }

        return true;
    }

    /**
     * 注册，验证手机号
     */
    public static boolean verifyRegParamPhone(String phone, String code, String password) {
        // Checks the phone, then the code, then the password, in that order. Phone and code errors
        // use short toasts. Every password failure (empty, under 6 or over 16 characters) shows
        // the same long toast.
        if(phone == null || phone.length() != 11 || !phone.startsWith("1")){
            ToastUtils.showShort(SdkTextProvider.getPhoneFormatText());
            return false;
        }

        if (code == null || code.isEmpty() || code.length() < 4 || code.length() > 8){
            ToastUtils.showShort(SdkTextProvider.getCodeVerifyFailedText());
            return false;
        }

        if (password == null || password.isEmpty()){
            ToastUtils.showLong(SdkTextProvider.getPasswordFormatText());
            return false;
        }

        if (password.length() < 6){
            ToastUtils.showLong(SdkTextProvider.getPasswordFormatText());
            return false;

        }else if (password.length() > 16){
            ToastUtils.showLong(SdkTextProvider.getPasswordFormatText());
            return false;

        }

        return true;

    }

    /**
     * 验证邮箱
     */
    public static boolean verifyRegParamForEMail(Context context, String email) {

        // Uses the same e-mail pattern as verifyMailAndCode.
        if (TextUtils.isEmpty(email) || !email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
            ToastUtils.showToast(context, SdkTextProvider.getEmailFormatText());
            return false;
        }
        return true;
    }


    /**
     * 验证邮箱
     */
    public static boolean verifyRegParamForEMail(Context context, String email, String code, String password) {
        // The else-if chain keeps at most one message, so an invalid e-mail hides any code or
        // password error. The password is only checked when the e-mail and code both pass.
        String errorMessage = null;

        boolean isEmail = !TextUtils.isEmpty(email)
                && email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

        boolean isCode = code != null
                && !code.isEmpty() && code.length() >= 4 && code.length() <= 8;

        if (!isEmail) {
            errorMessage = SdkTextProvider.getEmailFormatText();

        }else if (!isCode){
            errorMessage = SdkTextProvider.getCodeVerifyFailedText();

        }else if (password.length() < 6 || password.length() > 16){
            errorMessage = SdkTextProvider.getPasswordFormatText();

        }

        if (errorMessage != null){
            ToastUtils.showToast(context, errorMessage);
            return false;

        }

        return true;

    }



}
