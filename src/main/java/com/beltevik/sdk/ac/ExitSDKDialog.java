package com.beltevik.sdk.ac;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;

/**
 * Exit confirmation dialog whose close, exit and continue buttons share one click handler. Only
 * the exit button logs the user out internally and invokes the SDK's exit callback; every button
 * then dismisses the dialog.
 */
public class ExitSDKDialog extends BaseDialogFragment implements View.OnClickListener {
    private void initView(View view) {
        view.findViewById(R.id.iv_exit_close).setOnClickListener(this);
        view.findViewById(R.id.ilong_exit_sdk_out_btn).setOnClickListener(this);
        view.findViewById(R.id.ilong_exit_sdk_continue_btn).setOnClickListener(this);
    }

    public static void showExit() {
        ExitSDKDialog dialog = new ExitSDKDialog();
        dialog.show(IlongSDK.getActivity().getFragmentManager(), "normal");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ilong_exit_sdk_out_btn) {
            // Logout runs before the exit callback, so the host sees the user already logged out
            // when onExit fires.
            IlongSDK.getInstance().logoutInner();
            IlongSDK.getInstance().callbackExit.onExit();
        }
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ilong_activity_exit_sdk, container, false);
        initView(view);
        return view;
    }
}
