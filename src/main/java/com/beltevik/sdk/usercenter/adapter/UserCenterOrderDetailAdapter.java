/*
 * Binds order-detail entries as name and info text pairs in one fixed row layout.
 */
package com.beltevik.sdk.usercenter.adapter;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.usercenter.model.UserCenterModel;

public class UserCenterOrderDetailAdapter extends LYBaseAdapter<UserCenterModel> {

    public UserCenterOrderDetailAdapter() {
        super(R.layout.ilong_center_order_detail_item);
    }

    @Override
    public void bind(LYBaseHolder helper, UserCenterModel item, int position) {
        helper.setText(R.id.center_item_name , item.getName())
                .setText(R.id.center_item_info , item.getInfo());
    }
}
