/*
 * Shows a progress dialog for a saved account and, after two seconds, logs that account in
 * automatically unless the user switches accounts first. showAutoLogin passes the saved
 * UserPhoneInfo through fragment arguments; onCreateView reads it back, starts the spinner, shows
 * the user name and schedules mRunnable on the spinner view. The runnable logs in by token when
 * one is saved and by name and password otherwise. The overridden loginAccountFailed and
 * loginAccountSuccess then clear or save stored data. The isSwitchAccount flag, set by the switch
 * button and by back, makes the pending login and both callbacks do nothing.
 */
package com.beltevik.sdk.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.modle.UserPhoneInfo;

/**
 *
 * 自动登录
 * 先自动登录，在界面上监听自动登录失败才决定是否跳转其他界面。
 */
public class AutoLoginDialog extends BaseLoginDialog  {
    private static final String INFO = "info";
    private ImageView iv_auto_loading;//加载
    private TextView tv_auto_loading_username;//登录账号名
    private LinearLayout ll_auto_loading_change;//切换账号
    /**
     * Read from the arguments in onCreateView; showAutoLogin only builds the dialog with a
     * non-null info.
     */
    private UserPhoneInfo userPhoneInfo;

    private void findID(View rView) {
        iv_auto_loading = rView.findViewById(R.id.iv_auto_loading);
        tv_auto_loading_username = rView.findViewById(R.id.tv_auto_loading_username);
        ll_auto_loading_change = rView.findViewById(R.id.ll_auto_loading_change);
    }

    /**
     * Spins the loading image one full turn every 1500 ms about its own center, at constant speed,
     * repeating without end.
     */
    private void initView() {

        //旋转
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1500);
        animation.setRepeatCount(Animation.INFINITE);
        iv_auto_loading.startAnimation(animation);

        //用户名
        tv_auto_loading_username.setText(userPhoneInfo.getUsername());

    }


    /**
     * Posted with a 2000 ms delay, it checks isSwitchAccount again because the user may switch or
     * go back during that delay.
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(isSwitchAccount){
                return;
            }

            String token = userPhoneInfo.getiToken();
            // With no saved token, it logs in with the stored name, password and user type.
            if(TextUtils.isEmpty(token)){
                String userName = userPhoneInfo.getUsername();
                String psw = userPhoneInfo.getPassword();
                String type = userPhoneInfo.getUser_type();
                loginAccount(userName, psw, type, null, false);
            }else{
                int type = userPhoneInfo.getType();
                // For type 3 accounts with a stored password that are not marked as having set
                // one, the SDK-wide isCheckPassword flag is raised before the token login.
                if(type==3&&!TextUtils.isEmpty(userPhoneInfo.getPassword())
                        &&!userPhoneInfo.isSetPassword()) {
                                IlongSDK.getInstance().isCheckPassword = true;
                }
                loginToken(userPhoneInfo.getiToken(), userPhoneInfo.getUser_type());
            }
        }
    };
    private void mClick() {
        ll_auto_loading_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the flag and removing the pending runnable keep the automatic login from
                // starting once the user chose to switch; loginTime is also reset to 0 on the SDK.
                isSwitchAccount = true;
                if (iv_auto_loading != null) {
                    iv_auto_loading.removeCallbacks(mRunnable);
                }
                IlongSDK.getInstance().loginTime = 0;

                openLoginCheck();
            }
        });
    }
    /**
     * Closing this dialog also clears the SDK's autoLoginDialog reference; then the SDK is asked
     * to show its login with argument 2.
     */
    private void openLoginCheck(){
        dismiss();
        IlongSDK.getInstance().showLogin(2);
    }
    /**
     * With no saved info, the SDK's regular login runs and null is returned; otherwise the info
     * travels in the arguments bundle under INFO so it is ready when the view is created.
     */
    public static AutoLoginDialog showAutoLogin(UserPhoneInfo info) {
        AutoLoginDialog dialog = null;
        if (info == null) {
            IlongSDK.getInstance().login();
        } else {
            dialog = new AutoLoginDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable(INFO, info);
            dialog.setArguments(bundle);
            dialog.show(IlongSDK.getActivity().getFragmentManager(), "auto_login");
        }
        return dialog;
    }
    @Override
    public void dismiss() {
        super.dismiss();
        IlongSDK.getInstance().autoLoginDialog = null;
    }

    @Override
    public void loginAccountFailed(int errNo) {
        if (isSwitchAccount) {
            return;
        }
        // Error number 1 keeps stored data. Any other error deletes the whole saved entry for type
        // 0 accounts, or only the token for other types, before the login screen opens.
        if (errNo != 1) {
            if (userPhoneInfo.getType() == 0) {
                LoginDataUtils.deleteLoginData(getActivity(), userPhoneInfo.getUsername());
            } else {
                LoginDataUtils.clearLoginToken(getActivity(), userPhoneInfo.getUsername());
            }
        }
        openLoginCheck();
    }

    @Override
    public void loginAccountSuccess() {
        if (isSwitchAccount) {
            return;
        }
        // Success stamps the saved entry with the current time and writes it back under the user
        // name.
        userPhoneInfo.setTime(System.currentTimeMillis());
        LoginDataUtils.saveLoginData(IlongSDK.getActivity(), userPhoneInfo.getUsername(), userPhoneInfo);

    }

    /**
     * Back works like a switch, but it cancels login through the SDK instead of opening the login
     * screen.
     */
    @Override
    public void onBack() {
        super.onBack();
        isSwitchAccount = true;

        if (iv_auto_loading != null) {
            iv_auto_loading.removeCallbacks(mRunnable);
        }
        IlongSDK.getInstance().loginTime = 0;
        IlongSDK.getInstance().loginCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rView = inflater.inflate(R.layout.dialog_auto_login, container, false);
        userPhoneInfo = (UserPhoneInfo) getArguments().getSerializable(INFO);
        findID(rView);
        initView();
        mClick();
        // The delayed post goes on the spinner view, so removeCallbacks on that same view is what
        // cancels it.
        iv_auto_loading.postDelayed(mRunnable, 2000);
        return rView;
    }

}
