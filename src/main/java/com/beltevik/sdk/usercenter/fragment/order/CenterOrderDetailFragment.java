/*
 * Shows one order's details: the header texts and six label/value rows. The order id arrives
 * through sendData and is kept in mId. onCreateView then calls initData, which requests that id's
 * detail. On a response code of 200, setData fills the amount, product and status views and gives
 * the rows to the adapter.
 */
package com.beltevik.sdk.usercenter.fragment.order;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.UserCenterOrderDetailAdapter;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.model.OrderDetailModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.sdk.usercenter.widget.FullyLinearLayoutManager;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 描述: 订单详情
 */
public class CenterOrderDetailFragment extends BaseFragment {
    private UserCenterOrderDetailAdapter mAdapter;
    private Context context;
    private TextView tvSpendNumb;
    private TextView tvProductName;
    private TextView tvStatus;
    /**
     * Stays 0 when no Integer was delivered, in which case initData requests order "0".
     */
    private int mId;

    @Override
    public int getPageTitleId() {
        return R.string.center_item_order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ilong_user_center_order_detail, container, false);
        context = mActivity;
        initView(view);
        // initData reads mId here, so sendData must run before onCreateView for the right order to
        // load.
        initData();

        return view;
    }

    private void initView(View view) {
        tvSpendNumb = view.findViewById(R.id.tv_spendNumb);
        tvProductName = view.findViewById(R.id.tv_productName);
        tvStatus = view.findViewById(R.id.tv_orderStatus);
        RecyclerView recyclerView = view.findViewById(R.id.rv_center_home);
        FullyLinearLayoutManager fullyLinearLayoutManager = new FullyLinearLayoutManager(context);
        recyclerView.setLayoutManager(fullyLinearLayoutManager);
        mAdapter = new UserCenterOrderDetailAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    @Override
    public void sendData(Object data) {
        super.sendData(data);
        if (data instanceof Integer) {
            mId = (Integer) data;
        }
    }

    private void initData() {
        //启动加载框
        LoadingDialogHelper.startProgressDialog(mActivity);
        // The int id is sent as its decimal string, e.g. 42 becomes "42".
        LySdkUserApi.getOrderDetail(mId + "", new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                SdkTextProvider.showInternetFailedToast();
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    OrderDetailModel model = JSON.parseObject(response, OrderDetailModel.class);
                    // Any other code leaves the views empty; only the dialog is closed below.
                    if (model.getCode() == 200) {
                        setData(model);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    private void setData(OrderDetailModel model) {
        OrderDetailModel.DataBean data = model.getData();
        // The amount is divided by 100 before formatting. For example, 1999 becomes 19.99 and is
        // shown after the "¥" sign. A null data object throws here, and initData only prints the
        // exception.
        tvSpendNumb.setText(String.format("¥%s", BaseUtil.ForceSetDoubleRoundTwo(data.getAmount() / 100D)));
        tvProductName.setText(data.getProductName());

        // Status 200 or 2 counts as paid; any other value gets the alternative status text.
        tvStatus.setText(getString(data.getStatus() == 200 || data.getStatus() == 2 ? R.string.payment_success : R.string.frag_order_detail_2));
        ArrayList<UserCenterModel> list = new ArrayList<>();

        UserCenterModel model1 = new UserCenterModel();
        model1.setInfo(data.getGameName());
        model1.setName(getString(R.string.center_order_detail_game_name));
        list.add(model1);

        UserCenterModel model2 = new UserCenterModel();
        // The numeric create time is turned into a string before being passed to
        // BaseUtil.timesOne.
        model2.setInfo(BaseUtil.timesOne(data.getCreateTime() + ""));
        model2.setName(getString(R.string.center_order_detail_create_time));
        list.add(model2);

        UserCenterModel model3 = new UserCenterModel();
        // A finish time is shown only for the paid statuses (200 or 2); otherwise a fixed
        // placeholder string fills the row.
        model3.setInfo(data.getStatus() == 200 || data.getStatus() == 2 ? BaseUtil.timesOne(data.getFinishTime() + "") : getString(R.string.frag_order_detail_3));
        model3.setName(getString(R.string.center_order_detail_finish_time));
        list.add(model3);

        UserCenterModel model4 = new UserCenterModel();
        // A null or empty pay method is stored as "", so the row still appears with a blank value.
        if (!TextUtils.isEmpty(data.getPayMethod())) {
            model4.setInfo(data.getPayMethod());
        } else {
            model4.setInfo("");
        }
        model4.setName(getString(R.string.center_order_detail_pay_style));
        list.add(model4);

        UserCenterModel model5 = new UserCenterModel();
        model5.setInfo(data.getOutTradeNo());
        model5.setName(getString(R.string.center_order_detail_order_number));
        list.add(model5);

        UserCenterModel model6 = new UserCenterModel();
        model6.setInfo(data.getOrderType());
        model6.setName(getString(R.string.center_order_detail_order_from));
        list.add(model6);

        // Rows appear in the order added: game name, create time, finish time, pay method, order
        // number, order source.
        mAdapter.setNewData(list);
    }
}
