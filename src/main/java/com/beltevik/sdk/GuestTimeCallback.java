/*
 * Handles the guest remaining-play-time result for one login attempt, either failing the login or
 * waiting for the guest tips dialog to be confirmed. Each callback first drops results whose login
 * time no longer matches the SDK's current one, so a stale request cannot affect a newer login.
 */
package com.beltevik.sdk;

import android.text.TextUtils;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.util.LanguageUtil;

import java.io.IOException;

class GuestTimeCallback implements IHttpCallback {

    final UserToken userToken;
    final long loginTime;

    GuestTimeCallback(UserToken userToken, long loginTime){
        this.userToken = userToken;
        this.loginTime = loginTime;
    }

    @Override
    public void onFail(IOException e) {
        if(loginTime != IlongSDK.getInstance().loginTime) return;
        SdkTextProvider.showOauthFailedToast();
        userToken.onIDFailed(e.getMessage());
    }

    @Override
    public void onResponse(String result) {
        if(loginTime != IlongSDK.getInstance().loginTime) return;
        // An empty result comes from checkGuestTime when no guest config was parsed or fewer than
        // 60 seconds remain.
        if( TextUtils.isEmpty(result)){
            //游客剩余时间不足1分钟，展示提示并登录失败
            LoginHelper.showGuestTipsDialogOnLogin(
                    IlongSDK.getActivity(),
                    1,
                    null);
            userToken.onIDFailed(LanguageUtil.getString(R.string.login_guest_onehoour_limit));

        }else{
            // The registered listener continues the login through onIDSuccess with this attempt's
            // login time once the tips are confirmed.
            LoginHelper.clearListener();
            LoginHelper.registerGuestListener(new GuestRegisterListener(this));
        }
    }
}
