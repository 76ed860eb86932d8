/*
 * Shows a tip about upgrading a guest account, with body text from SdkTextProvider. The close
 * button only dismisses the dialog. The upgrade button dismisses it and opens the account-upgrade
 * dialog with showUpdateAccount(false). The login-account row dismisses it and logs out through
 * IlongSDK. showOverseaGuestTip creates the dialog and shows it on the SDK activity's fragment
 * manager.
 */
package com.beltevik.sdk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.BaseDialogFragment;
import com.beltevik.sdk.ac.DialogUpdateAccount;
import com.beltevik.sdk.support.SdkTextProvider;

public class OverseaGuestTipDialog extends BaseDialogFragment {

    private void initView(View view) {
        view.findViewById(R.id.iv_oversea_guest_upgrade_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_oversea_guest_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so the tip is closed before the upgrade dialog appears.
                dismiss();
                DialogUpdateAccount.showUpdateAccount(false);
            }
        });
        ((TextView) view.findViewById(R.id.tv_oversea_guest_upgrade_content)).setText(SdkTextProvider.getGuestUpgradeText());
        view.findViewById(R.id.ll_guest_upgrade_login_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row logs the user out rather than opening a login screen directly.
                dismiss();
                IlongSDK.getInstance().logout();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk_layout_oversea_upgrade_tip_dialog, container, false);
        // Listeners and the body text are attached as soon as the layout is inflated, before the
        // view is returned.
        initView(view);
        return view;
    }

    public static void showOverseaGuestTip() {
        OverseaGuestTipDialog overseaGuestTipDialog = new OverseaGuestTipDialog();
        overseaGuestTipDialog.show(IlongSDK.getActivity().getFragmentManager(), "oversea_guest_tip");
    }
}
