/*
 * Lists the account's devices in one fixed layout: name, system version, a tag marking the device
 * this app runs on, and the last location with the last active time.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.usercenter.model.UserDeviceModel;
import com.beltevik.util.DeviceIdUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserCenterDeviceAdapter extends LYBaseAdapter<UserDeviceModel> {

    public UserCenterDeviceAdapter() {
        super(R.layout.ilong_user_device_manager_item);
    }

    private String formatTime(long time) {
        // A new formatter is built on each call, so no instance is shared between binds; the
        // pattern puts two spaces between date and time.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdr = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss", Locale.getDefault());
        // The long is boxed to a Long, which DateFormat.format accepts as a Number of epoch
        // milliseconds.
        return sdr.format(time);
    }

    /**
     * The location plus two spaces is inserted only when present, so an empty location leaves the
     * time alone in the tip string.
     */
    @Override
    public void bind(LYBaseHolder helper, UserDeviceModel item, int position) {
        // The tag shows only for the current device's id. The seconds are a long, so multiplying
        // by 1000 cannot overflow as an int would: 1,700,000,000 × 1000 exceeds int range.
        helper.setText(R.id.tv_user_device_name, item.getDeviceName())
                .setText(R.id.tv_user_device_version, item.getSysVersion())
                .setGone(R.id.tv_user_device_tag, DeviceIdUtil.getDeviceId(IlongSDK.getActivity()).equals(item.getDeviceId()))
                .setText(R.id.tv_user_device_info, String.format(helper.itemView.getContext().getString(R.string.ilong_device_time_tip),
                        TextUtils.isEmpty(item.getLastLocation()) ? "" : item.getLastLocation() + "  ", formatTime(item.getLastActiveTime() * 1000)));
    }
}
