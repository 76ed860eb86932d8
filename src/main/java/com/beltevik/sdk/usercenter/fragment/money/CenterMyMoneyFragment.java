/*
 * Shows the user's balance and a list of pay-password actions, and opens the matching page when a
 * row is tapped. onCreateView first fills the list with no model loaded, so one row appears at
 * once. getData then fetches the balance record, stores it in moneyModel and calls initData again
 * to redraw the amount and rebuild the rows. initData and clickItem both branch on moneyModel and
 * its payPassword flag. The modify page's callback calls getData again, so the rows follow the new
 * flag.
 */
package com.beltevik.sdk.usercenter.fragment.money;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.LYBaseHolder;
import com.beltevik.sdk.usercenter.adapter.UserCenterMoneyAdapter;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.model.MyMoneyModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.sdk.usercenter.widget.FullyLinearLayoutManager;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.DeviceUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 描述: 我的余额    </br>
 */
@SuppressLint("ValidFragment")
public class CenterMyMoneyFragment extends BaseFragment {
    /**
     * Row ids stored in UserCenterModel.setId and matched in clickItem's switch; TYPE_PAY is never
     * given to a row by initData.
     */
    private static final int TYPE_PAY = 1001;
    private static final int TYPE_MODIFY_PASS = 1002;
    private static final int TYPE_FORGET_PASS = 1003;
    private RecyclerView rvMoneyView;
    private TextView tvMoney;
    private ArrayList<UserCenterModel> mLists;
    private UserCenterMoneyAdapter mAdapter;
    private Context context;
    /**
     * Null until a getData response parses; initData and clickItem treat null as "not loaded yet".
     */
    private MyMoneyModel moneyModel;

    @Override
    public int getPageTitleId() {
        return R.string.center_item_money;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ilong_user_center_mymoney, container, false);
        context = mActivity;
        initView(view);
        // initData runs before any data arrives, so the list starts with the single password row,
        // labelled as "modify" because moneyModel is still null.
        initData();
        getData();
        initClick();
        return view;
    }

    @SuppressLint("ValidFragment")
    public CenterMyMoneyFragment() {
    }

    private void initView(View view) {
        rvMoneyView = view.findViewById(R.id.center_mymoney_recycleview);
        tvMoney = view.findViewById(R.id.center_money_tv);
        FullyLinearLayoutManager fullyLinearLayoutManager = new FullyLinearLayoutManager(context);
        rvMoneyView.setLayoutManager(fullyLinearLayoutManager);
        mAdapter = new UserCenterMoneyAdapter();
        // Adds a 1dp gap above every row except the first; a view with no adapter position (-1)
        // also gets no gap.
        rvMoneyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position > 0) {
                    outRect.top = DeviceUtil.dip2px(view.getContext(), 1.0F);
                }

            }
        });
        rvMoneyView.setAdapter(mAdapter);
    }

    private void initData() {
        if (moneyModel != null && moneyModel.getMoney() != null) {
            // The amount arrives as a string in cents and is divided as a double, so "1999" shows
            // as 19.99. A non-numeric value throws here. That is caught only when this runs from
            // the getData response.
            tvMoney.setText(BaseUtil.ForceSetDoubleRoundTwo(Integer.parseInt(moneyModel.getMoney()) / 100.0));
        }
        if (mLists == null) {
            mLists = new ArrayList<>();
        }
        // Cleared because initData runs again after every fetch; without this each reload would
        // append duplicate rows.
        mLists.clear();
        // 当没有支付密码,或者有支付密码的情况下, 出现修改支付密码的选项
        UserCenterModel model = new UserCenterModel();
        model.setId(TYPE_MODIFY_PASS);
        // A flag of 0 picks the "set password" label; a flag of 1, any other value or a null model
        // picks the "modify" label.
        model.setName(getString(moneyModel != null && moneyModel.getPayPassword() == 0 ? R.string.center_money_item_setting_pass : R.string.center_money_item_modify_pass));
        model.setType(3004);
        mLists.add(model);
        // 有支付密码的情况下. 且绑定手机号. 出现忘记支付密码选项
        if (moneyModel != null && moneyModel.getPayPassword() == 1 && IlongSDK.getInstance().hasPhone()) {
            UserCenterModel model1 = new UserCenterModel();
            model1.setId(TYPE_FORGET_PASS);
            model1.setName(getString(R.string.center_money_item_forget_pass));
            model1.setType(3004);
            mLists.add(model1);
        }
        // The same list instance is handed over on every rebuild.
        mAdapter.setNewData(mLists);
    }

    private void initClick() {
        mAdapter.setOnItemClickListener(new LYBaseHolder.OnItemClickListener<UserCenterModel>() {
            @Override
            public void onItemClick(LYBaseHolder holder, int position, UserCenterModel model) {
                clickItem(model);
            }
        });
    }

    private void clickItem(UserCenterModel model) {
        // TYPE_PAY and any unknown id return at once. The two password ids return after acting
        // when a model is loaded; with no model they break out and fall to the retry below.
        switch (model.getId()) {
            case TYPE_PAY:
            default:
                return;
            case TYPE_MODIFY_PASS:
                if (moneyModel != null) {
                    // The current flag is passed to the modify page. Its callback runs getData,
                    // which reloads the model so initData can relabel the rows from the new flag.
                    jumpNextFragment(new CenterMoneyModifyPayPassFragment(moneyModel.getPayPassword(), new CenterMoneyModifyPayPassFragment.OnSetPayPassListener() {
                        @Override
                        public void OnSetPayPass() {
                            getData();
                        }
                    }), CenterMoneyModifyPayPassFragment.class.getName());
                    return;
                }
                break;
            case TYPE_FORGET_PASS:
                if (moneyModel != null) {
                    // With a flag of 0 a toast is shown instead of opening the reset page, even
                    // though initData adds this row only when the flag is 1.
                    if (moneyModel.getPayPassword() == 0) {
                        ToastUtils.showShort(getString(R.string.pay_pwd_required)); // 尚未设置支付密码
                        return;
                    }
                    jumpNextFragment(new CenterMoneyForgotPayPassFragment(), CenterMoneyForgotPayPassFragment.class.getName());
                    return;
                }
                break;
        }
        // Reached only when moneyModel is null, i.e. no load has succeeded yet: it asks for the
        // data again and shows the authorization-failed toast.
        getData();
        SdkTextProvider.showOauthFailedToast();
    }

    private void getData() {
        //启动加载框
        LoadingDialogHelper.startProgressDialog(mActivity);
        LySdkUserApi.getMyMoneyHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                // On a network failure only the dialog is closed; the old amount and rows stay as
                // they were.
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    String returnData = NetworkUtils.getReturnData(mActivity, response);
                    // moneyModel is assigned before initData runs, so it keeps the new value even
                    // if initData then throws.
                    moneyModel = JSON.parseObject(returnData, MyMoneyModel.class);
                    initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the dialog closes both on success and after a
                // caught exception.
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

}
