/*
 * Shows each user-center entry's name in one fixed row layout; no other model field is displayed.
 */
package com.beltevik.sdk.usercenter.adapter;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.usercenter.model.UserCenterModel;

public class UserCenterMoneyAdapter extends LYBaseAdapter<UserCenterModel> {

    public UserCenterMoneyAdapter() {
        super(R.layout.ilong_money_item);
    }

    @Override
    public void bind(LYBaseHolder helper, UserCenterModel item, int position) {
        helper.setText(R.id.tv_money_item_name, item.getName());
    }
}
