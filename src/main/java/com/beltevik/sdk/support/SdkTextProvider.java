/*
 * Supplies user-facing texts and URLs. Each one comes from IlongSDK.sdkDict when that dictionary
 * has a non-empty value for it, and otherwise from a bundled string resource read through
 * IlongSDK.getActivity(). When the dictionary gives nothing and no activity is set, each getter
 * returns an empty string, never null. The show...Toast methods make the same choice through
 * showToast, but they show no toast at all without an activity. The fallbacks therefore work only
 * while IlongSDK has a current activity.
 */
package com.beltevik.sdk.support;

import android.text.TextUtils;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.tools.http.Constant;

/**
 * ui相关
 */
public class SdkTextProvider {
    /**
     * The fallback is a fixed URL, not a resource. Even so, it is returned only while an activity
     * is set; without one the result is "", as with the text getters.
     */
    public static String getPrivacyUrl(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_AGREEMENT_PRIVACY())){
            return IlongSDK.sdkDict.getSDK_POPUP_AGREEMENT_PRIVACY();
        }else {
            return IlongSDK.getActivity() == null ? "":"https://www.sdk-vendor.example/Index/Privacy.html";
        }
    }

    /**
     * The fallback URL comes from Constant.getUserAgreement(). As with the privacy URL, it is used
     * only while an activity is set.
     */
    public static String getUserAgreementUrl(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_AGREEMENT_USER())){
            return IlongSDK.sdkDict.getSDK_POPUP_AGREEMENT_USER();
        }else {
            return IlongSDK.getActivity() == null ? "":Constant.getUserAgreement();
        }
    }

    /**
     * getActivity() is called twice here, once for the null check and once to read the string. The
     * fallback therefore uses whichever activity is current at the second call.
     */
    public static String getUnderageBanText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_ADDICTION_UNDERAGE_BAN())){
            return IlongSDK.sdkDict.getSDK_POPUP_ADDICTION_UNDERAGE_BAN();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.login_children_time_limit_tips_holiday);
        }
    }

    /**
     * Uses the same dictionary-then-resource order, with login_children_time_limit_tips as the
     * local text.
     */
    public static String getUnderageTipsText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_ADDICTION_UNDERAGE_TIPS())){
            return IlongSDK.sdkDict.getSDK_POPUP_ADDICTION_UNDERAGE_TIPS();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.login_children_time_limit_tips);
        }
    }

    public static String getAddictionNoticeText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_ADDICTION_NOTICE())){
            return IlongSDK.sdkDict.getSDK_POPUP_ADDICTION_NOTICE();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.dialog_child_tips);
        }
    }

    /**
     * The fallback common_code_4 is one of the ids that LocalizedStrings also looks up.
     */
    public static String getEmailDuplicateText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_EMAIL_DUPLICATE())){
            return IlongSDK.sdkDict.getSDK_TOAST_EMAIL_DUPLICATE();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.common_code_4);
        }
    }

    public static String getEmailFormatText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_EMAIL_FORMAT())){
            return IlongSDK.sdkDict.getSDK_TOAST_EMAIL_FORMAT();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.center_tip_input_mail);
        }
    }

    public static String getGuestUpgradeText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_GUEST_UPGRADE_TEXT())){
            return IlongSDK.sdkDict.getSDK_POPUP_GUEST_UPGRADE_TEXT();
        }else{
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.login_guest_onehoour_limit);
        }
    }

    /**
     * Reads the dictionary key SDK_TOAST_SERVICE_OPERATOR_FAILED, which showInternetFailedToast
     * also uses, so both show the same override text when one is set.
     */
    public static String getServiceFailedText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_SERVICE_OPERATOR_FAILED())){
            return IlongSDK.sdkDict.getSDK_TOAST_SERVICE_OPERATOR_FAILED();
        }else{
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.sdk_local_service_internet_failed);
        }
    }

    public static String getPasswordUpdateSuccessText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_PASSWORD_UPDATE_SUCCCESS())){
            return IlongSDK.sdkDict.getSDK_TOAST_PASSWORD_UPDATE_SUCCCESS();
        }else{
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.forget_set_new_pw_success);
        }
    }

    public static String getPasswordFormatText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_PASSWORD_FORMAT())){
            return IlongSDK.sdkDict.getSDK_TOAST_PASSWORD_FORMAT();
        }else{
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.pwd_length_tips);
        }
    }
    /**
     * The phone and email duplicate texts differ only in key and fallback: common_code_3 here,
     * common_code_4 for email.
     */
    public static String getPhoneDuplicateText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_PHONE_NUM_DUPLICATE())){
            return IlongSDK.sdkDict.getSDK_TOAST_PHONE_NUM_DUPLICATE();
        }else{
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.common_code_3);
        }
    }

    public static String getPhoneFormatText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_PHONE_NUM_FORMAT())){
            return IlongSDK.sdkDict.getSDK_TOAST_PHONE_NUM_FORMAT();
        }else{
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.phone_bind_valid);
        }
    }

    public static String getRegisterSuccessText() {
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_ACCOUNT_REGISTER_SUCCESS())) {
            return IlongSDK.sdkDict.getSDK_TOAST_ACCOUNT_REGISTER_SUCCESS();
        } else {
            return IlongSDK.getActivity() == null ? "" : IlongSDK.getActivity().getString(R.string.activity_login_3);
        }
    }

    public static String getCodeSentText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_CODE_SEND())){
            return IlongSDK.sdkDict.getSDK_TOAST_CODE_SEND();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.sms_send_success);
        }
    }

    /**
     * The customer service phone and QQ texts come from separate dictionary keys, so each one
     * falls back to its resource on its own.
     */
    public static String getServicePhoneText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_CUSTOMER_SERVICE_PHONE())){
            return IlongSDK.sdkDict.getSDK_POPUP_CUSTOMER_SERVICE_PHONE();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.forget_service_1);
        }
    }
    public static String getServiceQqText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_CUSTOMER_SERVICE_QQ())){
            return IlongSDK.sdkDict.getSDK_POPUP_CUSTOMER_SERVICE_QQ();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.forget_service_2);
        }
    }

    public static String getContactBindSuccessText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_CONTACT_BIND_SUCCESS())){
            return IlongSDK.sdkDict.getSDK_TOAST_CONTACT_BIND_SUCCESS();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.center_tip_set_suc);
        }
    }

    /**
     * The fallback comm_code_error is also looked up in LocalizedStrings.init, but its result is
     * read here from the activity each time.
     */
    public static String getCodeVerifyFailedText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_CODE_VERIFY_FAILED())){
            return IlongSDK.sdkDict.getSDK_TOAST_CODE_VERIFY_FAILED();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.comm_code_error);
        }
    }

    public static String getCertificationFailedText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_TOAST_CERTIFICATION_FAILED())){
            return IlongSDK.sdkDict.getSDK_TOAST_CERTIFICATION_FAILED();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.card_tips_verify_failed);
        }
    }

    /**
     * As with the other getters, an empty dictionary value counts as missing, so "" in the
     * dictionary falls back to sdk_user_id_tips.
     */
    public static String getCertificationNoticeText(){
        if (IlongSDK.sdkDict != null && !TextUtils.isEmpty(IlongSDK.sdkDict.getSDK_POPUP_CERTIFICATION_NOTICE())){
            return IlongSDK.sdkDict.getSDK_POPUP_CERTIFICATION_NOTICE();
        }else {
            return IlongSDK.getActivity() == null ? "":IlongSDK.getActivity().getString(R.string.sdk_user_id_tips);
        }
    }

    /**
     * With no dictionary this passes null, which showToast treats like an empty override and so
     * falls back to sdk_local_service_failed.
     */
    public static void showOauthFailedToast(){
        showToast(R.string.sdk_local_service_failed,IlongSDK.sdkDict == null?null:IlongSDK.sdkDict.getSDK_TOAST_SERVICE_OAUTH_FAILED());
    }

    public static void showInitErrorToast(){
        showToast(R.string.ilong_init_failed_msg,IlongSDK.sdkDict == null?null:IlongSDK.sdkDict.getSDK_TOAST_INIT_ERROR());
    }

    /**
     * Uses the same dictionary key as getServiceFailedText, but shows a short toast through
     * showToast instead of returning the text.
     */
    public static void showInternetFailedToast(){
        showToast(R.string.sdk_local_service_internet_failed,
                IlongSDK.sdkDict == null ? null : IlongSDK.sdkDict.getSDK_TOAST_SERVICE_OPERATOR_FAILED());
    }
    /**
     * The success toast uses the dialog_update_success_1 resource when the dictionary has no
     * guest-upgrade text.
     */
    public static void showGuestUpgradeSuccessToast(){
        showToast(R.string.dialog_update_success_1,
                IlongSDK.sdkDict == null ? null : IlongSDK.sdkDict.getSDK_TOAST_GUEST_UPGRADE_SUCCESS());
    }
    /**
     * The pay result dialog could not be shown. Posts to the UI thread, since the caller may be on
     * a thread without a Looper.
     */
    public static void onPayResultError(){
        // Unlike the show...Toast methods, this does not skip the toast when no activity is set.
        // With no dictionary text and no activity, it passes "" to showMainLong.
        ToastUtils.showMainLong(getServiceFailedText());
    }

    public static void showIdFormatToast(){
        // Example: with sdkDict null, the override is null, so showToast falls back to the
        // card_tips_2 resource.
        showToast(R.string.card_tips_2,
                IlongSDK.sdkDict == null ? null : IlongSDK.sdkDict.getSDK_TOAST_ID_NUM_FORMAT());
    }

    /**
     * Returns without a toast when no activity is set, even if text is non-empty. Otherwise it
     * shows text, or the local resource when text is null or empty, always as a short toast.
     */
    private static void showToast(int localTextRes,String text){
        if (IlongSDK.getActivity() == null){
            return;
        }
        if (TextUtils.isEmpty(text)){
            ToastUtils.showShort(IlongSDK.getActivity().getString(localTextRes));
        }else {
            ToastUtils.showShort(text);
        }
    }

}
