/*
 * Renders order history rows with the order id, product name, amount in yuan to two decimals,
 * creation time, and a paid or in-payment status label.
 */
package com.beltevik.sdk.usercenter.adapter;

import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.usercenter.model.CenterOrderModel;
import com.beltevik.util.BaseUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UserCenterOrderAdapter extends LYBaseAdapter<CenterOrderModel> {

    public UserCenterOrderAdapter() {
        super(R.layout.ilong_center_order_item);
    }

    /**
     * Takes seconds since the epoch and multiplies by 1000 to get milliseconds. With no format
     * argument it uses the year/month/day/ hour:minute pattern; otherwise it uses only the first
     * pattern given.
     */
    private String timeStampToDate(long time, String... format) {
        SimpleDateFormat dateFormat;
        if(format.length < 1)
            dateFormat = new SimpleDateFormat("yyyy/MM/dd/ HH:mm" , Locale.getDefault());
        else
            dateFormat = new SimpleDateFormat(format[0] , Locale.getDefault());
        return dateFormat.format(time * 1000);
    }

    @Override
    public void bind(LYBaseHolder helper, CenterOrderModel item, int position) {
        // The amount is stored in hundredths and divided by 100.0 in floating point, so 1999
        // becomes 19.99 before rounding to two places.
        helper.setText(R.id.center_item_order_name, String.valueOf(item.getId()))
                .setText(R.id.center_item_order_game_tool, item.getProductName())
                .setText(R.id.center_item_order_money, String.format("¥%s", BaseUtil.ForceSetDoubleRoundTwo(item.getAmount() / 100.0)))
                .setText(R.id.center_item_order_time, timeStampToDate(item.getCreateTime()));

        TextView statusTv = helper.getView(R.id.center_item_order_status);

        // Status values 200 and 2 both count as paid; any other value shows the in-payment text.
        if(item.getStatus() == 200 || item.getStatus() == 2)
            statusTv.setText(R.string.payment_success);
        else{
            statusTv.setText(R.string.order_in_payment);
        }
    }
}
