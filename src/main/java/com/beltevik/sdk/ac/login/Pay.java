/*
 * Checks a payment request bundle and attaches the session token to it. verifyParam logs a message
 * for each missing or malformed field but rejects none of them. It returns true after putting
 * accessToken into the caller's bundle under access_token. It returns false only when an exception
 * is thrown, for example when params is null.
 */
package com.beltevik.sdk.ac.login;

import android.os.Bundle;

import com.obrelin.sdk.common.R;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

public class Pay {

    private static final String TAG = "Pay";

    public static boolean verifyParam(Bundle params, String accessToken) {
        try {

            String amount = params.getString("amount");
            String appOrderId = params.getString("app_order_id");
            String appUid = params.getString("app_uid");
            String notifyUri = params.getString("notify_uri");
            String productName = params.getString("product_name");
            String productId = params.getString("product_id");
            String appUsername = params.getString("app_username");

            // An amount shorter than four characters, such as "100", is logged, and notify_uri
            // must start with http. These checks only log and do not change the result.
            if(amount == null || amount.length() < 4){
                LogUtil.d(TAG, LanguageUtil.getString(R.string.ilong_sdk_log_4));

            }

            if(appOrderId == null || appOrderId.length() == 0){
                LogUtil.d(TAG, LanguageUtil.getString(R.string.ilong_sdk_log_5));

            }
            if(notifyUri == null || !notifyUri.startsWith("http")){
                LogUtil.d(TAG, LanguageUtil.getString(R.string.ilong_sdk_log_6));
            }

            if(productName == null || productName.length() < 1){
                LogUtil.d(TAG, LanguageUtil.getString(R.string.ilong_sdk_log_7));

            }
            if(productId == null || productId.length() < 1){
                LogUtil.d(TAG, LanguageUtil.getString(R.string.ilong_sdk_log_8));
            }

            if(appUsername == null || appUsername.length() == 0){
                LogUtil.d(TAG, LanguageUtil.getString(R.string.ilong_sdk_log_9));

            }

            if(appUid == null || appUid.length() == 0){
                LogUtil.d(TAG, LanguageUtil.getString(R.string.ilong_sdk_log_10));

            }

            // The bundle is modified in place, so the caller sees access_token after the call.
            params.putString("access_token",accessToken);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
