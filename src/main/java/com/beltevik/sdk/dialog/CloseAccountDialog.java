/*
 * A dialog fragment shown when a login is answered with 334. It loads the pending deletion request
 * of one account, shows when the request was submitted, and lets the user cancel the deletion.
 * showCloseAccount creates and shows it with a principal and a login-type index. onCreateView then
 * fetches the info, which supplies the uid that recoverAccount later sends. The caller's
 * CloseAccount listener gets false when the dialog is closed, the info fetch fails or the reply is
 * unusable, and gets true only when the server confirms recovery.
 */
package com.beltevik.sdk.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.BaseDialogFragment;
import com.beltevik.sdk.modle.LogoutInfo;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseAccountDialog extends BaseDialogFragment {

    /**
     * The username, email or token that identifies the account; it is sent as principal to the
     * info endpoint.
     */
    private String principal;
    /**
     * The text form of the type index, looked up in login_type.
     */
    private String type;
    /**
     * Set only from the info reply; recoverAccount sends nothing while it is empty.
     */
    private String uid;

    private ImageView iv_close_account_close;
    private TextView tv_close_account_tips;
    private TextView tv_close_account_go;

    /**
     * Listener attached through setCloseAccount. Every use is null-checked, so without one the
     * outcomes are simply not reported.
     */
    private CloseAccount closeAccount;

    /**
     * Indexed by the type argument: 0 token, 1 user, 2 pnvs, 3 apple, 4 email. An index outside
     * 0..4 throws when the view is created.
     */
    private final String[] login_type = new String[] {
            "token", "user", "pnvs", "apple", "email"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.sdk_layout_sdk_close_account, container);

        // Without arguments, principal and type stay null and are sent that way.
        if (getArguments() != null) {
            Bundle bundle  = getArguments();
            principal = bundle.getString("principal", "");
            type = login_type[bundle.getInt("type", 0)];
        }

        findID(root);
        mClick();
        // The request starts as soon as the view exists, so the tips text is filled in
        // asynchronously.
        updateLogoutInfo();
        return root;
    }

    private void findID(View view) {
        iv_close_account_close = view.findViewById(R.id.iv_close_account_close);
        tv_close_account_tips = view.findViewById(R.id.tv_close_account_tips);
        tv_close_account_go = view.findViewById(R.id.tv_close_account_go);
    }

    private void mClick() {
        iv_close_account_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports false, which both login flows turn into loginAccountFailed(1).
                dismiss();
                if (closeAccount != null) {
                    closeAccount.onResult(false);
                }
            }
        });
        tv_close_account_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the recovery request, but the request's result
                // still reaches the listener held by this instance.
                dismiss();
                recoverAccount();
            }
        });
    }

    /**
     * Shows the dialog at once on the SDK activity's fragment manager and returns it, so the
     * caller can attach the listener.
     */
    public static CloseAccountDialog showCloseAccount(String username, int type) {
        CloseAccountDialog dialog = new CloseAccountDialog();
        Bundle bundle = new Bundle();
        bundle.putString("principal", username);
        bundle.putInt("type", type);
        dialog.setArguments(bundle);
        dialog.show(IlongSDK.getActivity().getFragmentManager(), "close_account_tip");
        return dialog;
    }

    private void updateLogoutInfo() {

        final String url = Constant.httpsHost + "/account/canceled/info";

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("clientId", IlongSDK.getInstance().getAppId());
        paramMap.put("principal", this.principal);
        paramMap.put("type", this.type);

        // Each handler stops this progress dialog first, before acting on the result.
        LoadingDialogHelper.startProgressDialog(IlongSDK.getActivity());

        HttpUtil.newHttpsIntance(this.getActivity()).httpsPostJSON(this.getActivity(), url, paramMap, new SdkJsonReqHandler(paramMap) {

            @Override
            public void ReqYes(Object object, String data) {
                LoadingDialogHelper.stopProgressDialog();
                try {
                    RespModel resModel = JsonParser.parseJson(data, RespModel.class);
                    // An unparseable reply or empty data closes the dialog with a false result;
                    // errno is not checked here.
                    if (resModel == null || TextUtils.isEmpty(resModel.getData())) {
                        if (closeAccount != null) {
                            closeAccount.onResult(false);
                        }
                        CloseAccountDialog.this.dismiss();
                    } else {
                        // The uid must be kept here, because recoverAccount has no other source
                        // for it.
                        LogoutInfo logoutInfo = JSON.parseObject(resModel.getData(), LogoutInfo.class);
                        uid = logoutInfo.getUid();
                        setTips(logoutInfo.getCancelTimeUtc());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (closeAccount != null) {
                        closeAccount.onResult(false);
                    }
                    CloseAccountDialog.this.dismiss();
                    SdkTextProvider.showOauthFailedToast();
                }
            }

            @Override
            public void ReqNo(Object object, NetException e) {
                LoadingDialogHelper.stopProgressDialog();
                if (closeAccount != null) {
                    closeAccount.onResult(false);
                }
                CloseAccountDialog.this.dismiss();
                SdkTextProvider.showInternetFailedToast();
            }
        });
    }

    /**
     * time is a millisecond timestamp, formatted in the device's default time zone; for example, 0
     * prints as 1970-01-01 00:00:00 on a UTC device.
     */
    private void setTips(long time) {
        if (tv_close_account_tips == null) {
            return;
        }
        try {
            // Chinese, Japanese and Arabic use the localized resource string as the whole date
            // pattern; other languages get the fixed English sentence.
            if (BaseUtil.isZh() ||
                    BaseUtil.isJp() ||
                    BaseUtil.isAr()) {
                tv_close_account_tips.setText(formatTime(time));
            } else {
                StringBuilder info = new StringBuilder("You have submitted account deletion request at ");
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                info.append(df.format(time));
                info.append(". Your account is protected now. Do you want to cancel this account deletion?");
                tv_close_account_tips.setText(info.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            SdkTextProvider.showOauthFailedToast();
        }
    }

    private String formatTime(long time) {
        // The resource string itself is the SimpleDateFormat pattern, so any literal words in it
        // must be quoted for the formatter to keep them.
        String tips = getString(R.string.ly_sdk_delete_tip);
        SimpleDateFormat df = new SimpleDateFormat(tips, Locale.getDefault());
        return df.format(time);
    }

    private void recoverAccount() {

        final String url = Constant.httpsHost + "/account/recover";

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("clientId", IlongSDK.getInstance().getAppId());
        // Without a uid from the info reply no request is sent, and the auth toast is shown.
        if (TextUtils.isEmpty(uid)) {
            SdkTextProvider.showOauthFailedToast();
            return;
        }
        paramMap.put("uid", uid);

        LoadingDialogHelper.startProgressDialog(IlongSDK.getActivity());

        HttpUtil.newHttpsIntance(this.getActivity()).httpsPostJSON(this.getActivity(), url, paramMap, new SdkJsonReqHandler(paramMap) {

            @Override
            public void ReqNo(Object object, NetException e) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void ReqYes(Object object, String data) {
                LoadingDialogHelper.stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int errno = jsonObject.optInt("errno");
                    // Only errno 200 together with data.recover true produces a callback, and it
                    // reports true.
                    if (errno == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        boolean recover = dataObject.optBoolean("recover");
                        if (recover) {
                            if (closeAccount != null) {
                                closeAccount.onResult(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // optInt and optBoolean do not throw, so a JSONException here comes from
                    // unparseable text or a missing data object.
                    e.printStackTrace();
                    SdkTextProvider.showOauthFailedToast();
                }
            }
        });
    }

    /**
     * The login flows call this right after showCloseAccount; the handlers read the field when
     * they run.
     */
    public void setCloseAccount(CloseAccount closeAccount) {
        this.closeAccount = closeAccount;
    }

    public interface CloseAccount {
        void onResult(boolean result);
    }
}
