/*
 * Binds user-center entries as name and info text pairs in one fixed row layout.
 */
package com.beltevik.sdk.usercenter.adapter;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.usercenter.model.UserCenterModel;

public class UserCenterInfoAdapter extends LYBaseAdapter<UserCenterModel> {

    public UserCenterInfoAdapter(){
        super(R.layout.ly_user_center_info_item);
    }

    @Override
    public void bind(LYBaseHolder helper, UserCenterModel item, int position) {
        // Both values go straight to setText, and TextView shows a null value as empty text.
        helper.setText(R.id.ly_user_info_item_name_tv , item.getName())
                .setText(R.id.ly_user_info_item_info_tv , item.getInfo());
    }
}
