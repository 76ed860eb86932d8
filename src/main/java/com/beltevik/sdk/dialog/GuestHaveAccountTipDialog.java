/*
 * Shows a tip dialog fragment over the SDK's current activity whose login button closes it and
 * logs the user out, while the close icon only dismisses it. showGuestHaveAccount builds and shows
 * it. onCreateView then inflates the layout and has initView bind the views and fill the ID line
 * from the SDK's static user info. Only after that does initClick attach listeners to the views
 * that initView stored in fields.
 */
package com.beltevik.sdk.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.BaseDialogFragment;
import com.beltevik.sdk.modle.UserInfo;
import com.beltevik.sdk.tools.http.Constant;

public class GuestHaveAccountTipDialog extends BaseDialogFragment {

    private TextView           lyGuestHaveAccountTip_loginTv;
    private ImageView          lyGuestHaveAccountTip_closeIv;

    /**
     * Relies on both fields having been set by initView; if it ran first, the listener calls would
     * be made on null fields.
     */
    private void initClick() {
        lyGuestHaveAccountTip_closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuestHaveAccountTipDialog.this.dismiss();
            }
        });

        lyGuestHaveAccountTip_loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuestHaveAccountTipDialog.this.dismiss();
                IlongSDK.getInstance().logout();
            }
        });
    }

    private void initView(View view) {
        lyGuestHaveAccountTip_closeIv = view.findViewById(R.id.lyGuestHaveAccountTip_closeIv);
        TextView lyGuestHaveAccountTip_idTitleTv = view.findViewById(R.id.lyGuestHaveAccountTip_idTitleTv);
        TextView lyGuestHaveAccountTip_idTv = view.findViewById(R.id.lyGuestHaveAccountTip_idTv);
        lyGuestHaveAccountTip_loginTv = view.findViewById(R.id.lyGuestHaveAccountTip_loginTv);
        // In overseas mode the ID title and value are hidden with INVISIBLE rather than GONE, so
        // they still take up their space in the layout.
        if (Constant.Is_Overseas) {
            lyGuestHaveAccountTip_idTitleTv.setVisibility(View.INVISIBLE);
            lyGuestHaveAccountTip_idTv.setVisibility(View.INVISIBLE);
        } else {
            UserInfo mUserInfo = IlongSDK.mUserInfo;
            // With no user info yet, the ID view keeps whatever text the layout gives it.
            if (mUserInfo != null) {
                lyGuestHaveAccountTip_idTv.setText(mUserInfo.getId());
            }
        }
    }

    public static void showGuestHaveAccount(){
        // Needs the SDK to hold an activity; with a null one, the getFragmentManager call would
        // throw.
        Activity activity =  IlongSDK.getActivity();
        GuestHaveAccountTipDialog tipDialog = new GuestHaveAccountTipDialog();
        tipDialog.show(activity.getFragmentManager(), "normal");
    }

    public void onBack(){
        super.onBack();
        dismiss();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ly_layout_guest_have_account_tip, container,
                false);
        initView(view);
        initClick();
        return view;
    }

}
