/*
 * Shows a read-only notice page in the user center: it inflates a detail layout and fills its one
 * text view with the addiction notice text, while getPageTitleId supplies the title resource for
 * the hosting page.
 */
package com.beltevik.sdk.usercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.usercenter.BaseFragment;

public class CenterNoticeFragment extends BaseFragment {
    @Override
    public int getPageTitleId() {
        return R.string.ly_sdk_button_notice_info;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ly_center_notice_detail, container, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        TextView tvNoticeMsg = view.findViewById(R.id.ly_center_notice_tv);
        // The text is set once, when the view is created, so a later change to the notice text
        // only appears after the page is opened again.
        tvNoticeMsg.setText(SdkTextProvider.getAddictionNoticeText());
    }
}
