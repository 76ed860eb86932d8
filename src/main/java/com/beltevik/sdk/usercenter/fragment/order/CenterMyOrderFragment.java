/*
 * Lists the user's orders and opens an order's detail page when its row is tapped. onCreateView
 * sets up the recycler, then initData shows a loading dialog and requests the orders. The response
 * replaces the adapter's data and shows the failure layout whenever the list comes back empty.
 * Tapping a row hands that order's id to CenterOrderDetailFragment.
 */
package com.beltevik.sdk.usercenter.fragment.order;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.LYBaseHolder;
import com.beltevik.sdk.usercenter.adapter.UserCenterOrderAdapter;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.model.CenterOrderModel;
import com.beltevik.sdk.usercenter.model.OrderListModel;
import com.beltevik.sdk.usercenter.widget.FullyLinearLayoutManager;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 描述: 我的订单    </br>
 */
public class CenterMyOrderFragment extends BaseFragment {
    private ArrayList<CenterOrderModel> mLists;
    private UserCenterOrderAdapter mAdapter;
    private Context context;
    private LinearLayout mLoadfailure;

    @Override
    public int getPageTitleId() {
        return R.string.center_item_order;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ilong_user_center_myorder, container, false);
        context = mActivity;
        initView(view);
        initData();
        initClick();


        return view;
    }

    private void initView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_center_home);
        mLoadfailure = view.findViewById(R.id.ll_order_loadfailure);
        FullyLinearLayoutManager fullyLinearLayoutManager = new FullyLinearLayoutManager(context);
        recyclerView.setLayoutManager(fullyLinearLayoutManager);
        mAdapter = new UserCenterOrderAdapter();
        recyclerView.setAdapter(mAdapter);

    }

    private void initClick() {
        mAdapter.setOnItemClickListener(new LYBaseHolder.OnItemClickListener<CenterOrderModel>() {
            @Override
            public void onItemClick(LYBaseHolder holder, int position, CenterOrderModel model) {
                // The order id is passed along as the page's data;
                // CenterOrderDetailFragment.sendData keeps it only when it arrives as an Integer.
                jumpNextFragmentWithData(new CenterOrderDetailFragment(), CenterOrderDetailFragment.class.getName(), model.getId());
            }
        });
    }

    private void initData() {
        //启动加载框
        LoadingDialogHelper.startProgressDialog(mActivity);
        // A new list is made on each call; the callback fills it and gives it to the adapter.
        mLists = new ArrayList<>();
        LySdkUserApi.getOrder(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                // On failure a toast is shown, but the failure layout's visibility is left
                // unchanged.
                SdkTextProvider.showInternetFailedToast();
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The whole response body is parsed as the list model; a null result throws
                    // inside the try and is only printed.
                    OrderListModel orderListModel = JSON.parseObject(response, OrderListModel.class);
                    mLists.clear();
                    if (orderListModel.getData() != null && orderListModel.getData().size() > 0) {
                        mLists.addAll(orderListModel.getData());
                    }
                    mAdapter.setNewData(mLists);
                    // The empty state follows the row count. For example, a response with no
                    // orders makes the failure layout visible, and three orders hide it.
                    if (mLists.size() > 0) {
                        mLoadfailure.setVisibility(View.GONE);
                    } else {
                        mLoadfailure.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the dialog closes whether parsing succeeded or threw.
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }
}
