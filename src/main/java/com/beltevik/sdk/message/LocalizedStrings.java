/*
 * Holds eleven localized texts as public static fields that init fills through LanguageUtil and
 * other code reads directly. Each field stays null until init has run with a non-null activity, so
 * readers that run earlier get null. Calling init again reads every string anew and replaces all
 * eleven values with whatever LanguageUtil returns at that time.
 */
package com.beltevik.sdk.message;

import android.app.Activity;

import com.obrelin.sdk.common.R;
import com.beltevik.util.LanguageUtil;

public class LocalizedStrings {
    /**
     * The fields are public, static and writable, so any caller can overwrite one; the next init
     * call replaces such a value again.
     */
    public static String loginFailed;
    public static String netError;
    public static String netDisconnect;
    public static String requestFailed;
    public static String commonErrorMessage;
    public static String userLogout;
    public static String dragonCoinPayment;
    public static String unitYi;
    public static String unitWan;

    public static String regetSeconds;
    public static String codeLabel;

    /**
     * Only the activity's nullness is checked. The strings come from LanguageUtil, not from this
     * context, so any non-null activity is enough.
     */
    public static void init(Activity context) {

        // With a null activity init returns at once and leaves every field unchanged, which means
        // null on a first call.
        if (null == context) {
            return;
        }

        // Every lookup passes a resource id from the common SDK R class to LanguageUtil.getString,
        // so the text follows the language that LanguageUtil uses.
        loginFailed = LanguageUtil.getString(R.string.login_failed);
        LanguageUtil.getString(R.string.ilong_sdk_info_6);
        LanguageUtil.getString(R.string.login_success);

        netError = LanguageUtil.getString(R.string.net_error);
        requestFailed = LanguageUtil.getString(R.string.Request_Failed);
        LanguageUtil.getString(R.string.common_code_2);
        LanguageUtil.getString(R.string.common_code_3);
        LanguageUtil.getString(R.string.common_code_4);
        LanguageUtil.getString(R.string.common_code_5);
        LanguageUtil.getString(R.string.common_code_6);
        LanguageUtil.getString(R.string.common_code_7);
        commonErrorMessage = LanguageUtil.getString(R.string.common_code_9);
        LanguageUtil.getString(R.string.text_cancel);
        LanguageUtil.getString(R.string.text_confirm);
        netDisconnect = LanguageUtil.getString(R.string.Net_Disconnect);
        LanguageUtil.getString(R.string.Overseas_Method_Not_Impl);
        LanguageUtil.getString(R.string.comm_code_error);
        LanguageUtil.getString(R.string.common_user_not_valid);
        LanguageUtil.getString(R.string.common_user_exist);
        LanguageUtil.getString(R.string.common_pay_pwd_null);
        LanguageUtil.getString(R.string.common_server_error);
        LanguageUtil.getString(R.string.common_pay_order);
        LanguageUtil.getString(R.string.common_pay_type_error);
        LanguageUtil.getString(R.string.common_order_pay_end);
        LanguageUtil.getString(R.string.common_pay_guest);
        LanguageUtil.getString(R.string.comon_appid_error);
        LanguageUtil.getString(R.string.ilong_question_answer_error);
        LanguageUtil.getString(R.string.ilong_sdk_info_7);
        LanguageUtil.getString(R.string.common_sign_error);
        LanguageUtil.getString(R.string.common_unknown_Errror);
        LanguageUtil.getString(R.string.common_appkey_error);
        LanguageUtil.getString(R.string.commont_user_not_exist);
        LanguageUtil.getString(R.string.common_login_user_pwd);
        LanguageUtil.getString(R.string.commont_user_not_valid);
        userLogout = LanguageUtil.getString(R.string.common_user_logout);
        LanguageUtil.getString(R.string.common_error_order);
        LanguageUtil.getString(R.string.common_pay_pwd_error);
        LanguageUtil.getString(R.string.common_banlance_error);
        LanguageUtil.getString(R.string.common_order_not_exist);
        LanguageUtil.getString(R.string.common_order_data_error);
        LanguageUtil.getString(R.string.common_order_payment);
        LanguageUtil.getString(R.string.login_helper_1);
        LanguageUtil.getString(R.string.common_conpon_error);
        LanguageUtil.getString(R.string.common_user_not_login);
        LanguageUtil.getString(R.string.ip_times_max_limit);
        LanguageUtil.getString(R.string.email_is_invalid);
        LanguageUtil.getString(R.string.email_has_existed);
        LanguageUtil.getString(R.string.invalid_verification_code);

        // From here down, only dragonCoinPayment, unitYi, unitWan, regetSeconds and codeLabel are
        // assigned. Their resource ids are payment_dragonest_coin, text_yi, text_wan,
        // code_reget_seconds and code_jihoma.
        dragonCoinPayment = LanguageUtil.getString(R.string.payment_dragonest_coin);
        LanguageUtil.getString(R.string.text_request);
        LanguageUtil.getString(R.string.text_payment);
        LanguageUtil.getString(R.string.date_format);
        LanguageUtil.getString(R.string.ilong_secret_answer_null);
        unitYi = LanguageUtil.getString(R.string.text_yi);
        unitWan = LanguageUtil.getString(R.string.text_wan);
        LanguageUtil.getString(R.string.text_yuan);
        // regetSeconds holds the raw resource text; any placeholder in it is filled by the code
        // that reads the field.
        regetSeconds = LanguageUtil.getString(R.string.code_reget_seconds);
        codeLabel = LanguageUtil.getString(R.string.code_jihoma);
        LanguageUtil.getString(R.string.ilong_pay_pwd_error);
    }
}
