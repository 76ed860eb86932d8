/*
 * Runs the post-login checks that turn a fresh access token into a completed login. setUserToken
 * fetches the user's details, then the chain moves through an optional real-name query, the
 * phone-binding decision, the real-name or guest-time check and the minor play-time check, ending
 * in onIDSuccess, which may show a bind-phone dialog before callSuccess notifies the game. Most
 * steps are asynchronous HTTP callbacks reading SDK-wide static state, and most carry the
 * attempt's loginTime and drop results once the SDK's current loginTime differs, so a superseded
 * attempt cannot finish. showBindPhone must run before onIDSuccess so the binding flag is set.
 */
package com.beltevik.sdk;

import android.text.TextUtils;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.ac.DialogBindPhone;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.dialog.OverseaGuestTipDialog;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.modle.ChildConfigModel;
import com.beltevik.sdk.modle.GuestConfigModel;
import com.beltevik.sdk.modle.PackInfoModel;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserToken {
    private static final String TAG = "UserToken";
    /**
     * Set by showBindPhone and read by onIDSuccess; when true on a domestic build, the bind-phone
     * dialog must succeed before the login completes. It stays false until showBindPhone runs.
     */
    private boolean showMobileBind;

    /**
     * Final step of a successful login: may register minor-related listening and show the overseas
     * guest tip, then notifies the game and starts post-login services.
     */
    private void callSuccess() {
        // Operator precedence makes this (domestic and package info present with forced real-name)
        // or child debug time, so the debug flag alone registers the listener, even overseas.
        if (!Constant.Is_Overseas && (IlongSDK.packInfoModel!=null&&
                IlongSDK.packInfoModel.getCommon_config().getForce_realname() ==1)
                ||IlongSDK.getInstance().isChildDebugTime) {
            LoginHelper.registerChildrenListener();
        }

        // Overseas guests whose account is not upgraded see the guest tip; a null user info skips
        // it.
        if (Constant.Is_Overseas && IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
            if (IlongSDK.mUserInfo != null && IlongSDK.mUserInfo.getIsUpgrade() != 1) {
                OverseaGuestTipDialog.showOverseaGuestTip();
            }
        }

        // Loading indicators are cleared first, then the game's login callback receives the
        // session and reporting starts.
        IlongSDK.getInstance().cancelLoadingAll();
        IlongSDK.getInstance().callbackLogin.onSuccess(IlongSDK.mSession);
        IlongSDK.getInstance().startReport();
        // Pending one-key phone data is dropped here; saveOneKeyData has already used it during
        // updateUserInfo, which runs earlier in the chain.
        IlongSDK.getInstance().mUserPhoneInfo=null;
        IlongSDK.getInstance().isLoginSuccess=true;
        // The floating view appears only when the SDK's float-view flag is set.
        if (IlongSDK.getInstance().isShowFloatView) {
            IlongSDK.getInstance().showFloatView();
        }
    }

    /**
     * Minor play-time gate: goes straight to onIDSuccess unless minor time limits are enabled (or
     * child debug time is on), the user is registered, and the user is under 18 or debugging;
     * otherwise asks the server for remaining play time and allowed hours.
     */
    private void checkChild(final long loginTime) {

        boolean bHasChild=(IlongSDK.packInfoModel!=null
                &&(IlongSDK.packInfoModel.getCommon_config().time_limit_minor==1) )
                ||IlongSDK.getInstance().isChildDebugTime ;

        // Guests skip this check entirely; their time is checked by checkGuestTime instead.
        if (bHasChild && !IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
            if (IlongSDK.mUserInfo.getAge() < 18 || IlongSDK.getInstance().isChildDebugTime) {
                String url = Constant.httpsHost + "/account/remain/play";
                Map<String, String> params = new HashMap<>(0);
                params.put("access_token", IlongSDK.mToken);
                HttpUtil.newHttpsIntance(IlongSDK.getActivity())
                        .httpsPostJSON(IlongSDK.getActivity(), url, params, new SdkJsonReqHandler(params) {
                            @Override
                            public void ReqNo(Object tag, NetException e) {
                                // A result from an older attempt is ignored so it cannot fail the
                                // current login.
                                if(loginTime != IlongSDK.getInstance().loginTime) return;
                                e.printStackTrace();
                                SdkTextProvider.showInternetFailedToast();
                                onIDFailed("未成年时间获取失败");
                            }

                            @Override
                            public void ReqYes(Object tag, String result) {
                                if(loginTime != IlongSDK.getInstance().loginTime) return;
                                try {
                                    RespModel resp = JsonParser.parseJson(result, RespModel.class);
                                    if (resp != null) {
                                        ChildConfigModel configModel = JsonParser.parseJson(resp.getData(), ChildConfigModel.class);
                                        if (configModel != null) {
                                            // The fetched config is stored on the package info
                                            // before any checks, so it is kept even when the login
                                            // fails below.
                                            IlongSDK.packInfoModel.setChild_model_config(configModel);

                                            // Child debug time replaces the server's allowed hours
                                            // with the SDK's fixed limits.
                                            if (IlongSDK.getInstance().isChildDebugTime) {
                                                configModel.setMorningTime(IlongSDK.TIME_MORNING_LIMITED);
                                                configModel.setNightTime(IlongSDK.TIME_NIGHT_LIMITED);
                                            }

                                            // A remaining value under 60 fails the login with the
                                            // underage tip; for example 45 fails, while 60 goes on
                                            // to the hour check.
                                            if(configModel.getClacTime() < 60) {
                                                ToastUtils.showMainLong(SdkTextProvider.getUnderageTipsText());
                                                onIDFailed(LanguageUtil.getString(R.string.login_children_time_limit_tips));
                                                return;
                                            }

                                            long currentHour = 0L;
                                            // The server time from the package info is in seconds,
                                            // so it is scaled to milliseconds; the hour is read in
                                            // the device's default time zone.
                                            long realTimeSeconds = IlongSDK.packInfoModel.getRealtime();
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(realTimeSeconds * 1000);
                                            currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                                            // The allowed window is morning inclusive to night
                                            // exclusive: with morning 8 and night 22, hours 8 and
                                            // 21 pass while 7 and 22 are banned.
                                            if (currentHour < configModel.getNightTime() && currentHour >= configModel.getMorningTime()) {
                                                onIDSuccess(loginTime);
                                            } else {
                                                ToastUtils.showMainLong(SdkTextProvider.getUnderageBanText());
                                                onIDFailed(LanguageUtil.getString(R.string.login_children_time_limit_light));
                                            }
                                        } else {
                                            // A config that fails to parse, a null response or any
                                            // exception all fail the login with the same
                                            // minor-time message.
                                            SdkTextProvider.showOauthFailedToast();
                                            onIDFailed("未成年时间获取失败");
                                        }
                                    } else {
                                        SdkTextProvider.showOauthFailedToast();
                                        onIDFailed("未成年时间获取失败");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SdkTextProvider.showOauthFailedToast();
                                    onIDFailed("未成年时间获取失败");
                                }
                            }
                        });
            } else {
                onIDSuccess(loginTime);
            }
        } else {
            onIDSuccess(loginTime);
        }
    }

    /**
     * Queries a guest's remaining play time and reports to the callback without any login-time
     * check; GuestTimeCallback does that. Success with at least 60 seconds left yields whole
     * minutes as text, and anything less yields an empty string.
     */
    private void checkGuestTime(final IHttpCallback callback){
        String url = Constant.httpsHost + "/account/remain/play/guest";
        Map<String, String> params = new HashMap<>(0);
        params.put("access_token", IlongSDK.mToken);
        HttpUtil.newHttpsIntance(IlongSDK.getActivity())
                .httpsPostJSON(IlongSDK.getActivity(), url, params, new SdkJsonReqHandler(params) {
                    @Override
                    public void ReqNo(Object tag, NetException e) {
                        LogUtil.logDebug(TAG,"checkUserCarid:check guest time:ReqNo:NetException");
                        callback.onFail(new IOException(e.getMessage()));
                    }

                    @Override
                    public void ReqYes(Object tag, String result) {
                        try {
                            RespModel resp = JsonParser.parseJson(result, RespModel.class);
                            // Only errno 200 counts as success; any other code or a null parse
                            // becomes onFail with the server's error text, or an empty message
                            // when nothing parsed.
                            if (resp != null && resp.getErrno()==200) {
                                GuestConfigModel guestConfig = JsonParser.parseJson(resp.getData(), GuestConfigModel.class);
                                if(guestConfig!=null){
                                    // The guest config is cached only when package info exists.
                                    if(IlongSDK.packInfoModel!=null){
                                        IlongSDK.packInfoModel.setGuest_model_config(guestConfig);
                                    }
                                }
                                // Example: 150 seconds left sends "2" through integer division; 59
                                // seconds or a missing config sends an empty string.
                                if(guestConfig!=null&&guestConfig.getLeftTime()>=60){
                                    //剩余时间大于1分钟
                                    callback.onResponse(String.valueOf(guestConfig.getLeftTime()/60));
                                }else{
                                    callback.onResponse("");
                                }
                            }else{
                                callback.onFail(new IOException(resp != null ? resp.getErrinfo() : ""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.logDebug(TAG,"checkUserCarid:check guest time:ReqYes:Exception");
                            callback.onFail(new IOException(e.getMessage()));
                        }
                    }
                });
    }

    /**
     * Asks the real-name service whether this account is authenticated, records the answer on the
     * user info and continues with showBindPhone; only a network error or an unparseable body
     * fails the login.
     */
    private void checkRealNameStatus(final long loginTime) {
        String url = Constant.httpsHost + "/nppa/authentication/query";
        Map<String, String> params = new HashMap<>(0);
        params.put("clientId", IlongSDK.getInstance().getAppId());
        params.put("accessToken", IlongSDK.mToken);
        HttpUtil.newHttpsIntance(IlongSDK.getActivity())
                .httpsPostJSON(IlongSDK.getActivity(), url, params, new SdkJsonReqHandler(params) {
                    @Override
                    public void ReqNo(Object tag, NetException e) {
                        if(loginTime != IlongSDK.getInstance().loginTime) return;
                        e.printStackTrace();
                        SdkTextProvider.showInternetFailedToast();
                        onIDFailed("实名检查失败");
                    }

                    @Override
                    public void ReqYes(Object tag, String result) {
                        if(loginTime != IlongSDK.getInstance().loginTime) return;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // errno 200 marks the user verified ("1"); any other code marks them
                            // unverified ("0") but still continues.
                            if (jsonObject.optInt("errno") == 200) {
                                IlongSDK.mUserInfo.setVerify("1");
                            } else {
                                IlongSDK.mUserInfo.setVerify("0");
                            }
                            showBindPhone(loginTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                            SdkTextProvider.showOauthFailedToast();
                            onIDFailed("实名检查失败");
                        }
                    }
                });
    }

    /**
     * All failure paths in this class end here, handing the message to the SDK's shared
     * login-failure handling.
     */
    final void onIDFailed(String message) {
        IlongSDK.getInstance().loginFailed(message);
    }

    /**
     * Continues only for the current attempt. When showBindPhone has set the binding flag on a
     * domestic build, completion waits for the bind-phone dialog: success calls callSuccess and
     * failure fails the login.
     */
    final void onIDSuccess(long loginTime) {
        if(loginTime != IlongSDK.getInstance().loginTime) return;
        if(showMobileBind && !Constant.Is_Overseas) {
            DialogBindPhone.showBindPhone().setCallback(new DialogBindPhone.BindCallback() {
                @Override
                public void onCallBack(boolean success) {
                    if(success) {
                        callSuccess();
                    }else {
                        onIDFailed(LocalizedStrings.loginFailed);
                    }
                }
            });
        }else {
            callSuccess();
        }
    }

    //保存一键登录的数据
    private void saveOneKeyData(String uname){
        // Only one-key phone data of type 0 is saved; other types or no pending data leave storage
        // untouched.
        if (IlongSDK.getInstance().mUserPhoneInfo != null
                && IlongSDK.getInstance().mUserPhoneInfo.getType() == 0) {
            // An empty stored username adopts this one; a different non-empty one aborts without
            // updating token, time or storage.
            if(TextUtils.isEmpty( IlongSDK.getInstance().mUserPhoneInfo.getUsername())){
                IlongSDK.getInstance().mUserPhoneInfo.setUsername(uname);
            }else{
                if(!IlongSDK.getInstance().mUserPhoneInfo.getUsername().equals(uname)) {
                    //与现在保存的一键登录用户不一致，不支持修改
                    return;
                }
            }
            // The current token and save time are attached before persisting under the given name.
            IlongSDK.getInstance().mUserPhoneInfo.setiToken(IlongSDK.mToken);

            IlongSDK.getInstance().mUserPhoneInfo.setTime(System.currentTimeMillis());

            LoginDataUtils.saveLoginData(IlongSDK.getActivity(), uname, IlongSDK.getInstance().mUserPhoneInfo);
        }
    }

    /**
     * Decides whether the user must bind a phone, stores that in showMobileBind, then hands off to
     * checkUserCarid; overseas builds skip straight to onIDSuccess.
     */
    private void showBindPhone(long loginTime) {
        if(loginTime != IlongSDK.getInstance().loginTime) return;

        UserInfo userInfo = IlongSDK.mUserInfo;

        if (Constant.Is_Overseas){
            onIDSuccess(loginTime);
            return;
        }

        boolean hasPhone = false;
        // A phone longer than 10 characters counts as bound.
        if(userInfo != null && userInfo.getPhone() != null
                && userInfo.getPhone().length() > 10){
            hasPhone = true;
        }

        String uName = DeviceUtil.getData(IlongSDK.getActivity(), "key_uName");
        // A saved login name of exactly 11 characters starting with 1 also counts as a phone.
        if(uName.startsWith("1") && uName.length() == 11){
            hasPhone = true;
        }

        // Binding is required only for a registered, domestic user with no phone when the SDK's
        // phone config is nonzero.
        showMobileBind = !IlongSDK.TYPE_USER.equals("USER_NOTREGISTER") && !hasPhone && !Constant.Is_Overseas && IlongSDK.getPhoneConfig() != 0;
        LogUtil.logDebug(TAG, IlongSDK.TYPE_USER + ", " + hasPhone + ", " + IlongSDK.getPhoneConfig());

        checkUserCarid(loginTime);
    }

    /**
     * Fetches the user's details with the current token, replaces the shared user info, saves
     * one-key data, then picks the next step from the real-name setting and user type.
     */
    private void updateUserInfo(final long loginTime) {
        String url = Constant.httpsHost + "/Oauth/User/detail";
        Map<String, String> params = new HashMap<>(0);
        params.put("access_token", IlongSDK.mToken);
        HttpUtil.newHttpsIntance(IlongSDK.getActivity())
                .httpsPost(IlongSDK.getActivity(), url, params, new SdkJsonReqHandler(params) {
                    @Override
                    public void ReqNo(Object tag, NetException e) {
                        if(loginTime != IlongSDK.getInstance().loginTime) return;
                        SdkTextProvider.showInternetFailedToast();
                        onIDFailed(LocalizedStrings.loginFailed + "network error...");
                    }

                    @Override
                    public void ReqYes(Object tag, String result) {
                        if(loginTime != IlongSDK.getInstance().loginTime) return;
                        try {
                            RespModel resp = JsonParser.parseJson(result, RespModel.class);
                            if (resp != null && resp.getErrno() == 200) {
                                UserInfo userInfo = JsonParser.parseJson(resp.getData(), UserInfo.class);
                                if (userInfo != null) {
                                    // Replaces the shared user info that the later steps read.
                                    IlongSDK.mUserInfo = userInfo;

                                    //保存一键登录的数据
                                    if (!TextUtils.isEmpty(IlongSDK.mUserInfo.getPhone())) {
                                        saveOneKeyData(IlongSDK.mUserInfo.getPhone());
                                    } else if (!TextUtils.isEmpty(IlongSDK.mUserInfo.getName())) {
                                        saveOneKeyData(IlongSDK.mUserInfo.getName());
                                    }

                                    // When real-name is not forced, or on overseas builds, the
                                    // flow goes to phone binding without querying the real-name
                                    // service.
                                    if (Constant.Is_Overseas || IlongSDK.packInfoModel.getCommon_config().force_realname == 0) {//获取插件是否开启强制实名
                                        showBindPhone(loginTime);
                                    } else {
                                        if (!IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
                                            checkRealNameStatus(loginTime);
                                        } else {
                                            //游客
                                            if (IlongSDK.mUserInfo.getIsUpgrade() == 1) {//账号已升级才提示
                                                // An upgraded guest gets the tips dialog in mode 2
                                                // with no listener, and this branch calls no further
                                                // login step itself.
                                                LoginHelper.showGuestTipsDialogOnLogin(
                                                        IlongSDK.getActivity(),
                                                        2,
                                                        null);
                                            } else {
                                                showBindPhone(loginTime);
                                            }
                                        }
                                    }
                                } else {
                                    // A null user parse or a non-200 errno fails the login with a
                                    // suffix telling which case occurred; exceptions are reported
                                    // as network failures.
                                    SdkTextProvider.showOauthFailedToast();
                                    onIDFailed(LocalizedStrings.loginFailed + "error..");
                                }
                            } else {
                                SdkTextProvider.showOauthFailedToast();
                                onIDFailed(LocalizedStrings.loginFailed + "token error..");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SdkTextProvider.showInternetFailedToast();
                            onIDFailed(LocalizedStrings.loginFailed + "error..");
                        }
                    }
                });
    }

    //检测用户实名信息
    public void checkUserCarid(final long loginTime) {
        // Real-name not forced, or overseas, ends the checks with success; missing package info
        // falls through to the guest or real-name branches.
        if (Constant.Is_Overseas || (IlongSDK.packInfoModel != null && IlongSDK.packInfoModel.getCommon_config().force_realname == 0)) {
            onIDSuccess(loginTime);
        } else if (IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {//游客去检测游戏时间
                checkGuestTime(new GuestTimeCallback(this,loginTime));
        } else {
            // When the SDK's real-name flag is set, the ID-card dialog is shown; otherwise the
            // minor check runs directly.
            if (IlongSDK.getInstance().getRealNameState()) {
                if(loginTime != IlongSDK.getInstance().loginTime) return;
                final UserCardDialog dialog = new UserCardDialog(IlongSDK.getActivity());
                dialog.setVerify_inf(new UserCardDialog.VerifyUserID() {
                    @Override
                    public void onSuccess() {
                        checkChild(loginTime);
                    }

                    @Override
                    public void onFailed(String message) {
                        //强制实名 = 1时，登录失败
                        if (IlongSDK.packInfoModel.getCommon_config().force_realname == 1) {
                            onIDFailed(message);
                        } else {
                            onIDSuccess(loginTime);
                        }
                    }
                });
                LogUtil.logInfo(TAG, "mActivity.runOnUiThread calling..");
                // Loading views are cleared and the dialog is shown on the UI thread.
                IlongSDK.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        IlongSDK.getInstance().cancelLoadingAll();
                        dialog.show();
                    }
                });
            } else {
                checkChild(loginTime);
            }
        }
    }

    /**
     * Entry point of the post-login chain; later steps check the login time given here against the
     * SDK's current value.
     */
    public void setUserToken(long loginTime) {
        // A null or empty token fails at once without any network call.
        if (TextUtils.isEmpty(IlongSDK.mToken)) {
            SdkTextProvider.showOauthFailedToast();
            onIDFailed(LocalizedStrings.loginFailed + "token为空");
            return;
        }
        updateUserInfo(loginTime);
    }
}
