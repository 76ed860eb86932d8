/*
 * Shows the devices that the current account has logged in from. onCreateView inflates the page,
 * then initView sets the SDK version label and attaches a fresh adapter to a vertical
 * RecyclerView. After that, updateData sends one HTTPS GET and hands the parsed list to that
 * adapter from the async callback. The adapter field is the only state the view setup and the
 * callback share, which is why initView must run before updateData.
 */
package com.beltevik.sdk.usercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.UserCenterDeviceAdapter;
import com.beltevik.sdk.usercenter.model.UserDeviceModel;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.LogUtil;

import java.util.List;

public class UserDeviceManagerFragment extends BaseFragment {
    /**
     * Set in initView and read by the request callback; it stays null until the view has been
     * built.
     */
    private UserCenterDeviceAdapter deviceAdapter;


    @Override
    public int getPageTitleId() {
        return R.string.ly_sdk_button_login_device;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.ilong_user_device_manager, container, false);
        initView(rootView);
        updateData();
        return rootView;
    }

    private void initView(View view) {
        //设置版本号
        TextView versionTv = view.findViewById(R.id.ly_sdk_version_tv);
        // The label is the localized prefix followed directly by the literal version string, with
        // no separator added between them.
        versionTv.setText(String.format("%s%s", getString(R.string.ly_sdk_version_tips), "5.6.5.1"));


        RecyclerView recyclerView = view.findViewById(R.id.rv_center_device);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        deviceAdapter = new UserCenterDeviceAdapter();
        recyclerView.setAdapter(deviceAdapter);
    }

    private void updateData() {
        // Chinese wins over Japanese when both checks would pass, and any other locale falls back
        // to "en"; the chosen code is sent as the lang query parameter.
        String langStr = "en";//默认en
        if (BaseUtil.isZh()) {
            langStr = "zh";
        } else if(BaseUtil.isJp()){
            langStr = "jp";
        }
        // The query asks for at most 10 entries and carries the current SDK access token, so it
        // reflects whoever is logged in at the moment the page opens.
        String url = Constant.httpsHost + "/device/list?accessToken="
                + IlongSDK.mToken + "&limit=10&lang=" + langStr;
        HttpUtil.newHttpsIntance(getActivity()).httpsGet(url, null, new SdkJsonReqHandler(null) {
            @Override
            public void ReqNo(Object userData, NetException e) {
                SdkTextProvider.showInternetFailedToast();
                LogUtil.log("获取登录设备信息失败Exception:" + e.getMessage());
            }

            @Override
            public void ReqYes(Object userData, String jsonStr) {
                // A reply that cannot be parsed, or whose errno is anything but 200, ends here
                // without a toast, leaving the list exactly as it was.
                RespModel resp = JSON.parseObject(jsonStr, RespModel.class);
                if (resp == null || resp.getErrno() != 200)
                    return;
                // The device list is stored in the response's data field as a JSON string, so it
                // is parsed a second time into UserDeviceModel objects.
                List<UserDeviceModel> deviceModels = JSON.parseArray(resp.getData(), UserDeviceModel.class);
                if (deviceAdapter != null)
                    deviceAdapter.setNewData(deviceModels);
            }
        });
    }
}
