/*
 * Base for login dialogs that runs the network sign-in flows and reports each outcome through two
 * abstract callbacks that subclasses implement. Guest login takes two requests: getGuestAndLogin
 * gets a visitor username for the device id, then loginGuest exchanges it for a token.
 * loginAccount (username and password) and loginToken (saved access token) each post once. On
 * success they store the access token and session in static IlongSDK fields and save the login
 * type. When the server answers 334, both go through CloseAccountDialog and may retry themselves.
 * The public isSwitchAccount flag turns their next reply into a failure.
 */
package com.beltevik.sdk.dialog;

import android.text.TextUtils;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.BaseDialogFragment;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.ResponseData;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.util.DeviceIdUtil;
import com.beltevik.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseLoginDialog extends BaseDialogFragment {

    /**
     * When true, the next reply that reaches loginAccount or loginToken is discarded and reported
     * as loginAccountFailed(1), and the flag is cleared. Network failures leave it set.
     */
    public boolean isSwitchAccount;

    /**
     * Second step of guest login. Login.loginUrl builds the request body and its "url" entry from
     * the TYPE, USERNAME and PID entries; it is passed true here and false in loginAccount. Every
     * failure path in this method reports code 2, matching getGuestAndLogin.
     */
    private void loginGuest(HashMap<String, String> paramMap) {
        Map<String, Object> paramObj = Login.loginUrl(paramMap, true, null);
        String url = (String) paramObj.get("url");
        HttpUtil.newHttpsIntance(getActivity()).httpsPostJSON(getActivity(), url, paramObj, new SdkJsonReqHandler(paramObj) {

            @Override
            public void ReqNo(Object request, NetException exception) {
                // A network failure reports code 2 and shows the connection toast rather than the
                // auth toast.
                loginAccountFailed(2);
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object request, String json) {
                RespModel respModel;
                try {
                    respModel = JsonParser.parseJson(json, RespModel.class);
                    if (respModel == null) {
                        loginAccountFailed(2);
                        SdkTextProvider.showOauthFailedToast();
                    } else if (respModel.getErrno() != 200) {
                        loginAccountFailed(2);
                    } else {
                        // If a token from an earlier login is still held, the floating view is
                        // hidden before the new credentials replace it.
                        if (!(IlongSDK.mToken == null || IlongSDK.mToken.isEmpty())) {
                            IlongSDK.getInstance().hideFloatView();
                        }

                        ResponseData data = JsonParser.parseJson(respModel.getData(), ResponseData.class);
                        // The user type and the saved login type change before the data is
                        // validated, so they are updated even when the token check below fails.
                        IlongSDK.TYPE_USER = "USER_NOTREGISTER";
                        DeviceUtil.saveLoginType(IlongSDK.getActivity());

                        // Both the session and the access token must be non-empty; if either is
                        // missing, the login counts as an auth failure.
                        if (data == null || TextUtils.isEmpty(data.getApp_session())
                                || TextUtils.isEmpty(data.getAccess_token())) {
                            loginAccountFailed(2);
                            SdkTextProvider.showOauthFailedToast();
                        } else {
                            IlongSDK.mToken = data.getAccess_token();
                            IlongSDK.mSession = data.getApp_session();
                            // setUserToken is stamped with the current wall-clock time in
                            // milliseconds.
                            IlongSDK.getInstance().setUserToken(System.currentTimeMillis());
                        }
                    }

                } catch (Exception e) {
                    // The catch covers parse errors in both the outer response and the inner data.
                    e.printStackTrace();
                    loginAccountFailed(2);
                    SdkTextProvider.showOauthFailedToast();
                }
            }
        });
    }

    /*
    * 获取游客身份
    * */
    public void getGuestAndLogin() {
        // Form-posts the app id, pack key and device id to the quick-registration endpoint, with
        // the version sent as a fixed string.
        final String url = Constant.httpsHost + "/api/user/newquickReg";
        // The device id is read once and reused as PID in loginGuest, so both requests identify
        // the same device.
        final String deviceid = DeviceIdUtil.getPid(IlongSDK.getActivity());
        Map<String, Object> params = new HashMap<String, Object>(0);
        params.put("client_id", IlongSDK.getInstance().getAppId());
        params.put("pack_key", IlongSDK.getInstance().getSid());
        params.put("pid", deviceid);
        params.put("version", "201512");
        HttpUtil.newHttpsIntance(this.getActivity()).httpsPost(this.getActivity(), url, params, new SdkJsonReqHandler(params) {

            @Override
            public void ReqNo(final Object request, final NetException e) {
                loginAccountFailed(2);
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object request, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // getInt throws when errno is absent, which ends in the catch with code 2 and
                    // the auth toast.
                    int errno = jsonObject.getInt("errno");
                    if (errno == 200) {
                        // optInt yields 0 when is_visitor is absent, so a missing flag acts like
                        // an explicit 0. The helper toast is shown and the flow stops with code 2
                        // without calling loginGuest.
                        int isVisitor = jsonObject.getJSONObject("data").optInt("is_visitor");
                        String username = jsonObject.getJSONObject("data").optString("username");
                        if (isVisitor == 0) {
                            ToastUtils.showToastRes(IlongSDK.getActivity(), R.string.login_helper_1);
                            loginAccountFailed(2);
                            return;
                        }

                        // These keys are what loginGuest hands to Login.loginUrl: the guest type,
                        // the username from this reply, and the device id read above.
                        HashMap<String, String> parammap = new HashMap<String, String>();
                        parammap.put("TYPE", "USER_NOTREGISTER");
                        parammap.put("USERNAME", username);
                        parammap.put("PID", deviceid);
                        loginGuest(parammap);
                    } else {
                        // Any errno other than 200 fails with code 2 and no toast.
                        loginAccountFailed(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loginAccountFailed(2);
                    SdkTextProvider.showOauthFailedToast();
                }
            }


        });
    }

    /**
     * Called after loginAccount or loginToken has stored a new token and session.
     */
    public abstract void loginAccountSuccess();

    /**
     * Codes used in this class: 2 for any guest-flow failure; 1 for network errors, a switched
     * account or a declined recovery; 0 for most bad or rejected server replies.
     */
    public abstract void loginAccountFailed(int code);

    /**
     * Password login. On success user_type becomes IlongSDK.TYPE_USER, or USER_NORMAL when it is
     * empty. type is passed to Login.loginUrl. isCreate is sent as autoRegister and, when true,
     * skips setUserToken.
     */
    public void loginAccount(final String username, final String pwd,
                             final String user_type, final String type, final boolean isCreate) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("USERNAME", username);
        paramMap.put("PWD", pwd);
        Map<String, Object> paramObj = Login.loginUrl(paramMap, false, type);
        final String url = (String) paramObj.get("url");

        // autoRegister is added after loginUrl has built the map, so it travels in the same JSON
        // body as the credentials.
        paramObj.put("autoRegister", isCreate);
        HttpUtil.newHttpsIntance(getActivity()).httpsPostJSON(getActivity(), url, paramObj, new SdkJsonReqHandler(paramObj) {

            @Override
            public void ReqNo(Object request, NetException exception) {
                exception.printStackTrace();
                loginAccountFailed(1);
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object request, String json) {
                // This check runs before parsing, so a reply that arrives after a switch is
                // reported as failure code 1 even if it carries valid credentials.
                if (BaseLoginDialog.this.isSwitchAccount) {
                    BaseLoginDialog.this.loginAccountFailed(1);
                    BaseLoginDialog.this.isSwitchAccount = false;
                    return;
                }
                RespModel respModel = null;
                try{
                    respModel = JsonParser.parseJson(json, RespModel.class);
                    if(respModel == null) {
                        loginAccountFailed(0);
                        SdkTextProvider.showOauthFailedToast();
                    } else if(respModel.getErrno() != 200) {
                        // For 301 the server's own errinfo text is shown, and the code then falls
                        // through to loginAccountFailed(0) below.
                        if(respModel.getErrno() == 301) {
                            ToastUtils.showShort(respModel.getErrinfo());
                        } else if(respModel.getErrno() == 334){
                            CloseAccountDialog.showCloseAccount(username, username.contains("@")? 4 : 1)
                                    .setCloseAccount(new CloseAccountDialog.CloseAccount() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result) {
                                        // After a confirmed recovery, the same login is sent again
                                        // with the original arguments, then loading indicators are
                                        // cleared and the login UI is shown with argument 2. A
                                        // second 334 would open the dialog again.
                                        BaseLoginDialog.this.loginAccount(username, pwd, user_type, type, isCreate);
                                        IlongSDK.getInstance().cancelLoadingAll();
                                        IlongSDK.getInstance().showLogin(2);
                                    } else {
                                        BaseLoginDialog.this.loginAccountFailed(1);
                                    }
                                    
                                }
                            });

                            // Returning here leaves the outcome to the dialog callback, so no
                            // failure is reported until the user chooses.
                            return;
                        }

                        loginAccountFailed(0);
                        return;
                    } else {
                        ResponseData data = JsonParser.parseJson(respModel.getData(), ResponseData.class);
                        // As in the guest flow, the login type is set before the data is
                        // validated.
                        IlongSDK.TYPE_USER = (!TextUtils.isEmpty(user_type)) ? user_type : "USER_NORMAL";
                        DeviceUtil.saveLoginType(IlongSDK.getActivity());
                        if(data == null || TextUtils.isEmpty(data.getApp_session())
                                || TextUtils.isEmpty(data.getAccess_token())) {
                            loginAccountFailed(0);
                            SdkTextProvider.showOauthFailedToast();
                        } else {
                            IlongSDK.mToken = data.getAccess_token();
                            IlongSDK.mSession = data.getApp_session();
                            // Auto-registration skips stamping the user token, but the token and
                            // session are still stored.
                            if(!isCreate) {
                                IlongSDK.getInstance().setUserToken(System.currentTimeMillis());
                            }
                            BaseLoginDialog.this.loginAccountSuccess();
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    loginAccountFailed(0);
                    SdkTextProvider.showOauthFailedToast();
                }
            }
        });
    }

    /**
     * Session login from a stored access token. It posts the app id and the token to the OAuth
     * session endpoint; on success it keeps the caller's token and takes the session from the
     * reply.
     */
    public void loginToken(final String token, final String user_type) {

        final String url = Constant.httpsHost + "/v2/oauth/session";

        Map<String, Object> params = new HashMap<String, Object>(0);
        params.put("clientId", IlongSDK.getInstance().getAppId());
        params.put("access_token", token);
        HttpUtil.newHttpsIntance(this.getActivity()).httpsPostJSON(this.getActivity(), url, params, new SdkJsonReqHandler(params) {

            @Override
            public void ReqYes(Object object, String data) {

                if (BaseLoginDialog.this.isSwitchAccount) {
                    BaseLoginDialog.this.loginAccountFailed(1);
                    BaseLoginDialog.this.isSwitchAccount = false;
                    return;
                }
                RespModel respModel = JsonParser.parseJson(data, RespModel.class);
                // A null parse result fails here, and so does any errno besides 200, except 334,
                // which goes through account recovery.
                if(respModel == null || respModel.getErrno() != 200) {
                    if (respModel != null && respModel.getErrno() == 334) {
                        // Type 0 picks the token entry in CloseAccountDialog, and the token itself
                        // is sent as the principal.
                        CloseAccountDialog.showCloseAccount(token, 0)
                                .setCloseAccount(new CloseAccountDialog.CloseAccount() {
                            @Override
                            public void onResult(boolean result) {
                                if (result) {
                                    // After recovery the token login is simply retried; unlike
                                    // loginAccount, no loading cleanup or login screen follows.
                                    BaseLoginDialog.this.loginToken(token, user_type);
                                } else {
                                    BaseLoginDialog.this.loginAccountFailed(1);
                                }
                                
                            }
                        });

                        return;
                    }

                    loginAccountFailed(0);
                } else {
                    ResponseData resData = JsonParser.parseJson(respModel.getData(), ResponseData.class);
                    // Only the session is required here. Any access token in the reply is not
                    // used, because the caller's token is stored instead.
                    if (resData == null || TextUtils.isEmpty(resData.getApp_session())) {
                        loginAccountFailed(0);
                        SdkTextProvider.showOauthFailedToast();
                    } else {
                        IlongSDK.TYPE_USER = (!TextUtils.isEmpty(user_type)) ? user_type : "USER_NORMAL";
                        DeviceUtil.saveLoginType(IlongSDK.getActivity());
                        if(!TextUtils.isEmpty(resData.getApp_session())) {
                            IlongSDK.mToken = token;
                            IlongSDK.mSession = resData.getApp_session();
                            IlongSDK.getInstance().setUserToken(System.currentTimeMillis());
                            BaseLoginDialog.this.loginAccountSuccess();
                        } else {
                            BaseLoginDialog.this.loginAccountFailed(1);
                            SdkTextProvider.showOauthFailedToast();
                        }

                    }
                }
            }

            @Override
            public void ReqNo(Object object, NetException e) {
                // A network failure reports code 1, the same code as a switch or a declined
                // recovery.
                BaseLoginDialog.this.loginAccountFailed(1);
                SdkTextProvider.showInternetFailedToast();
            }
        });
    }

}
