/*
 * Binds payment-mode entries into the ly_pay_type_item layout. Each row's divider flag follows
 * position parity, and an entry with mode index -1 gets the opposite flags from a real entry for
 * icon, name and check mark. Real entries get their icon, name and a checked or unchecked box
 * resolved from the current theme.
 */
package com.beltevik.sdk.adapter;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.modle.PayModeInfo;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.usercenter.adapter.LYBaseAdapter;
import com.beltevik.sdk.usercenter.adapter.LYBaseHolder;

public class PayModeAdapter extends LYBaseAdapter<PayModeInfo> {

    public PayModeAdapter() {
        super(R.layout.ly_pay_type_item);
    }

    @Override
    public void bind(LYBaseHolder baseHolder, PayModeInfo data, int position) {
        // The flag is true for odd positions and false for even ones, so rows 1, 3, 5 differ from
        // rows 0, 2, 4.
        baseHolder.setGone(R.id.ly_pay_type_divider, position % 2 != 0);
        // Index -1 marks an entry without a payment mode; its three views get false, where real
        // entries get true and are filled.
        if (data.getPayModeIndex() == -1) {
            baseHolder.setGone(R.id.ly_pay_type_icon_iv, false)
                    .setGone(R.id.ly_pay_type_name_tv, false)
                    .setGone(R.id.ly_pay_type_selected_iv, false);
        } else {
            baseHolder.setGone(R.id.ly_pay_type_icon_iv, true)
                    .setImageResource(R.id.ly_pay_type_icon_iv, data.getPayModeIcon())
                    .setGone(R.id.ly_pay_type_name_tv, true)
                    .setText(R.id.ly_pay_type_name_tv, data.getPayModeName())
                    .setGone(R.id.ly_pay_type_selected_iv, true)
                    .setImageResource(R.id.ly_pay_type_selected_iv,
                            ThemeUtils.resolveThemeResourceId(IlongSDK.getActivity(),
                                    data.isSelect() ? R.attr.ly_sdk_box_check : R.attr.ly_sdk_box_uncheck));
        }
    }
}
