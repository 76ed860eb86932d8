/*
 * Builds and sends the account-center HTTP requests of the SDK. Each static method picks an
 * endpoint, fills a fresh parameter map and passes it, with the caller's IHttpCallback, to the
 * shared HttpUtils instance, so results come back only through that callback. Two URL families are
 * used. Endpoints under Constant.CenterhttpsHost carry the session token under the key
 * "accessToken" and go out through doPost. Endpoints under Constant.httpsHost use "access_token",
 * or identify the app with client_id and pack_key, and go out through doPostJSON, doGet or
 * doDelete. Token-based methods read IlongSDK.mToken when they are called, so they act for
 * whatever session is current at that moment.
 */
package com.beltevik.sdk.usercenter.helper;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state: every method is static and only reads shared SDK state (token, app id,
 * sid, language) while building its request.
 */
public class LySdkUserApi {

    /**
     * Selectors for the type argument of bindEmail: VERIFYEMAILCODE picks the verification
     * endpoint, while BINDNEWEMAIL and UPDATEMAIL both resolve to the same bind endpoint.
     */
    public static final int VERIFYEMAILCODE = 0;
    public static final int BINDNEWEMAIL = 1;
    public static final int UPDATEMAIL = 2;

    /***
     * 查询绑定的邮箱
     *
     * @param iHttpCallback
     */
    public static void getBindEmail(final IHttpCallback iHttpCallback) {

        final String path = "/security/verifyEmail.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        // The method returns nothing, so the caller learns the bound address only through
        // iHttpCallback.
        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 解绑邮箱
     *
     * @param username
     * @param code
     * @param iHttpCallback
     */
    public static void unbindEmail(String username, String code, final IHttpCallback iHttpCallback) {
        final String path = "/security/unbindEmail.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        // The username argument is sent as the email address and code as emailCode; both are put
        // into the map unchecked.
        map.put("email", username);
        map.put("emailCode", code);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 发送邮箱验证码
     *
     * @param isUpdate
     * @param username
     * @param iHttpCallback
     */
    public static void sendMileCode(boolean isUpdate, String username, final IHttpCallback iHttpCallback) {
        String path = "";
        // When isUpdate is true the request goes to sendBindEmail.do, otherwise to sendEmail.do;
        // both carry the same token, email and lang fields.
        if (isUpdate) {
            path = "/security/sendBindEmail.do";
        } else {
            path = "/security/sendEmail.do";
        }
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("email", username);
        map.put("lang", BaseUtil.getLang());

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 解绑手机号
     *
     * @param iHttpCallback
     */
    public static void unbindMobile(final IHttpCallback iHttpCallback) {
        LogUtil.log("API,unbindMobile");

        // Unlike the CenterhttpsHost calls, this one uses httpsHost, the snake_case key
        // access_token and an HTTP DELETE rather than a post.
        String url = Constant.httpsHost + "/account/phone";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("access_token", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doDelete(url, map, iHttpCallback);
    }

    public static void bindEmail(int type, String username, String code, final IHttpCallback iHttpCallback) {
        String url = "";
        // type must be one of the three constants; any other value leaves url as the empty string,
        // which is still passed to doPost. Example: bindEmail(UPDATEMAIL, ...) yields
        // CenterhttpsHost + "/security/bindEmail.do", the same URL that BINDNEWEMAIL produces.
        if (type == VERIFYEMAILCODE) {
            url = Constant.CenterhttpsHost + "/verificationController/verifyEmailCode.do";
        } else if (type == BINDNEWEMAIL) {
            url = Constant.CenterhttpsHost + "/security/bindEmail.do";
        } else if (type == UPDATEMAIL) {
            url = Constant.CenterhttpsHost + "/security/bindEmail.do";
        }
        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("email", username);
        map.put("emailCode", code);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /***
     * 查询绑定的手机号
     *
     * @param iHttpCallback
     */
    public static void getBindPhone(final IHttpCallback iHttpCallback) {
        final String path = "/security/verifyMobile.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * Token-based overload for a logged-in session: isUpdate true requests bindSmsCode.do, false
     * requests smsCode.do. The two-argument sendPhoneCode further down is the token-free variant;
     * it sends client_id and pack_key to the resetpwd SMS path instead.
     */
    public static void sendPhoneCode(boolean isUpdate, String phoneNum, final IHttpCallback iHttpCallback) {
        String path = "";
        if (isUpdate) {
            path = "/security/bindSmsCode.do";
        } else {
            path = "/security/smsCode.do";
        }
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("phoneNum", phoneNum);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * The JSON body carries purpose.getPurposeType(), the uppercase value, so Purpose.change_phone
     * sends "CHANGE_PHONE". The log line concatenates the enum's default toString, printing
     * "API,sendPhoneCodeNewchange_phone". A null purpose is logged as "null" and then throws
     * NullPointerException at getPurposeType, before any request is made.
     */
    public static void sendPhoneCodeNew(String phoneNum, LySdkUserApi.Purpose purpose, final IHttpCallback iHttpCallback) {
        LogUtil.log("API,sendPhoneCodeNew" + purpose);
        String url = Constant.httpsHost + "/account/code/sms";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("phone", phoneNum);
        map.put("purpose", purpose.getPurposeType());
        // is_demo is sent as the integer 0, as it also is in sendEMailCode and the two-argument
        // sendPhoneCode.
        map.put("is_demo", 0);
        map.put("access_token", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void verifyPhoneCode(String username, String code, final IHttpCallback iHttpCallback) {
        // Checks an SMS code without a session. The app is identified by getAppId() and getSid()
        // under client_id and pack_key, and the username argument is sent as mobile.
        String url = Constant.httpsHost + "/V201601/Sms/resetpwdCodeCheck";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("mobile", username);
        map.put("code", code);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void bindPhone(boolean isUpdate, String phoneNum, String code, final IHttpCallback iHttpCallback) {
        String url = "";
        // isUpdate true posts to bindMobile.do and false posts to verifyMobileCode.do, so the same
        // phoneNum and mobileCode fields serve both binding and plain verification.
        if (isUpdate) {
            url = Constant.CenterhttpsHost + "/security/bindMobile.do";
        } else {
            url = Constant.CenterhttpsHost + "/verificationController/verifyMobileCode.do";
        }

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("phoneNum", phoneNum);
        map.put("mobileCode", code);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 获取用户个人中心Home数据
     *
     * @param iHttpCallback
     */
    public static void getUserCenterHome(final IHttpCallback iHttpCallback) {
        final String path = "/account/accountHome.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void getSafeSettingHome(final IHttpCallback iHttpCallback) {
        final String path = "/security/securityHome.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void getRealnameInfo(final IHttpCallback iHttpCallback) {
        final String path = "/security/getMaskRealname.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 获取用户个人信息中心Home数据
     *
     * @param iHttpCallback
     */
    public static void getUserInfoHome(final IHttpCallback iHttpCallback) {
        final String path = "/account/getAccountInformation.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void getMyMoneyHome(final IHttpCallback iHttpCallback) {
        final String path = "/account/payHome.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 获取订单汇总信息
     *
     * @param iHttpCallback 订单信息
     */
    public static void getOrder(final IHttpCallback iHttpCallback) {
        final String path = "/account/getOrder.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        // isOversea is the string "0" when BaseUtil.isZh() is true and "1" otherwise, sent as text
        // rather than a number; getOrderDetail and getQuestionByUsername derive it the same way.
        map.put("isOversea", BaseUtil.isZh() ? "0" : "1");
        // Among the CenterhttpsHost calls, only getOrder also sends the app id.
        map.put("appId", IlongSDK.getInstance().getAppId());

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void getOrderDetail(String orderId, final IHttpCallback iHttpCallback) {
        final String path = "/account/OrderInformation.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("isOversea", BaseUtil.isZh() ? "0" : "1");
        map.put("orderId", orderId);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 更新昵称
     *
     * @param iHttpCallback
     */
    public static void saveNickName(String name, final IHttpCallback iHttpCallback) {
        final String path = "/account/updateNickname.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("nickname", name);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void saveUserName(String name, final IHttpCallback iHttpCallback) {
        final String path = "/account/updateUserName.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("username", name);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 更新密码
     *
     * @param iHttpCallback
     */
    public static void updatePassword(String pwd, final IHttpCallback iHttpCallback) {
        final String path = "/account/updatePassword.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        // No hashing or checking is done here; pwd goes into the map exactly as given.
        map.put("password", pwd);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 验证原密码是否正确
     *
     * @param password
     * @param iHttpCallback
     */
    public static void verifyCationPassword(String password, final IHttpCallback iHttpCallback) {
        final String path = "/verificationController/verificationPassword.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("password", password);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * 查询是否已修改过密码
     *
     * @param iHttpCallback
     */
    public static void isVerifyCationPassword(final IHttpCallback iHttpCallback) {
        final String path = "/verificationController/isPasswordReset.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    /**
     * Pairs with verifyQuestionAnswer and resetPasswordByQuestion, which send the same
     * client_id/pack_key identity and username without any token; this call alone adds isOversea
     * and lang.
     */
    public static void getQuestionByUsername(String username, final IHttpCallback iHttpCallback) {
        String url = Constant.httpsHost + "/api/getQuestionByUsername";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("username", username);
        map.put("isOversea", BaseUtil.isZh() ? "0" : "1");
        map.put("lang", BaseUtil.getLang());

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void updatePayPassword(String confirmPassword, final IHttpCallback iHttpCallback) {
        final String path = "/account/updatePayPassword.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        // Only the confirmed value is sent as payPassword; comparing it with an earlier entry is
        // left to the caller.
        map.put("payPassword", confirmPassword);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void verifyPayPassword(String payPassword, final IHttpCallback iHttpCallback) {
        final String path = "/verificationController/verifyPayPassword.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        map.put("payPassword", payPassword);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void sendForgetPayCode(final IHttpCallback iHttpCallback) {
        // No phone number is passed here; only the token is sent, unlike the sendPhoneCode
        // overloads, which take phoneNum.
        final String path = "/security/smsPayCode.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void verifyPayMobileCode(String payCode, final IHttpCallback iHttpCallback) {
        final String path = "/verificationController/verifyPayMobileCode.do";
        String url = Constant.CenterhttpsHost + path;

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("accessToken", IlongSDK.mToken);
        // The pay code is sent under mobileCode, the same key that bindPhone uses for its SMS
        // code.
        map.put("mobileCode", payCode);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPost(url, map, iHttpCallback);
    }

    public static void configSoInfo(final IHttpCallback iHttpCallback, boolean... hasToast) {
        // clientId is sent twice, once in the query string built here and once in the map.
        // hasToast is a varargs array forwarded unchanged to doGet, so a call without it passes an
        // empty array.
        String url = Constant.httpsHost + "/keys/v3?clientId=" + IlongSDK.getInstance().getAppId();

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("clientId", IlongSDK.getInstance().getAppId());

        HttpUtils.getInstance(IlongSDK.getActivity()).doGet(url, map, iHttpCallback, hasToast);
    }

    public static void sendEMailCode(String username, final IHttpCallback iHttpCallback) {
        // Token-free counterpart of sendMileCode: the app is identified by client_id and pack_key,
        // and lang and is_demo go in the JSON body.
        String url = Constant.httpsHost + "/api/sendMailCode";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("email", username);
        map.put("is_demo", 0);
        map.put("lang", BaseUtil.getLang());

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void verifyEMailCode(String username, String code, final IHttpCallback iHttpCallback) {
        String url = Constant.httpsHost + "/api/verifyMailCode";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("email", username);
        map.put("code", code);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void verifyUserName(String username, final IHttpCallback iHttpCallback) {
        // Sends only the app identity and the username, with no token, to the verifyUsername
        // endpoint.
        String url = Constant.httpsHost + "/api/verifyUsername";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("username", username);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void sendPhoneCode(String phoneNum, final IHttpCallback iHttpCallback) {
        String url = Constant.httpsHost + "/V201601/Sms/resetpwd";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("mobile", phoneNum);
        map.put("is_demo", 0);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void verifyQuestionAnswer(String username, String answer, final IHttpCallback iHttpCallback) {
        String url = Constant.httpsHost + "/api/verifyQuestionAnswer";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("username", username);
        map.put("answer", answer);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void resetPasswordByQuestion(String username, String code, String password, final IHttpCallback iHttpCallback) {
        String url = Constant.httpsHost + "/api/resetpwdByquestion";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("username", username);
        // The code parameter holds the security answer and is sent under the key answer, matching
        // the field that verifyQuestionAnswer uses.
        map.put("answer", code);
        map.put("password", password);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void resetPasswordByPhone(String username, String code, String password, final IHttpCallback iHttpCallback) {
        // username is sent as mobile, pairing this call with the two-argument sendPhoneCode and
        // with verifyPhoneCode on the same V201601 paths.
        String url = Constant.httpsHost + "/V201601/User/resetpwd";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        map.put("mobile", username);
        map.put("code", code);
        map.put("password", password);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    public static void resetPasswordByEMail(String username, String code, String password, final IHttpCallback iHttpCallback) {
        String url = Constant.httpsHost + "/api/resetpwdByEmail";

        Map<String, Object> map = new HashMap<String, Object>(0);
        map.put("client_id", IlongSDK.getInstance().getAppId());
        map.put("pack_key", IlongSDK.getInstance().getSid());
        // username is sent as email, matching the key used by sendEMailCode and verifyEMailCode.
        map.put("email", username);
        map.put("code", code);
        map.put("password", password);

        HttpUtils.getInstance(IlongSDK.getActivity()).doPostJSON(url, map, iHttpCallback);
    }

    /**
     * Maps each lowercase constant to an uppercase purpose string; sendPhoneCodeNew sends
     * getPurposeType(), not the constant name.
     */
    public enum Purpose {
        bind_phone("BIND_PHONE"),
        unbind_phone("UNBIND_PHONE"),
        change_phone("CHANGE_PHONE");

        private final String purposeType;

        Purpose(String purposeType) {
            this.purposeType = purposeType;
        }

        public String getPurposeType() {
            return purposeType;
        }
    }
}
