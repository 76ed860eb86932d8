/*
 * Singleton entry point for a game SDK. It holds the host Activity and the game's login, pay and
 * exit callbacks, and keeps session state in static fields: user info, token, session and the
 * loaded pack config. init must run first. login then checks the network, fetches the key and
 * config through initConfig and LoginHelper when packInfoModel is null, and ends in loginInner,
 * which opens the auto-login dialog or the login chooser. pay checks overseas mode, sandbox mode,
 * guest rules, the token and real-name state, then starts LyPayActivity or a PayHelper. It also
 * runs the floating menu on the UI thread, keeps a server-time offset, and offers chained setters
 * that return the singleton.
 */
package com.beltevik.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.obrelin.wb.util.LYSDKLayoutTool;
import com.beltevik.sdk.ac.DialogUpdateAccount;
import com.beltevik.sdk.ac.ExitSDKDialog;
import com.beltevik.sdk.ac.SdkLoginDialog;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.ac.login.Pay;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ApkChannelReader;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.version.OneKeyLoginManager;
import com.beltevik.sdk.pay.PayHelper;
import com.beltevik.sdk.dialog.AutoLoginDialog;
import com.beltevik.sdk.dialog.DebugDialog;
import com.beltevik.sdk.dialog.GuestHaveAccountTipDialog;
import com.beltevik.sdk.dialog.LYBaseDialog;
import com.beltevik.sdk.dialog.LoginCheckDialog;
import com.beltevik.sdk.dialog.LyProgressDialog;
import com.beltevik.sdk.dialog.SMSLoginDialog;
import com.beltevik.sdk.dialog.UserCardDialog;
import com.beltevik.sdk.enums.LanguageType;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.TypeState;
import com.beltevik.sdk.enums.TypeTheme;
import com.beltevik.sdk.i.ILongBindCallBack;
import com.beltevik.sdk.i.ILongBindEmailCallBack;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.i.ILongExitCallback;
import com.beltevik.sdk.i.ILongFloatListener;
import com.beltevik.sdk.i.ILongGame;
import com.beltevik.sdk.i.ILongPayCallback;
import com.beltevik.sdk.i.ILongPayResult;
import com.beltevik.sdk.i.ILongUpdateAccountCallback;
import com.beltevik.sdk.i.ILongUserCardCallback;
import com.beltevik.sdk.i.IlongLoginCallBack;
import com.beltevik.sdk.i.IlongReInitCallBack;
import com.beltevik.sdk.modle.CommonConfig;
import com.beltevik.sdk.modle.PackInfoModel;
import com.beltevik.sdk.modle.SDKDict;
import com.beltevik.sdk.modle.TimeEntity;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.pay.LyPayActivity;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.UserCenterDialog;
import com.beltevik.sdk.usercenter.helper.HttpUtils;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.sdk.usercenter.model.SoMedel;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.sdk.usercenter.widget.floatview.FloatItem;
import com.beltevik.sdk.usercenter.widget.floatview.FloatLogoMenu;
import com.beltevik.sdk.usercenter.widget.floatview.FloatMenuView;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.KeyDecoder;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class IlongSDK implements ILongGame {

    public static final String TAG = "IlongSDK";
    /**
     * The single shared instance. getInstance creates it on first use, and the constructor is
     * private, so it is the only way to get one.
     */
    private static IlongSDK ilongSDK = null;
    public static String username;
    public static String imgToken;
    /**
     * Filled from the default display by initScreen during init. Until then it holds
     * default-constructed metrics.
     */
    public static DisplayMetrics screenInfo = new DisplayMetrics();
    public static String URL_BBS = "http://bbs.forum.example";
    /**
     * Compared with "USER_NOTREGISTER" in showUserCenter, pay, showUpdateAccount and the float
     * menu to treat the current user as a guest. This class never assigns it.
     */
    public static String TYPE_USER = "USER_NORMAL";
    /**
     * init resets this to null. login reads null as "config not loaded yet" and fetches it before
     * showing any login UI. getRealNameState reads null as force_realname 0.
     */
    public static PackInfoModel packInfoModel = null;
    // 青少年防沉迷夜间时间段限制
    public static int TIME_NIGHT_LIMITED = 22;
    // 青少年防沉迷白天时间段限制
    public static int TIME_MORNING_LIMITED = 10;
    public static SDKDict sdkDict;
    /**
     * loginInner clears this together with mToken and mSession at the start of each login. pay,
     * payOnly, showUserCenter and showUpdateAccount all refuse to run while it is null.
     */
    public static UserInfo mUserInfo = null;
    /**
     * Must be non-null and non-empty for the user center, account upgrade and both pay paths.
     * logoutInner sets it to null but leaves mUserInfo and mSession as they are.
     */
    public static String mToken = null;
    public static String mSession = null;
    public static SafeHomeModel mSafeHomeModel;
    /**
     * Only setDebugModel writes this. Together with isShowDebugDialog it decides whether init and
     * setDebugModel show DebugDialog mode 0.
     */
    private boolean isDebug = false;
    /**
     * 描述：是否使用默认的Debug弹窗，<br/>
     * true:使用，<br/>
     * false：不使用
     */
    public boolean isShowDebugDialog = true;
    private String appId = "";
    /**
     * Only init sets this. Some methods check it for null and return early. Others, such as
     * showLoginAccount, startPay and deleteCache, use it directly, so init must come first.
     */
    protected Activity mActivity = null;
    /**
     * loginFailed, loginCancel and logout call this without a null check, so they rely on an
     * earlier successful init.
     */
    public IlongLoginCallBack callbackLogin = null;
    // 支付结果回调
    public ILongPayCallback callbackPay = null;
    public ILongExitCallback callbackExit = null;
    private ILongFloatListener mFloatListener = null; // 浮标事件观察者
    /**
     * Created and registered by registerTimeChangeBroadcastReceiver, and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    private boolean isBackEable = true;
    /**
     * Cleared and rebuilt each time showFloatLogoMenu creates a new menu. refreshDot changes its
     * items in place.
     */
    private final ArrayList<FloatItem> itemList = new ArrayList<>();
    /**
     * Entry i pairs with menuTitle[i] in showFloatLogoMenu. There are two titles there, so this
     * array needs exactly two icons.
     */
    private final int[] menuIcons = {R.mipmap.ly_sdk_float_account, R.mipmap.ly_sdk_float_gone};
    public boolean isShowFloatView = false;
    // 游客开关
    public boolean isGuestEnable = true;
    // 是否使用未成年提示
    public boolean isChildTipsEnable = true;
    // 设置未成年DEBUG和非DEBUG
    public boolean isChildDebugTime = false;
    // 是否修改过青少年的游戏时间
    public boolean isChangeChildTime = false;
    public boolean isGuestDebugTime = false;
    // 开启海外游客登录模式
    public boolean isShowOverSeasGuest = false;
    // 开启沙盒模式
    public boolean isSandBoxModel = false;
    private LoginHelper loginHelper;
    /**
     * init applies this to the Activity, so setTheme only takes effect when called before init.
     */
    public int targetTheme = R.style.ILong_Theme_Black;
    public AutoLoginDialog autoLoginDialog;
    public LoginCheckDialog loginCheckDialog;
    public UserCenterDialog userCenterDialog;
    public SdkLoginDialog loginDialog;
    public SMSLoginDialog smsLoginDialog;
    public ILongBindEmailCallBack bindEmailCallBack;
    public ILongUpdateAccountCallback mILongUpdateAccountCallback;
    public ILongPayResult payResult;
    /**
     * Server time minus local time, in milliseconds, set by updateTime. For example, a server ts
     * of 1,000,500 read at local time 1,000,000 gives 500. Adding it to System.currentTimeMillis()
     * approximates server time.
     */
    public long offsetTime = 0;
    public boolean isCheckPassword;
    /**
     * init resets this to false, and initConfig sets it from the key check. login reads it to skip
     * the key step and fetch only the config.
     */
    public boolean isAcquireSOKey;
    public long loginTime;
    public boolean isLoginSuccess;
    /**
     * showFloatLogoMenu builds this lazily. hideFloatView sets it to null so the next show builds
     * a new menu. The menu's own hide item keeps the reference so the menu can be reused.
     */
    private FloatLogoMenu mFloatMenu;
    public UserPhoneInfo mUserPhoneInfo;
    public LanguageType targetLanguage = LanguageType.Chinese;
    public boolean isOpenMine;
    /**
     * Starts as "0" and is replaced by the channel that initSid reads from the APK.
     */
    private static String lySid="0";
    /**
     * Passed to the config fetch when login finds no config. Both outcomes stop the loading
     * dialog. Success continues into loginInner(false); failure shows the init-error toast and
     * reports the init-failed text through loginFailed.
     */
    private final IlongReInitCallBack reInitCallBack = new IlongReInitCallBack() {
        @Override
        public void initFail(String msg) {
            LoadingDialogHelper.stopProgressDialog();
            SdkTextProvider.showInitErrorToast();
            loginFailed(mActivity.getString(R.string.ilong_init_failed_msg));
        }

        @Override
        public void initSuccess() {
            LoadingDialogHelper.stopProgressDialog();
            loginInner(false);
        }
    };

    private IlongSDK() {

    }

    /**
     * Creates the instance on first call and returns the same one afterwards. Every chained setter
     * also returns this instance.
     */
    public static IlongSDK getInstance() {
        if (ilongSDK == null) {
            ilongSDK = new IlongSDK();
        }
        return ilongSDK;
    }

    /**
     * Fills the static screenInfo from the default display. When no WindowManager is available it
     * leaves the metrics unchanged.
     */
    private static void initScreen(Context context) {
        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(screenInfo);
        }
    }

    /**
     * A null or empty channel result falls back to "0", so lySid is never empty after this runs.
     */
    private void initSid(Activity activity) {
        lySid = ApkChannelReader.readChannelFromApk(activity);
        if(TextUtils.isEmpty(lySid)){
            lySid = "0";
            LogUtil.e("LYSDK","sid is default");
        }
    }

    @Override
    public void init(Activity activity, String appId, IlongLoginCallBack loginCallBack,
                     ILongPayCallback payCallback, ILongExitCallback exitCallback) {
        // If the activity or any of the three callbacks is null, init only logs and returns. No
        // state changes in that case, and later calls such as login stop at their own null checks.
        // appId is not checked.
        if (null == activity || null == loginCallBack || null == payCallback || null == exitCallback) {

            LogUtil.d(TAG, "请检查初始化传入的参数是否为空！");
            return;
        }
        mActivity = activity;
        // The theme is set before any SDK dialog is created from this Activity.
        mActivity.setTheme(targetTheme);
        callbackLogin = loginCallBack;
        callbackPay = payCallback;
        callbackExit = exitCallback;

        this.appId = appId;
        // The helper is created once and reused when init is called again.
        if (loginHelper == null) {
            loginHelper = new LoginHelper();
        }
        initSid(mActivity);
        initScreen(mActivity);
        if (isDebug && isShowDebugDialog) {
            DebugDialog debugDialog = new DebugDialog(mActivity, 0);
            debugDialog.show();
        }
        // 沙盒模式使用服务器类型 1
        if (isSandBoxModel) {
            Constant.ServerType = 1;
            Constant.initUrl();
        }
        // 服务端环境
        if (Constant.ServerType == 2) {
            DebugDialog debugDialog = new DebugDialog(mActivity, 1);
            debugDialog.show();
        }
        if (Constant.ServerType == 1) {
            DebugDialog debugDialog = new DebugDialog(mActivity, 2);
            debugDialog.show();
        }
        // 设置语言
        if (Constant.ALLOWS_LANGUAGE) {
            loginHelper.setSDKLanguage(Locale.getDefault().getLanguage());
        } else {
            LanguageUtil.setLanguage(getActivity(), targetLanguage);
            LocalizedStrings.init(getActivity());
        }
        LYSDKLayoutTool.a();
        // Clearing both forces the next login to fetch the key and the config again, not to reuse
        // results from an earlier init.
        packInfoModel = null;
        isAcquireSOKey = false;
        // 获取时间校准
        registerTimeChangeBroadcastReceiver();
        updateTime();
        loginHelper.updateLanguageTips();
    }

    /**
     * 获取密钥配置，成功后继续获取SDK配置
     */
    public void initConfig(final IlongReInitCallBack callback) {
        // Two-stage setup. The response must be JSON with a non-empty res. res is decoded by
        // KeyDecoder and passed with len to LYSDKLayoutTool.a. When that returns true,
        // loginHelper.getConfig takes over and reports to the callback. Each other path reports
        // initFail with its own message: network failure, non-JSON body, empty content, or
        // rejected key. callback may be null.
        LySdkUserApi.configSoInfo(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                e.printStackTrace();
                LogUtil.e("密钥配置失败onFail,请检查keystore配置");
                if (callback != null) {
                    callback.initFail("密钥配置失败onFail,请检查keystore配置");
                }
            }

            @Override
            public void onResponse(String data) {
                String msg;
                if (DeviceUtil.isJSON(data)) {
                    SoMedel soMedel = JSON.parseObject(data, SoMedel.class);
                    if (soMedel != null && soMedel.getRes() != null && !soMedel.getRes().isEmpty()) {
                        isAcquireSOKey = LYSDKLayoutTool.a(IlongSDK.getActivity(),
                                KeyDecoder.decode(soMedel.getRes()), soMedel.getLen());
                        // Returning here hands reporting to getConfig, so no failure message is
                        // also sent.
                        if (isAcquireSOKey) {
                            loginHelper.getConfig(callback);
                            return;
                        }
                        msg = "密钥配置失败,请检查keystore配置";
                    } else {
                        msg = "密钥配置失败Content is null,请检查keystore配置";
                    }
                } else {
                    msg = "密钥配置失败noJson,请检查keystore配置";
                }
                // Reached for any key-stage rejection. msg was set by whichever branch failed.
                LogUtil.e(msg);
                if (callback != null) {
                    callback.initFail(msg);
                }
            }
        }, true);
    }

    @Override
    public void hideFloatView() {
        LogUtil.d(TAG, "hideFloat calling...");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFloatMenu != null) {
                        mFloatMenu.hide();
                        mFloatMenu = null;
                    }
                    if (mFloatListener != null) {
                        mFloatListener.InVisible();
                    }
                }
            });
        }
    }

    @Override
    public void showFloatView() {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFloatLogoMenu(mActivity);
                    if (mFloatListener != null) {
                        mFloatListener.Visible();
                    }
                }
            });
        }
    }

    @Override
    public void showUserCenter() {
        if (mActivity == null) {
            LogUtil.d(TAG, "mActivity is null");
            return;
        }
        if (mUserInfo == null || mToken == null || mToken.length() == 0) {
            LogUtil.d(TAG, "请先登录");
            return;
        }
        if (TYPE_USER.equals("USER_NOTREGISTER")) {
            if (mUserInfo.getIsUpgrade() == 1) {
                GuestHaveAccountTipDialog.showGuestHaveAccount();
            } else {
                DialogUpdateAccount.showUpdateAccount(false);
            }
        } else {
            userCenterDialog = UserCenterDialog.showUserCenter();
        }
        ShrinkFloatView();
    }

    @Override
    public void showBindEmail(ILongBindEmailCallBack mBindEmailCallBack) {
        bindEmailCallBack = mBindEmailCallBack;
        userCenterDialog = UserCenterDialog.showUserCenter("bind_email");
    }

    @Override
    public void login() {
        LogUtil.d(TAG, "IlongSDK login calling....");
        if (callbackLogin == null || loginHelper == null || mActivity == null) {
            LogUtil.d(TAG, "==========>SDK未初始化");
            return;
        }
        // 无网状态
        if (!DeviceUtil.isConnect(mActivity)) {
            SdkTextProvider.showInternetFailedToast();
            loginFailed(SdkTextProvider.getServiceFailedText());
            return;
        }
        // With no config, the loading dialog is started through LoadingDialogHelper with 1000 and
        // the runnable below. reInitCallBack stops the dialog and continues the login.
        if (packInfoModel == null) {
            LoadingDialogHelper.startLoadingDelayContinue(mActivity, 1000, new Runnable() {
                @Override
                public void run() {
                    // If the key was already accepted, only the config is fetched. Otherwise the
                    // full key-then-config sequence runs.
                    if (isAcquireSOKey) {
                        loginHelper.getConfig(reInitCallBack);
                    } else {
                        initConfig(reInitCallBack);
                    }
                }
            });
        } else {
            loginInner(false);
        }
    }

    /**
     * Clears all session state first, so a failed login leaves nothing from the previous user.
     * Only the first saved login is considered. It gets the auto-login dialog when it has a token,
     * or a password with autoPassword true, and is marked as the last login. Otherwise the login
     * chooser (type 2) opens.
     */
    public void loginInner(boolean autoPassword) {
        LoginHelper.clearListener();
        isLoginSuccess = false;
        mToken = null;
        mSession = null;
        mUserInfo = null;
        isCheckPassword = false;
        List<UserPhoneInfo> list = LoginDataUtils.getLoginData(mActivity);
        if (list != null && list.size() > 0) {
            if (this.autoLoginDialog != null) {
                // While an auto-login dialog reference exists, this returns without showing
                // anything. That includes the login chooser.
                return;
            }
            // Precedence is (autoPassword and password set) or token set. With autoPassword false
            // and an empty token, the check fails and the code falls through to showLogin(2).
            if ((autoPassword && !TextUtils.isEmpty(list.get(0).getPassword())) || !TextUtils.isEmpty(list.get(0).getiToken())) {
                if (list.get(0).isLastLogin()) {
                    autoLoginDialog = AutoLoginDialog.showAutoLogin(list.get(0));
                    return;
                }
            }
        }
        showLogin(2);
    }

    @Override
    public void exitSDK() {
        ExitSDKDialog.showExit();
    }

    @Override
    public void logout() {
        logoutInner();
        callbackLogin.onLogout(LogoutType.DEFAULT);
    }

    public void logoutInner() {
        // Dismisses the user center, stops the LoginHelper timer and hides the float menu. Only
        // mToken is cleared, which is enough to make pay, payOnly and showUserCenter refuse to run
        // afterwards.
        if (userCenterDialog != null) {
            userCenterDialog.dismiss();
        }
        userCenterDialog = null;
        LoginHelper.clearListener();
        isLoginSuccess = false;
        if (loginHelper != null) {
            loginHelper.cancelPutTimer();
        }
        hideFloatView();
        mToken = null;
    }

    /**
     * Stops the progress dialog and dismisses each login dialog that was created. The field
     * references themselves are kept.
     */
    public void cancelLoadingAll() {
        LoadingDialogHelper.stopProgressDialog();
        if (autoLoginDialog != null) {
            autoLoginDialog.dismiss();
        }
        if (loginCheckDialog != null) {
            loginCheckDialog.dismiss();
        }
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        if (smsLoginDialog != null) {
            smsLoginDialog.dismiss();
        }
    }

    public void loginFailed(String msg) {
        // Closes all login UI and clears the pending phone-login info before reporting the failure
        // to the game.
        cancelLoadingAll();
        mUserPhoneInfo = null;
        callbackLogin.onFailed(msg);
    }

    public void loginCancel() {
        cancelLoadingAll();
        callbackLogin.onCancel();
    }

    /**
     * The host forwards configuration changes here. It only acts after init has created
     * loginHelper. targetLanguage is reapplied each time, after any device-locale update.
     */
    public void onConfigurationChanged(Context context, Configuration configuration) {
        if (loginHelper != null && context != null) {
            if (Constant.ALLOWS_LANGUAGE) {
                loginHelper.setSDKLanguage(configuration.locale.getLanguage());
            }
            LanguageUtil.setLanguage(context, targetLanguage);
        }
    }

    /**
     * Stops the helper's timer, unregisters the time-change receiver and tears down LoginHelper's
     * static state. The host should call it from its own onDestroy.
     */
    public void onDestroy() {
        if (loginHelper != null) {
            loginHelper.cancelPutTimer();
        }
        if (broadcastReceiver != null && mActivity != null) {
            mActivity.unregisterReceiver(broadcastReceiver);
        }
        LoginHelper.onDestroy();
    }

    public void onPause() {
        LoginHelper.onPause();
    }

    public void onResume() {
        LoginHelper.onResume();
    }

    @Override
    public void pay(Bundle bundle) {
        if (Constant.Is_Overseas) {
            ToastUtils.showMainLong("海外版 SDK 暂不支持支付");
            LogUtil.d(TAG, "=================>海外版 SDK 暂不支持支付");
            return;
        }
        // The sandbox path replaces notify_uri in the caller's bundle and calls payOnly with
        // payType -2. payOnly still needs a valid token and user info. "SANDBOX" is reported from
        // the progress dialog's dismiss listener, which is attached only after payment reports
        // success. The dialog closes itself after 3000 ms; a later success is reported at once.
        if (isSandBoxModel) {
            ToastUtils.showMainLong("您当前是沙盒模式");
            LyProgressDialog progressDialog = new LyProgressDialog(mActivity);
            progressDialog.show();
            progressDialog.autoClose(3000);
            progressDialog.setCanceledOnTouchOutside(false);
            bundle.putString("notify_uri","http://api.sandbox.example/api/pay/notify_test");
            payOnly(mActivity, bundle, -2, new PayHelper.PaySuccessCallback() {
                @Override
                public void OnPaySuccess() {
                    if (!progressDialog.isShowing()) {
                        callbackPay.onSuccess("SANDBOX");
                        return;
                    }
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            callbackPay.onSuccess("SANDBOX");
                        }
                    });
                }
            });
            return;
        }

        // With no user, the game gets a pay failure and a DEFAULT logout, so it can send the
        // player back to login.
        if (mUserInfo == null) {
            ToastUtils.showMainLong(LocalizedStrings.userLogout);
            callbackPay.onFailed();
            callbackLogin.onLogout(LogoutType.DEFAULT);
            LogUtil.d(TAG, "userinfo is null");
            return;
        }
        // Guests are blocked only when the config is loaded and guest_pay is 0. With isUpgrade 1
        // only the tip is shown and callbackPay is not called. Other guests get the upgrade dialog
        // and a pay failure.
        if (TYPE_USER.equals("USER_NOTREGISTER")) {
            if (packInfoModel != null && packInfoModel.getCommon_config().getGuest_pay() == 0) {
                if (mUserInfo.getIsUpgrade() == 1) {
                    GuestHaveAccountTipDialog.showGuestHaveAccount();
                } else {
                    LoginHelper.showUpdateDialog(false, mActivity, "");
                    callbackPay.onFailed();
                    ShrinkFloatView();
                }
                return;
            }
        }

        // Pay.verifyParam checks the bundle against the current token. Any failure here is treated
        // as a lost session: a toast, a pay failure and a DEFAULT logout.
        if (mToken == null || mToken.equals("") || !Pay.verifyParam(bundle, mToken) || mUserInfo == null) {
            ToastUtils.showMainLong(LanguageUtil.getString(R.string.ilong_sdk_info_4));
            callbackPay.onFailed();
            callbackLogin.onLogout(LogoutType.DEFAULT);
            return;
        }
        // Real-name is skipped only when the loaded config says force_realname 0. A null config
        // goes through checkRealName.
        if (packInfoModel != null && packInfoModel.getCommon_config().getForce_realname() == 0) {
            startPay(bundle);
            return;
        }
        if (loginHelper != null) {
            loginHelper.checkRealName(new Runnable() {

                @Override
                public void run() {
                    // If the user logged out while the check was running, the runnable returns
                    // without calling any callback.
                    if (mToken == null) {
                        return;
                    }
                    // When verification is required, payment continues only after the ID dialog
                    // succeeds. Success re-registers the children listener first. The dialog is
                    // shown through runOnUiThread because this runnable may run off the UI thread.
                    if (getRealNameState()) {
                        final UserCardDialog userCardDialog = new UserCardDialog(mActivity);
                        userCardDialog.setVerify_inf(new UserCardDialog.VerifyUserID() {
                            @Override
                            public void onSuccess() {
                                LoginHelper.clearListener();
                                LoginHelper.registerChildrenListener();
                                startPay(bundle);
                            }

                            @Override
                            public void onFailed(String error) {
                                LogUtil.d(TAG, "verifyUserID failed.." + error);

                                callbackPay.onFailed();
                            }
                        });
                        userCardDialog.setCancelable(true);
                        userCardDialog.setCanceledOnTouchOutside(false);
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                userCardDialog.show();
                            }
                        });
                    } else {
                        startPay(bundle);
                    }
                }
            });

        }

    }

    /**
     * @param activity
     * @param bundle
     * @param payType              支付方式
     * @param onPaySuccessListener 充值成功后回调监听
     */
    public void payOnly(Activity activity, Bundle bundle, int payType, PayHelper.PaySuccessCallback onPaySuccessListener) {
        // Applies the same token, bundle and user checks as pay, but has no overseas, sandbox or
        // guest gating. Each successful path puts uid into the bundle and constructs a PayHelper
        // with the given payType and listener. The PayHelper instance is not kept.
        if (mToken == null || mToken.equals("") || !Pay.verifyParam(bundle, mToken) || mUserInfo == null) {
            ToastUtils.showMainLong(activity.getString(R.string.ilong_sdk_info_4));
            callbackPay.onFailed();
            callbackLogin.onLogout(LogoutType.DEFAULT);
            return;
        }
        // force_realname 0 in a loaded config skips verification entirely.
        if (packInfoModel != null && packInfoModel.getCommon_config().getForce_realname() == 0) {
            bundle.putString("uid", IlongSDK.mUserInfo.getId());
            new PayHelper(activity, bundle, payType, onPaySuccessListener);
            return;
        }
        if (loginHelper != null) {
            loginHelper.checkRealName(new Runnable() {

                @Override
                public void run() {
                    // Unlike pay, the ID dialog here keeps its default cancelable settings.
                    if (getRealNameState()) {
                        final UserCardDialog userCardDialog = new UserCardDialog(mActivity);
                        userCardDialog.setVerify_inf(new UserCardDialog.VerifyUserID() {
                            @Override
                            public void onSuccess() {
                                LoginHelper.clearListener();
                                LoginHelper.registerChildrenListener();
                                bundle.putString("uid", IlongSDK.mUserInfo.getId());
                                new PayHelper(activity, bundle, payType, onPaySuccessListener);
                            }

                            @Override
                            public void onFailed(String msg) {
                                LogUtil.d(TAG, "verifyUserID failed.." + msg);
                                callbackPay.onFailed();
                            }
                        });
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userCardDialog.show();
                            }
                        });
                    } else {
                        bundle.putString("uid", IlongSDK.mUserInfo.getId());
                        new PayHelper(activity, bundle, payType, onPaySuccessListener);
                    }
                }
            });

        }
    }

    /**
     * Needs mUserInfo non-null, which every caller has checked. The uid is added to the caller's
     * bundle, and the whole bundle becomes the extras of LyPayActivity.
     */
    private void startPay(Bundle bundle) {
        Intent intent = new Intent(mActivity, LyPayActivity.class);
        bundle.putString("uid", IlongSDK.mUserInfo.getId());
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * Reports through the callback: 3 means no Activity or not logged in, and 1 means the user
     * already has a registered account. Guests get the upgrade dialog, and any later report comes
     * from there.
     */
    public void showUpdateAccount(ILongUpdateAccountCallback mILongUpdateAccountCallback) {
        this.mILongUpdateAccountCallback = mILongUpdateAccountCallback;
        if (mActivity == null) {
            LogUtil.d(TAG, "mactivity is null");
            this.mILongUpdateAccountCallback.onFailed(3);
            return;
        }
        if (mUserInfo == null || mToken == null || mToken.length() == 0) {
            ToastUtils.showMainLong(LanguageUtil.getString(R.string.ilong_sdk_info_5));
            this.mILongUpdateAccountCallback.onFailed(3);
            return;
        } else {
            if (!IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
                this.mILongUpdateAccountCallback.onFailed(1);
            } else {
                DialogUpdateAccount.showUpdateAccount(false);
            }
        }
    }

    /**
     * 用户信息检查
     *
     * @param mUserCardCallback
     */
    public void verifyUserCard(ILongUserCardCallback mUserCardCallback) {
        // Overseas builds return with only a log and never call the callback.
        if (Constant.Is_Overseas) {
            LogUtil.e("海外版 SDK 暂不支持实名认证");
            return;
        }

        if (mUserInfo == null || mActivity == null) {
            mUserCardCallback.onFailed("failed, need login.");
            LogUtil.d(TAG, "userinfo is null || mactivity null");
            return;
        }

        // A verify value of "1" means already verified, which is reported through onFailed with a
        // localized message.
        if (mUserInfo.getVerify().equals("1")) {
            mUserCardCallback.onFailed(LanguageUtil.getString(R.string.ilong_sdk_info_1));
            LogUtil.d(TAG, "Already competed!");
            return;
        }
        final UserCardDialog userCardDialog = new UserCardDialog(mActivity);
        // On success the game callback runs before the children listener is re-registered.
        userCardDialog.setVerify_inf(new UserCardDialog.VerifyUserID() {
            @Override
            public void onSuccess() {
                mUserCardCallback.onSuccess();
                LoginHelper.clearListener();
                LoginHelper.registerChildrenListener();
            }

            @Override
            public void onFailed(String error) {
                mUserCardCallback.onFailed(error);
            }
        });
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                userCardDialog.show();
            }
        });
    }

    /**
     * 描述：是否显示Debug窗口（该窗口由SDK弹出）
     * @param isDebug
     */
    public IlongSDK setDebugModel(boolean isDebug) {
        // If an Activity already exists, the debug dialog is shown now. Otherwise init shows it
        // later when both flags are true.
        this.isDebug = isDebug;
        if (isDebug) {
            if (getActivity() != null && isShowDebugDialog) {
                DebugDialog debugDialog = new DebugDialog(getActivity(), 0);
                debugDialog.show();
            }
        }
        return getInstance();
    }

    public boolean getDebugMode() {
        return isDebug;
    }

    /**
     * Static shortcut to the singleton's Activity. It returns null before init.
     */
    public static Activity getActivity() {
        return getInstance().mActivity;
    }

    public void setFloatListener(ILongFloatListener listener) {
        mFloatListener = listener;
    }

    /**
     * Expands or shrinks the float menu on the UI thread. It does nothing if the menu has not been
     * built.
     */
    private void ShrinkFloatView() {
        LogUtil.d(TAG, "ShrinkFloatView calling...");
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFloatMenu != null) {
                        mFloatMenu.expendOrShrink();
                    }
                }
            });
        }
    }

    public String getAppId() {
        return appId;
    }

    public IlongSDK setBackEable(boolean flag) {
        isBackEable = flag;
        return getInstance();
    }

    public boolean getBackEable() {
        return isBackEable;
    }

    /**
     * Only stores the flag. Other parts of the SDK read isShowOverSeasGuest.
     */
    public IlongSDK setOverSeasGuestEnable(boolean flag) {
        isShowOverSeasGuest = flag;
        return getInstance();
    }

    /**
     * 游客开关
     */
    public IlongSDK setGuestEnable(boolean flag) {
        isGuestEnable = flag;
        return getInstance();
    }

    /**
     * 设置海外版
     * 仅在 Constant.ALLOWS_OVERSEAS 为 true 时生效
     *
     * @param isOverSeas 是否是海外版
     * @return IlongSDK
     */
    public IlongSDK setIsOverSeas(boolean isOverSeas) {
        // The flag is ignored unless ALLOWS_OVERSEAS is true. Because Is_Overseas is static, the
        // change affects every caller.
        if (Constant.ALLOWS_OVERSEAS) {
            Constant.Is_Overseas = isOverSeas;
        }
        return getInstance();
    }

    /**
     * 设置Sandbox模式
     *
     * @param sandBoxModel 是否是沙盒模式
     * @return IlongSDK
     */
    public IlongSDK setSandBoxModel(boolean sandBoxModel) {
        // init reads this to switch server type, so set it before init. pay reads it each time it
        // is called.
        isSandBoxModel = sandBoxModel;
        return getInstance();
    }

    /**
     * 设置未成年调试模式
     *
     * @param debugTime 是否开启
     * @return IlongSDK
     */
    public IlongSDK setChildDebug(boolean debugTime) {
        isChildDebugTime = debugTime;
        return getInstance();
    }

    public IlongSDK setGuestDebug(boolean debugTime) {
        isGuestDebugTime = debugTime;
        return getInstance();
    }

    /**
     * 修改游戏内主题
     * 如果设置，需要在SDK初始化之前完成
     * 默认使用黑色主题
     *
     * @param themeType 颜色
     */
    public IlongSDK setTheme(TypeTheme themeType) {
        // Any value other than White maps to the black theme.
        targetTheme = themeType == TypeTheme.White ? R.style.ILong_Theme_White : R.style.ILong_Theme_Black;
        return getInstance();
    }

    /**
     * @return 永远返回true
     */
    @Deprecated
    public boolean setUserInfo(String uInfo) {
        return true;
    }

    /**
     * 实名状态检查
     *
     * @return 是否需要实名认证
     */
    public boolean getRealNameState() {
        // 进行实名判断的前提是当前为国服
        if (Constant.Is_Overseas) {
            return false;
        }
        // 用户已是实名认证用户
        if (mUserInfo.getVerify().equals("1")) {
            return false;
        }
        int real = packInfoModel == null ? 0 : packInfoModel.getCommon_config().force_realname;
        LogUtil.i(TAG, "getRealNameState:" + mUserInfo.getVerify() + ", " + real + ", " + TYPE_USER);
        return real == 1;
    }

    /**
     * Only a phone longer than 10 characters counts. An 11-character number passes and a
     * 10-character one fails.
     */
    public boolean hasPhone() {
        return mUserInfo != null && mUserInfo.getPhone() != null && mUserInfo.getPhone().length() > 10;
    }

    public String getPhone() {
        if (mUserInfo != null && mUserInfo.getPhone() != null) {
            return mUserInfo.getPhone();
        } else {
            return "";
        }
    }

    /*
     * 获取是否需要绑定手机的配置
     * */
    public static int getPhoneConfig() {
        try {
            return packInfoModel.getCommon_config().need_bind_phone;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null until a config has been loaded.
     */
    public CommonConfig getCommonConfig() {
        if (packInfoModel != null) {
            return packInfoModel.getCommon_config();
        }
        return null;
    }

    /**
     * 获取当前SDK的sid
     *
     * @return
     */
    public String getSid() {
        // The error is logged only for an empty sid. initSid never leaves it empty, and the
        // default is "0".
        if (lySid.length() <= 0) {
            LogUtil.e(LanguageUtil.getString(R.string.ilong_sdk_log_1));
        }
        return lySid;
    }

    /**
     * Builds the menu only when none exists. Each icon is paired with its title, and the item id
     * is its position plus one, so the two items get "1" and "2". The existing or new menu is then
     * shown. Only a missing resource is caught.
     */
    private void showFloatLogoMenu(final Activity mainActivity) {
        try {
            if (mFloatMenu == null) {
                itemList.clear();
                String[] menuTitle = {LanguageUtil.getString(R.string.text_ilongsdk_1), LanguageUtil.getString(R.string.text_ilongsdk_2)};
                int length = menuIcons.length;
                for (int i = 0; i < length; i++) {
                    int resId = menuIcons[i];
                    itemList.add(new FloatItem(menuTitle[i], Color.WHITE, Color.TRANSPARENT, BitmapFactory.decodeResource(
                            mainActivity.getResources(), resId), String.valueOf(i + 1)));
                }
                mFloatMenu = new FloatLogoMenu.Builder()
                        .withActivity(mainActivity)
                        .logo(BitmapFactory.decodeResource(mainActivity.getResources(),
                                R.drawable.ac_right))
                        .drawCicleMenuBg(true)
                        .backMenuColor(Color.TRANSPARENT)
                        .setBgDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.ly_float_menu_bg))
                        .setFloatItems(itemList)
                        .defaultLocation(FloatLogoMenu.LEFT)
                        .drawRedPointNum(false)
                        .showWithListener(new FloatMenuView.OnMenuClickListener() {

                            @Override
                            public void dismiss() {
                                // NOP
                            }

                            @Override
                            public void onItemClick(int index, String itemText) {
                                switch (index) {
                                    // Guests go to the upgrade dialog, and everyone else to
                                    // showUserCenter with its login checks.
                                    case 0://账号
                                        if (IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
                                            DialogUpdateAccount.showUpdateAccount(false);
                                        } else {
                                            showUserCenter();
                                        }
                                        break;
                                    // Asks for confirmation first. On confirm the menu is hidden
                                    // and isShowFloatView cleared, but mFloatMenu is kept so the
                                    // next show reuses it.
                                    case 1://隐藏浮标
                                        LYBaseDialog baseDialog = new LYBaseDialog(mainActivity);
                                        baseDialog.show();
                                        baseDialog.setCancelable(false);
                                        baseDialog.setCanceledOnTouchOutside(false);
                                        baseDialog.setShowContent(mainActivity.getString(R.string.ilongsdk_info_1));
                                        baseDialog.setCallBack(new ILongCallBack() {
                                            @Override
                                            public void onCall() {
                                                if (mFloatMenu != null) {
                                                    isShowFloatView = false;
                                                    mFloatMenu.hide();
                                                }
                                            }
                                        });
                                        break;
                                }
                            }
                        });

                // Runs once, 5000 ms after the menu is first built, on the main looper.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 首次浮标弹出 5s后刷新红点
                        refreshDot();
                    }
                }, 5000);

            }
            if (mFloatMenu != null) {
                mFloatMenu.show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets dotNum "8" on items whose title equals the ilong_sdk_info_2 string, then pushes the
     * list back to the menu. Exceptions are printed and otherwise ignored.
     */
    private void refreshDot() {
        if (mFloatMenu == null) {
            return;
        }
        try {
            for (FloatItem item : itemList) {
                if (TextUtils.equals(item.getTitle(), LanguageUtil.getString(R.string.ilong_sdk_info_2))) {
                    int unReadCount = 8;
                    item.dotNum = String.valueOf(unReadCount);
                }
            }
            mFloatMenu.setFloatItemList(itemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置青少年防沉迷时间段
     */
    public IlongSDK setChildPlayTime(int limited, int morning) {
        // The night and morning hours go into the static limits without range checks.
        // isChangeChildTime records that the defaults of 22 and 10 were replaced.
        TIME_NIGHT_LIMITED = limited;
        TIME_MORNING_LIMITED = morning;
        isChangeChildTime = true;
        return getInstance();
    }

    /**
     * 设置未成年防沉迷点击修改按钮提示
     * 默认true
     */
    public IlongSDK setChildTipsEnable(boolean childTipsEnable) {
        isChildTipsEnable = childTipsEnable;
        return getInstance();
    }

    /**
     * 设置多语言区域
     *
     * @param targetLanguage 目标语言 当前区域{@link LanguageType}
     */
    public IlongSDK setLanguage(LanguageType targetLanguage) {
        // Permanently turns off following the device locale, because ALLOWS_LANGUAGE is static.
        // The language applies at once if an Activity exists; otherwise init applies it. The
        // helper's texts are refreshed when it exists.
        this.targetLanguage = targetLanguage;
        Constant.ALLOWS_LANGUAGE = false;
        if (getActivity() != null) {
            LanguageUtil.setLanguage(getActivity(), targetLanguage);
            LocalizedStrings.init(getActivity());
        }
        if (loginHelper != null) {
            loginHelper.setLocalText();
        }
        return getInstance();
    }

    @Deprecated
    public IlongSDK setRealNameConfig(TypeState state) {
        return getInstance();
    }

    public IlongSDK setShowFloatView(boolean showFloatView) {
        isShowFloatView = showFloatView;
        return getInstance();
    }

    /**
     * 我的界面开关
     *
     * @param isOpenMine
     */
    public IlongSDK setMineModuleConfig(boolean isOpenMine) {
        this.isOpenMine = isOpenMine;
        return getInstance();
    }

    /**
     * Does nothing before init has created loginHelper.
     */
    public void startReport() {
        if (loginHelper != null) {
            loginHelper.startDataReport();
        }
    }

    /**
     * desc:获取服务器时间
     */
    public void updateTime() {
        // Sends a GET to httpsHost plus "/server/ts". On errno 200 it sets offsetTime from the
        // returned ts. Other codes, parse errors and network failures are only logged, so
        // offsetTime keeps its earlier value, which is 0 if never set.
        String url = Constant.httpsHost + "/server/ts";
        HttpUtils.getInstance(getActivity()).doGetNull(url, new IHttpCallback() {

            @Override
            public void onResponse(String data) {
                try {
                    TimeEntity timeEntity = JSON.parseObject(data, TimeEntity.class);
                    if (timeEntity.getErrno() == 200) {
                        Long serverTime = timeEntity.getData().getTs();
                        getInstance().offsetTime = serverTime - System.currentTimeMillis();
                    } else {
                        LogUtil.e("服务器时间获取失败 ==> code：" + timeEntity.getErrno());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("服务器时间获取失败 ==> Exception：" + e.getMessage());
                }
            }

            @Override
            public void onFail(IOException error) {
                LogUtil.e("获取服务器时间请求失败Exception:" + error.getMessage());
            }
        });
    }

    /**
     * desc:系统时间同步广播接收器
     */
    public void registerTimeChangeBroadcastReceiver() {
        // Registers only when an Activity exists. The filter accepts only ACTION_TIME_CHANGED, so
        // updateTime recalculates the offset after the user changes the clock. Null or empty
        // actions are ignored.
        if (mActivity != null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (action == null || action.isEmpty()) {
                        return;
                    }
                    if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                        updateTime();
                    }

                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            mActivity.registerReceiver(broadcastReceiver, filter);

        }
    }

    /**
     * The loading dialog is stopped on every response. Code 200 with data gives
     * onSuccess(bindEmail == 1); missing data or an unparsable body gives onFailed, another code
     * onFailed(msg). bindCallBack may be null.
     */
    public void checkBindEmail(final ILongBindCallBack bindCallBack, boolean isShowLoadingDialog) {
        // The loading dialog is shown only on request, but every response path calls
        // stopProgressDialog.
        if (isShowLoadingDialog) {
            LoadingDialogHelper.startProgressDialog(mActivity);
        }
        LySdkUserApi.getSafeSettingHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                e.printStackTrace();
                LoadingDialogHelper.stopProgressDialog();
                if (bindCallBack != null) {
                    bindCallBack.onFailed(SdkTextProvider.getServiceFailedText());
                }
            }

            @Override
            public void onResponse(String result) {
                LoadingDialogHelper.stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 for a missing code, so such bodies take the else branch.
                    // There optString gives an empty message when msg is absent. A non-JSON body
                    // throws and is caught below.
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        JSONObject dataObjSafeSetting = jsonObject.optJSONObject("data");
                        if (bindCallBack != null) {
                            if (dataObjSafeSetting != null) {
                                int bindEmail = dataObjSafeSetting.optInt("bindEmail");
                                bindCallBack.onSuccess(bindEmail == 1);
                            } else {
                                bindCallBack.onFailed(SdkTextProvider.getServiceFailedText());
                            }
                        }
                    } else {
                        if (bindCallBack != null) {
                            String msg = jsonObject.optString("msg");
                            bindCallBack.onFailed(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (bindCallBack != null) {
                        bindCallBack.onFailed(SdkTextProvider.getServiceFailedText());
                    }
                }
            }
        });
    }

    /**
     * 展示登录界面<br/>
     *
     * @param type 0：账号登录界面
     *             1：满足条件时使用一键登录，否则同 0
     *             2：使用登录选择框
     */
    public void showLogin(int type) {
        switch (type) {
            // One-key login needs a loaded config with a non-empty pnvs key and
            // OneKeyLoginManager's approval. Otherwise it falls back to the type 0 account dialog.
            case 1:
                if (packInfoModel != null && !TextUtils.isEmpty(packInfoModel.getPnvs_key())
                        && OneKeyLoginManager.getInstance().canUseOneKeyLogin()) {
                    OneKeyLoginManager.getInstance().doOneKeyLogin();
                } else {
                    showLogin(0);
                }
                break;
            case 2:
                // The chooser is created only while the field is null. An existing reference is
                // kept, and no new dialog is shown.
                if (loginCheckDialog == null) {
                    loginCheckDialog = LoginCheckDialog.showLoginCheck();
                }
                break;
            case 0:
            default:
                showLoginAccount(null);
                break;
        }
    }

    public void showLoginAccount(String account) {

        // Any previous login dialog is dismissed and replaced, so only one is ever referenced. The
        // account is passed under "account" only when it is non-empty. The dialog is shown through
        // the platform FragmentManager with the tag "normal".
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        loginDialog = new SdkLoginDialog();
        if (!TextUtils.isEmpty(account)){
            Bundle bundle = new Bundle();
            bundle.putString("account", account);
            loginDialog.setArguments(bundle);
        }
        loginDialog.show(mActivity.getFragmentManager(), "normal");
    }

    public void deleteCache(){
        // Deletes the SDK's base folder files, then clears the application data. Both use
        // mActivity, so init must have run.
        DeviceUtil.deleteFolderFile(DeviceUtil.getBasePath(mActivity),true);
        DeviceUtil.clearApplicationData(mActivity);
    }

    public void setUserToken(long loginTime) {
        // Stores the login time, then hands the same value to a new UserToken. That instance is
        // not kept.
        this.loginTime = loginTime;
        UserToken userToken = new UserToken();
        userToken.setUserToken(loginTime);

    }
}
