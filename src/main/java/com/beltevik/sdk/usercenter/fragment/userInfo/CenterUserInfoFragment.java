/*
 * Shows the signed-in account as a list: a nickname row and a UID row filled from the shared
 * IlongSDK.mUserInfo, with an empty string for each when no user is stored. Tapping the UID row
 * copies its value to the clipboard. Once these two rows are in place, a real-name lookup is sent
 * unless Constant.Is_Overseas is set. When the reply marks the account verified, the name and ID
 * card number are written back into the shared user info and two more rows are appended below the
 * first two.
 */
package com.beltevik.sdk.usercenter.fragment.userInfo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.LYBaseHolder;
import com.beltevik.sdk.usercenter.adapter.UserCenterInfoAdapter;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.model.UserCenterModel;

import java.io.IOException;

public class CenterUserInfoFragment extends BaseFragment {
    /**
     * Created in initView and kept so that the real-name reply, which arrives later, can append
     * its rows to the same list after the nickname and UID rows.
     */
    private UserCenterInfoAdapter infoAdapter;

    @Override
    public int getPageTitleId() {
        return R.string.ly_sdk_button_account_info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_center_user_info,container,false);
        // initView both builds the list and starts the lookup, so a new request goes out each time
        // the view is created.
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.lg_center_user_info);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        infoAdapter = new UserCenterInfoAdapter();
        recyclerView.setAdapter(infoAdapter);
        UserCenterModel userNickNameModel = new UserCenterModel();
        userNickNameModel.setName(getString(R.string.text_nickname));
        userNickNameModel.setInfo(IlongSDK.mUserInfo != null?IlongSDK.mUserInfo.getNickname():"");
        infoAdapter.addData(userNickNameModel);
        UserCenterModel userIdModel = new UserCenterModel();
        userIdModel.setName("UID");
        userIdModel.setInfo(IlongSDK.mUserInfo != null?IlongSDK.mUserInfo.getUid():"");
        infoAdapter.addData(userIdModel);
        infoAdapter.setOnItemClickListener(new LYBaseHolder.OnItemClickListener<UserCenterModel>() {
            @Override
            public void onItemClick(LYBaseHolder holder, int position, UserCenterModel data) {
                // Rows are matched by their label, so only the row named "UID" copies anything;
                // taps on other rows do nothing.
                if("UID".equals(data.getName())){
                    ClipboardManager clipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clipboard receives the row's shown value, which is an empty string when
                    // no user info was stored.
                    ClipData clip = ClipData.newPlainText("data", data.getInfo());
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showToast(getActivity(),getString(R.string.text_tips_copy));
                }
            }
        });
        // Called last, after both fixed rows are in the adapter, so the real-name rows can only
        // come after them.
        getRealNameInfo();
    }

    private void getRealNameInfo(){
        // With Constant.Is_Overseas set, no request is sent and the list keeps just its two rows.
        if(Constant.Is_Overseas){
            return;
        }
        LySdkUserApi.getRealnameInfo(new IHttpCallback() {
            // A failed request is ignored and the list is left as it is.
            @Override
            public void onFail(IOException e) {
            }

            @Override
            public void onResponse(String response) {
                try {
                    String result = NetworkUtils.getReturnData(mActivity,response);
                    // A null from NetworkUtils.getReturnData ends handling here, and no rows are
                    // added.
                    if (result == null) return;
                    JSONObject jsonObject = JSON.parseObject(result) ;
                    // fastjson's getIntValue yields 0 when the key is absent, so a reply without
                    // "verify" counts as not verified and adds nothing.
                    int verify = jsonObject.getIntValue("verify");
                    if(verify == 1) {   // 1 已验证
                        String name = jsonObject.getString("realname");
                        String idcard = jsonObject.getString("idcard");
                        // The shared user info is updated only if it exists, but the two rows
                        // below are added either way.
                        if(IlongSDK.mUserInfo != null) {
                            IlongSDK.mUserInfo.setRealname(name);
                            IlongSDK.mUserInfo.setIdcard(idcard);
                        }
                        addRealInfo(name,idcard);
                    }
                } catch (Exception e) {
                    // Any parse or lookup failure is only printed, and the list keeps its earlier
                    // rows.
                    e.printStackTrace();
                }
            }
        });
    }

    private void addRealInfo(String name,String idcard) {
        // The reply can arrive after the fragment is detached, when getString would throw. Nothing
        // is added unless the adapter exists and the fragment is still attached.
        if(infoAdapter == null || !isAdded()) return;
        UserCenterModel realNameModel = new UserCenterModel();
        realNameModel.setName(getString(R.string.LYSDK_2_RealName_ShowName));
        realNameModel.setInfo(name);
        infoAdapter.addData(realNameModel);

        UserCenterModel idcardModel = new UserCenterModel();
        idcardModel.setName(getString(R.string.LYSDK_2_RealName_ShowId));
        idcardModel.setInfo(idcard);
        infoAdapter.addData(idcardModel);
    }
}
