/*
 * Shows security-setting entries as name and info pairs and lets callers change one entry's info
 * by id.
 */
package com.beltevik.sdk.usercenter.adapter;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.usercenter.model.UserCenterModel;

public class UserCenterSafeSettingAdapter extends LYBaseAdapter<UserCenterModel> {

    public UserCenterSafeSettingAdapter() {
        super(R.layout.ilong_center_safe_setting_item);
    }

    @Override
    public void bind(LYBaseHolder helper, UserCenterModel item, int position) {
        helper.setText(R.id.center_item_name, item.getName())
                .setText(R.id.center_item_info, item.getInfo());
    }

    /**
     * Edits only the first model with the given id, refreshes its row by index and returns; if no
     * id matches, nothing changes and no notification is sent.
     */
    public void updateInfo(String data, int id) {
        for (UserCenterModel item : getData()) {
            if (item.getId() == id) {
                item.setInfo(data);
                notifyItemChanged(getData().indexOf(item));
                return;
            }
        }
    }
}
