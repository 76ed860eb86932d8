/*
 * Builds and runs the home screen of a user center as a two-column grid: a full-width header row
 * on top, then one tile per feature. It loads three things from the server in parallel: the
 * balance, the avatar, and the security/binding state. Each reply patches the grid in place. Taps
 * on tiles open subpages or dialogs. When a tap goes to a page that can change the bound phone,
 * email or security settings, the fragment sets isUpdateData, so the next time it is shown again
 * it re-requests all three. The back key finishes the host activity.
 */
package com.beltevik.sdk.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.dialog.LYBaseDialog;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.adapter.LYBaseHolder;
import com.beltevik.sdk.usercenter.adapter.UserCenterAdapter;
import com.beltevik.sdk.usercenter.fragment.CenterNoticeFragment;
import com.beltevik.sdk.usercenter.fragment.UserDeviceManagerFragment;
import com.beltevik.sdk.usercenter.fragment.money.CenterMyMoneyFragment;
import com.beltevik.sdk.usercenter.fragment.order.CenterMyOrderFragment;
import com.beltevik.sdk.usercenter.fragment.safeSetting.CenterSafeMailFragment;
import com.beltevik.sdk.usercenter.fragment.safeSetting.CenterSafePhoneFragment;
import com.beltevik.sdk.usercenter.fragment.safeSetting.CenterSafeSettingFragment;
import com.beltevik.sdk.usercenter.fragment.userInfo.CenterUserInfoFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.model.CenterHomeData;
import com.beltevik.sdk.usercenter.model.CenterUserInfoModel;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.util.BaseUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 个人中心首页
 */
public class UserCenterFragment extends BaseFragment{
    /**
     * Built fresh by initData on every view creation; index 0 is always the header row (id 4001),
     * which updateBind writes the bound phone or email into.
     */
    public ArrayList<UserCenterModel> mLists;
    /**
     * Created in initView, which onCreateView calls before initData and initClick, because both of
     * those dereference it.
     */
    private UserCenterAdapter mAdapter;

    //是否更新个人中心的安全中心资料
    private boolean isUpdateData = false;

    @Override
    public int getPageTitleId() {
        return R.string.center_title_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called before inflating, ahead of this fragment's own setup.
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.ilong_user_center_home, container,false);
        initView(view);
        initData();
        initClick();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // A reload happens only when the fragment becomes visible and a subpage was opened that
        // may have changed data. The flag is cleared first, so each such navigation triggers
        // exactly one reload.
        super.onHiddenChanged(hidden);
        if(!hidden && isUpdateData){
            isUpdateData = false;
            getData();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The key listener is reinstalled on every resume, so it also takes effect when returning
        // from another screen.
        handleBackBtn();
    }

    private void initClick(){
        // Row taps go to clickItem with the tapped model; its id, not its position, decides the
        // action.
        mAdapter.setOnItemClickListener(new LYBaseHolder.OnItemClickListener<UserCenterModel>() {


            @Override
            public void onItemClick(LYBaseHolder holder, int position, UserCenterModel item) {
              clickItem(item);
            }


        });
        // Handles taps on a child view inside a row; only the value 1 is acted on, and every other
        // value is ignored.
        mAdapter.setClickItemChild(new UserCenterAdapter.OnClickItemChild() {
            @Override
            public void onClickItemChild(View view,int position) {
                switch (position){
                    case 1:
                        // Overseas builds open the email page and tell it whether an email is
                        // already bound. They read the shared IlongSDK.mSafeHomeModel, so before
                        // the security request returns this is false.
                        if(Constant.Is_Overseas){
                            //国外版，点击手机邮箱整个都是跳转到修改邮箱
                            jumpNextFragmentWithData(new CenterSafeMailFragment(),CenterSafeMailFragment.class.getName(), (IlongSDK.mSafeHomeModel!=null&&IlongSDK.mSafeHomeModel.isBindEmail()));
                            // Marks the data as stale so that coming back to this page reloads
                            // binding and balance.
                            isUpdateData = true;
                        }else{
                            //点击编辑跳转到更改绑定或是绑定界面
                            jumpBindPhone();

                        }
                        break;
                }
            }
        });
    }

    /**
     * Null until the security-setting request succeeds; clickItem refuses to open the balance page
     * while it is null.
     */
    private SafeHomeModel homeModel;
    private void getIfAllSet(){
        // Failures are ignored, so the grid keeps whatever it showed before.
        LySdkUserApi.getSafeSettingHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {

            }

            @Override
            public void onResponse(String result) {
                String data = NetworkUtils.getReturnData(mActivity,result);
                // A null result from getReturnData means the response was not usable, and nothing
                // is updated.
                if(data!=null){
                    homeModel = JSON.parseObject(data, SafeHomeModel.class);
                    // A phone known locally to the SDK overrides the server flag, so the mobile
                    // counts as bound even if the server says otherwise.
                    if(IlongSDK.getInstance().hasPhone()){
                        homeModel.setBindMobile(true);
                    }
                    if(mAdapter!=null){
                        mAdapter.refreshIfAllSetData(homeModel);
                    }
                    // Published to the static field, which the phone and email navigation reads to
                    // decide between binding and changing.
                    IlongSDK.mSafeHomeModel = homeModel;
                    // Overseas builds check the bound email, the others the bound mobile. When
                    // nothing is bound, updateBind("") clears the header text instead of fetching.
                    boolean hasBind = (Constant.Is_Overseas?homeModel.isBindEmail():homeModel.isBindMobile());
                    if(hasBind){
                        getBindInfo();
                    }else{
                        updateBind("");
                    }
                }
            }
        });
    }

    private void getBindInfo(){
        // Picks the same channel as getIfAllSet: email for overseas builds, mobile otherwise.
        if(Constant.Is_Overseas){
            //获取绑定邮箱
            LySdkUserApi.getBindEmail(new IHttpCallback() {
                @Override
                public void onFail(IOException e) {

                }

                @Override
                public void onResponse(String result) {
                    String data = NetworkUtils.getReturnData(mActivity,result);
                    if(data!=null){
                        JSONObject jsonObject = JSON.parseObject(data);
                        // Reads the "email" field of the returned JSON and formats it with
                        // BaseUtil before it is shown in the header.
                        String value = jsonObject.getString("email");
                        String info = BaseUtil.formatMail(value);
                        updateBind(info);
                    }
                }
            });
        }else{
            //获取绑定手机号
            LySdkUserApi.getBindPhone(new IHttpCallback() {
                @Override
                public void onFail(IOException e) {

                }

                @Override
                public void onResponse(String result) {
                    String data = NetworkUtils.getReturnData(mActivity,result);
                    if(data!=null){
                        JSONObject jsonObject = JSON.parseObject(data);
                        // Reads the "mobile" field and formats it with BaseUtil.formatPhone before
                        // it is shown in the header.
                        String value = jsonObject.getString("mobile");
                        String info = BaseUtil.formatPhone(value);
                        updateBind(info);
                    }
                }
            });
        }
    }

    /**
     * Created on first use and kept, so later taps on the switch-account tile show the same dialog
     * again.
     */
    private LYBaseDialog exchangeDialog;

    private void clickItem(UserCenterModel item){
        // Both stay null for ids without a page. Those cases return before jumpNextFragment is
        // reached, so the final call only ever sees a page.
        BaseFragment fragment = null;
        Class fragmentClass = null;
        switch (item.getId()) {
            case 4002:
                //个人资料
                fragment = new CenterUserInfoFragment();
                fragmentClass = CenterUserInfoFragment.class;
                break;
            case 4003:
                //我的余额
                if(homeModel==null){
                    SdkTextProvider.showInternetFailedToast();
                    return;
                }
                // Without a bound mobile, either on the server or locally, a non-cancelable dialog
                // is shown. Its confirm action leads to the phone-binding page instead of the
                // balance.
                if(!homeModel.isBindMobile()&&!IlongSDK.getInstance().hasPhone()){
                    LYBaseDialog dialog =  new LYBaseDialog(mActivity);
                    dialog.show();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setShowContent(getString(R.string.exchage_dialog_message2));
                    dialog.setCallBack(new ILongCallBack() {
                        @Override
                        public void onCall() {
                            jumpBindPhone();
                        }
                    });
                    return;
                }

                fragment = new CenterMyMoneyFragment();
                fragmentClass = CenterMyMoneyFragment.class;

                break;
            case 4005:
                //我的订单
                fragment = new CenterMyOrderFragment();
                fragmentClass = CenterMyOrderFragment.class;
                break;
            case 4007:
                //安全中心
                fragment = new CenterSafeSettingFragment();
                fragmentClass = CenterSafeSettingFragment.class;
                // The security center can change binding state, so this page refreshes when shown
                // again.
                isUpdateData = true;
                break;
            case 4010:
               //更改账户
                showExchangeDialog();
                return;
            case 4030:
                //实名认证信息
                fragment = new CenterNoticeFragment();
                fragmentClass = CenterNoticeFragment.class;
                break;
                case 4040:
                    //我的设备
                    fragment = new UserDeviceManagerFragment();
                    fragmentClass = UserDeviceManagerFragment.class;
                    break;
            // Reached by the header (4001) and the blank filler tile (4000), which do nothing when
            // tapped.
            default:
                return;
        }
        jumpNextFragment(fragment,fragmentClass.getName());
    }

    private void jumpBindPhone(){
        //点击编辑跳转到更改绑定或是绑定界面
        jumpNextFragmentWithData(new CenterSafePhoneFragment(),CenterSafePhoneFragment.class.getName(),(IlongSDK.mSafeHomeModel!=null&&IlongSDK.mSafeHomeModel.isBindMobile()));
        isUpdateData = true;
    }

    private void showExchangeDialog(){
        // show() is called before the content and callback are set; on later calls the existing
        // dialog is just shown again.
        if(exchangeDialog==null){
            exchangeDialog = new LYBaseDialog(mActivity);
            exchangeDialog.show();
            exchangeDialog.setCancelable(false);
            exchangeDialog.setCanceledOnTouchOutside(false);
            exchangeDialog.setShowContent(getString(R.string.exchage_dialog_message));
            exchangeDialog.setCallBack(new ILongCallBack() {
                @Override
                public void onCall() {
                    // Confirming logs out first, then notifies the host's login callback, if one
                    // is registered, that the account is being switched from the user center.
                    IlongSDK.getInstance().logout();
                    if(IlongSDK.getInstance().callbackLogin!=null){
                        IlongSDK.getInstance().callbackLogin.onSwitchAccount("User Center");
                    }
                }
            });
        }else{
            exchangeDialog.show();
        }
    }


    private void initData(){
        mLists = new ArrayList<>();
        mAdapter.clearData();
        // Header row: type 3002 makes it span both grid columns, and its id 4001 matches no case
        // in clickItem.
        UserCenterModel model1 = new UserCenterModel();
        model1.setId(4001);
        model1.setType(3002);
        mLists.add(model1);
        UserCenterModel model2 = new UserCenterModel();
        model2.setIconId(ThemeUtils.resolveThemeResourceId(getActivity(),R.attr.ly_sdk_center_account));
        model2.setName(getString(R.string.ly_sdk_button_account_info));
        model2.setType(3004);
        model2.setId(4002);
        mLists.add(model2);
        // Balance and order tiles appear only in non-overseas builds whose SDK has isOpenMine set.
        if(!Constant.Is_Overseas&&IlongSDK.getInstance().isOpenMine){
        UserCenterModel model3 = new UserCenterModel();
        model3.setId(4003);
        model3.setName(getString(R.string.center_money_title));
        model3.setIconId(ThemeUtils.resolveThemeResourceId(getActivity(),R.attr.ly_sdk_center_balance));
        model3.setType(3004);
        mLists.add(model3);
        UserCenterModel model4 = new UserCenterModel();
        model4.setId(4005);
        model4.setIconId(ThemeUtils.resolveThemeResourceId(getActivity(),R.attr.ly_sdk_center_order));
        model4.setName(getString(R.string.center_item_order));
        model4.setType(3004);
        mLists.add(model4);
        }
        UserCenterModel model5 = new UserCenterModel();
        model5.setIconId(ThemeUtils.resolveThemeResourceId(getActivity(),R.attr.ly_sdk_center_safe));
        model5.setName(getString(R.string.center_item_safe));
        model5.setType(3004);
        model5.setId(4007);
        mLists.add(model5);
        // The real-name notice tile appears only when the package config forces real-name
        // (force_realname == 1), and never in overseas builds.
        if(IlongSDK.packInfoModel!=null&&IlongSDK.packInfoModel.getCommon_config().force_realname==1&&!Constant.Is_Overseas){
            UserCenterModel model6 = new UserCenterModel();
            model6.setIconId(ThemeUtils.resolveThemeResourceId(getActivity(),R.attr.ly_sdk_center_notice));
            model6.setName(getString(R.string.ly_sdk_button_notice_info));
            model6.setType(3004);
            model6.setId(4030);
            mLists.add(model6);
        }
        UserCenterModel model7 = new UserCenterModel();
        model7.setIconId(ThemeUtils.resolveThemeResourceId(getActivity(),R.attr.ly_sdk_center_device));
        model7.setName(getString(R.string.ly_sdk_button_login_device));
        model7.setType(3004);
        model7.setId(4040);
        mLists.add(model7);

        UserCenterModel model8 = new UserCenterModel();
        model8.setIconId(ThemeUtils.resolveThemeResourceId(getActivity(),R.attr.ly_sdk_center_switch));
        model8.setName(getString(R.string.center_item_back));
        model8.setType(3004);
        model8.setId(4010);
        mLists.add(model8);
        // The list includes the full-width header, so an even size means an odd number of tiles. A
        // blank filler tile (id 4000, icon -1) then completes the last row. Example: header plus
        // 4002, 4003, 4005, 4007, 4030, 4040, 4010 gives 8, so a filler makes 9, with 8 tiles in 4
        // rows. Overseas gives header plus 4002, 4007, 4040, 4010, which is 5, so no filler is
        // added.
        if(mLists.size()%2==0){
            UserCenterModel model9 = new UserCenterModel();
            model9.setIconId(-1);
            model9.setName("");
            model9.setType(3004);
            model9.setId(4000);
            mLists.add(model9);
        }
        mAdapter.setNewData(mLists);

        // The network loads start only after the grid is populated, because their replies look up
        // rows in it.
        getData();
    }

    private void initView(View parent){
        RecyclerView mRecyclerView = parent.findViewById(R.id.rv_center_home);
        // Two columns: single tiles take one span, the header takes both.
        GridLayoutManager manager  = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter's current data, so rows removed later (such as a zero balance)
                // are still sized correctly.
                return mAdapter.getData().get(position).getType()==3002?2:1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new UserCenterAdapter(mLists);
        mRecyclerView.setAdapter(mAdapter);
    }

    //更新绑定的手机或邮箱
    private void updateBind(String info){
            // Writes to the first row, which initData always makes the header. The guard skips
            // this when the list was never built.
            if(mLists!=null&&mLists.size()>=1){
                mLists.get(0).setInfo(info);
                if(mAdapter!=null){
                    mAdapter.updateInfo(info);
                }
            }
    }

    private void getData(){
        // The three requests are independent and their replies may arrive in any order; each one
        // updates only its own part of the grid.
        setBelteVikMoney();
        getUserName();
        getIfAllSet();
    }

    private void getUserName(){
        // Only the avatar path is taken from the user-info reply. Parsing errors are caught and
        // printed, so a malformed reply leaves the header unchanged.
        LySdkUserApi.getUserInfoHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {

            }

            @Override
            public void onResponse(String result) {
                try {
                    String data = NetworkUtils.getReturnData(mActivity,result);
                    if(data!=null){
                        CenterUserInfoModel model = JSON.parseObject(data, CenterUserInfoModel.class);
                        String avatarPath = model.getAvatarPath();
                        if(mAdapter!=null){
                            mAdapter.updateAvatar(avatarPath);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });
    }

    private void setBelteVikMoney(){
        LySdkUserApi.getUserCenterHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
            }

            @Override
            public void onResponse(String result) {
                try {
                    String data = NetworkUtils.getReturnData(mActivity,result);
                    // Nothing is done when the grid has no rows yet, since there is no balance
                    // tile to update.
                    if(mAdapter==null||mAdapter.getData().size()==0){
                        return;
                    }
                    if(data!=null){
                        CenterHomeData model = JSON.parseObject(data, CenterHomeData.class);
                        for(int i = 0;i<mAdapter.getData().size();i++){
                            UserCenterModel cm = mAdapter.getData().get(i);
                            // Only the first tile with id 4003 is handled; the loop breaks after
                            // it. When that tile was never added, such as in overseas builds,
                            // nothing changes.
                            if(cm.getId()==4003){
                                // A missing or empty amount leaves the tile as it is, and no
                                // redraw is issued.
                                if(model!=null&&!TextUtils.isEmpty(model.getMoney())){
                                    // The server amount in cents is divided by 100 as a double,
                                    // so "250" shows 2.50 and only "0" gives 0. A
                                    // non-numeric value throws NumberFormatException, which the
                                    // catch below swallows, leaving the list unchanged.
                                    double money = Integer.parseInt(model.getMoney())/100.0;

                                    // A zero balance removes the balance tile. Removing one tile
                                    // flips the parity, so a trailing filler is also removed.
                                    // Example: 8 tiles ending in a filler become 6 real tiles in
                                    // full rows. A filler is only ever removed here, never added.
                                    if(money==0){
                                        mAdapter.getData().remove(i);
                                        UserCenterModel item = mAdapter.getData().get(mAdapter.getData().size()-1);
                                        if(item.getId()==4000){
                                            mAdapter.getData().remove(mAdapter.getData().size()-1);
                                        }
                                    }else{
                                        // Shown as the amount rounded to two decimals, two spaces,
                                        // then the localized currency label; for example 250 cents
                                        // gives 2.50 followed by the label.
                                        cm.setInfo(BaseUtil.ForceSetDoubleRoundTwo(money)+"  "+LocalizedStrings.dragonCoinPayment);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }


    /*
     * 监听返回键
     * */
    private void handleBackBtn() {
        // Before the view exists, no listener can be attached, and this does nothing.
        if(getView()==null){
            return;
        }

        // The root view must be focusable in touch mode and hold focus, or it would not receive
        // key events.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key release keeps the press and release of one back tap from
                // being handled twice. Returning true consumes it, so the back stack is not
                // popped; the whole activity is finished instead.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().finish();
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
