/*
 * Shows the account security menu as a list of rows, each tagged with one of the TYPE_ ids, and
 * opens the matching screen or dialog when a row is tapped. Building the list starts a progress
 * dialog. getData then fetches which bindings exist. For a bound phone or email, a second request
 * fetches the value; otherwise a prompt text is written into that row. The fetched SafeHomeModel
 * is kept in homeModel, and its bound flags are passed to the phone and email screens, whose
 * callbacks rerun getData so the rows refresh after a change.
 */
package com.beltevik.sdk.usercenter.fragment.safeSetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.dialog.ServiceContentDialog;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.LYBaseHolder;
import com.beltevik.sdk.usercenter.adapter.UserCenterSafeSettingAdapter;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.sdk.usercenter.widget.FullyLinearLayoutManager;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.LanguageUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose setup in onCreateView runs in the order list, data, clicks, sharing mAdapter and
 * homeModel across the network callbacks.
 */
public class CenterSafeSettingFragment extends BaseFragment {
    /**
     * Row ids stored on each UserCenterModel; clickItem switches on them, and updateInfo uses them
     * to pick which row to change.
     */
    public static final int TYPE_PHONE = 2001;
    public static final int TYPE_PASSWORD = 2002;
    public static final int TYPE_MAIL = 2003;
    public static final int TYPE_LOGOUT = 2004;

    private UserCenterSafeSettingAdapter mAdapter;
    /**
     * Starts as an empty model, so tapping phone or email before getData returns still has flags
     * to pass on; each successful getData response replaces it.
     */
    private SafeHomeModel homeModel = new SafeHomeModel();

    @Override
    public int getPageTitleId() {
        return R.string.center_item_safe;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ilong_user_center_safe_setting,
                container, false);
        // initView must run first because initData and initClick both use mAdapter, which initView
        // creates.
        initView(view);
        initData();
        initClick();
        return view;
    }

    private void initView(View view) {
        RecyclerView rvHome = view.findViewById(R.id.rv_center_home);
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(rvHome.getContext());
        rvHome.setLayoutManager(layoutManager);
        mAdapter = new UserCenterSafeSettingAdapter();
        rvHome.setAdapter(mAdapter);
    }

    private void initData() {
        // Not closed here; getData's callbacks close it on failure or after the response is
        // handled.
        LoadingDialogHelper.startProgressDialog(mActivity);
        ArrayList<UserCenterModel> centerList = new ArrayList<>();
        // Rows are built in display order: phone, email, password, logout. Overseas builds skip
        // the first and last, so only the email and password rows remain.
        if(!Constant.Is_Overseas){
            UserCenterModel phoneModel = new UserCenterModel();
            phoneModel.setId(TYPE_PHONE);
            phoneModel.setName(LanguageUtil.getLocalizedString(R.string.center_safe_setting_phone_item));
            centerList.add(phoneModel);
        }

        UserCenterModel mailModel = new UserCenterModel();
        mailModel.setId(TYPE_MAIL);
        mailModel.setName(LanguageUtil.getLocalizedString(R.string.center_safe_setting_mail));
        centerList.add(mailModel);

        UserCenterModel passwordModel = new UserCenterModel();
        passwordModel.setId(TYPE_PASSWORD);
        passwordModel.setName(LanguageUtil.getLocalizedString(R.string.center_item_password));
        centerList.add(passwordModel);

        if(!Constant.Is_Overseas){
            UserCenterModel logoutModel = new UserCenterModel();
            logoutModel.setId(TYPE_LOGOUT);
            logoutModel.setName(getString(R.string.ly_sdk_account_logout));
            centerList.add(logoutModel);
        }
        // Rows carry only their names at this point; detail text arrives later through updateInfo.
        mAdapter.setNewData(centerList);
        getData();
    }

    private void initClick() {

        mAdapter.setOnItemClickListener(new LYBaseHolder.OnItemClickListener<UserCenterModel>() {
            @Override
            public void onItemClick(LYBaseHolder holder, int position, UserCenterModel entity) {
                clickItem(entity);
            }
        });

    }

    private void clickItem(UserCenterModel entity) {
        // Any id outside the four cases falls to default and does nothing.
        switch (entity.getId()) {
            case TYPE_PHONE:
                CenterSafePhoneFragment phoneFragment = new CenterSafePhoneFragment();
                phoneFragment.setCallBack(new ILongCallBack() {
                    @Override
                    public void onCall() {
                        //更改手机号后调用,刷新数据
                        getData();
                    }
                });
                // Passes the current bound-mobile flag, which is still the empty model's value if
                // getData has not yet succeeded.
                jumpNextFragmentWithData(phoneFragment, CenterSafePhoneFragment.class.getName(),
                        homeModel.isBindMobile());
                break;
            case TYPE_PASSWORD:
                changePassword();
                break;
            case TYPE_MAIL:
                CenterSafeMailFragment mailFragment = new CenterSafeMailFragment();
                mailFragment.setCallBack(new ILongCallBack() {
                    @Override
                    public void onCall() {
                        //更改邮箱后调用,刷新数据
                        getData();
                    }
                });
                jumpNextFragmentWithData(mailFragment, CenterSafeMailFragment.class.getName(),
                        homeModel.isBindEmail());
                break;
            case TYPE_LOGOUT:
                // The logout row only shows ServiceContentDialog; no request is made from here.
                ServiceContentDialog dialog = new ServiceContentDialog(getActivity());
                dialog.show();
                break;
            default:
                break;
        }
    }

    private void changePassword() {

        // The server's answer decides which mode CenterSetPasswordFragment opens in; the dialog is
        // closed in both callbacks.
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.isVerifyCationPassword(new IHttpCallback() {

            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
                SdkTextProvider.showInternetFailedToast();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialogHelper.stopProgressDialog();
                try {
                    JSONObject object = new JSONObject(response);
                    // A response with no code counts as 200 and so leads to type 0.
                    int code = object.optInt("code", 200);
                    int type;
                    // Code 100 gives type 1, where the password screen hides the old-password
                    // field and shows the set-password title; any other code, for example 200,
                    // gives type 0, the modify form with the old password.
                    if(code == 100){
                         type = 1;
                    }else{
                         type = 0;
                    }
                    // The screen opens whatever the code is; only a response that is not valid
                    // JSON stops it and shows the failure toast instead.
                    jumpNextFragmentWithData(new CenterSetPasswordFragment(),
                            CenterSetPasswordFragment.class.getName(),type);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SdkTextProvider.showOauthFailedToast();
                }
            }
        });
    }

    // 获取绑定信息
    private void getData() {
        // Called from initData and from the phone and email screens' callbacks; it is what closes
        // the progress dialog that initData started.
        LySdkUserApi.getSafeSettingHome(new IHttpCallback() {

            @Override
            public void onFail(IOException e) {
                // On failure only the dialog closes; the rows keep their names with no detail
                // text.
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                // A null result skips all row updates, and the dialog is still closed below.
                String returnData = NetworkUtils.getReturnData(mActivity, response);
                if (returnData != null) {
                    homeModel = JSON.parseObject(returnData,
                            SafeHomeModel.class);
                    // A null parse result is replaced with an empty model so the flag checks below
                    // always have an object.
                    if (homeModel == null) {
                        homeModel = new SafeHomeModel();
                    }
                   // Overseas builds have no phone row, so both the number lookup and the bind
                   // prompt are skipped.
                   if(!Constant.Is_Overseas){
                       if (homeModel.isBindMobile()) {
                           getBindPhone();
                       } else {
                           // When no phone is bound, the phone row shows the bind-phone prompt
                           // instead of a number.
                           if(mAdapter != null){
                               mAdapter.updateInfo(getString(R.string.ly_sdk_bind_phone_tips_text), TYPE_PHONE);
                           }
                       }
                   }
                    // Email is checked in every build because the email row is always present.
                    if (homeModel.isBindEmail()) {
                        getBindMail();
                    } else {
                        if(mAdapter != null){
                            mAdapter.updateInfo(getString(R.string.ly_sdk_bind_mail_tips_text), TYPE_MAIL);
                        }
                    }
                }
                // The dialog closes once the flags are handled, so values from getBindPhone and
                // getBindMail may arrive after it is gone.
                LoadingDialogHelper.stopProgressDialog();
            }

        });
    }

    // 获取绑定手机的信息
    private void getBindPhone() {
        // Fetches the bound number and writes it, formatted by BaseUtil.formatPhone, into the
        // phone row.
        LySdkUserApi.getBindPhone(new IHttpCallback() {

            @Override
            public void onFail(IOException e) {
                // A failure only prints the trace and leaves the row as it was.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                String returnData = NetworkUtils.getReturnData(mActivity, response);
                if (returnData != null) {
                    // Reads the "mobile" field from the data that getReturnData returned.
                    String mobile = JSON.parseObject(returnData)
                            .getString("mobile");
                    if(mAdapter != null){
                        mAdapter.updateInfo(BaseUtil.formatPhone(mobile), TYPE_PHONE);
                    }
                }
            }

        });
    }

    // 获取绑定邮箱的信息
    private void getBindMail() {
        // Same flow as getBindPhone, but for the "email" field, formatted with BaseUtil.formatMail
        // into the email row.
        LySdkUserApi.getBindEmail(new IHttpCallback() {

            @Override
            public void onFail(IOException e) {
                // A failure only prints the trace and leaves the email row unchanged.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                String returnData = NetworkUtils.getReturnData(mActivity, response);
                if (returnData != null) {
                    String email = JSON.parseObject(returnData).getString(
                            "email");
                    if(mAdapter != null){
                        mAdapter.updateInfo(BaseUtil.formatMail(email), TYPE_MAIL);
                    }
                }
            }
        });
    }

}
