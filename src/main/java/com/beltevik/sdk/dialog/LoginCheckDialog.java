/*
 * Shows a login-choice dialog built around the first saved login record, with one-key phone,
 * guest, account and register options, and routes each choice to IlongSDK or to login methods it
 * inherits. onCreateView loads the saved records through LoginDataUtils and selects the first one.
 * It then binds the views, sets which buttons and icons are visible from that selection and the
 * SDK config, and wires the click listeners. The selected record userPhoneInfo and the list
 * list_data are shared by the main button, the dropdown record adapter and the login success and
 * failure callbacks, which save or delete stored records. initView can run again after records are
 * removed, to rebuild the layout for the new selection.
 */
package com.beltevik.sdk.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.RegisterDialogFragment;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.version.OneKeyLoginManager;
import com.beltevik.sdk.support.ShadowDrawable;
import com.beltevik.sdk.support.ThemeUtils;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.modle.PackInfoModel;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.adapter.LYBaseAdapter;
import com.beltevik.sdk.usercenter.adapter.LYBaseHolder;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.util.BaseUtil;

import java.util.List;

public class LoginCheckDialog extends BaseLoginDialog {

    private TextView tv_login_check_type_1;
    private TextView tv_login_check_type_2;

    private ImageView iv_login_check_logo;
    private ImageView iv_login_check_phone;
    private ImageView iv_login_check_guest;
    private ImageView iv_login_check_account;
    private ImageView iv_login_check_close;
    private TextView tv_login_type_title;

    private TextView tv_login_check_register;

    private RelativeLayout rly_record_check_parent;
    private ImageView iv_record_check_type;
    private ImageView iv_record_show;
    private RecyclerView rv_record;
    private TextView tv_record_account;


    /**
     * Saved login records from LoginDataUtils, or null when nothing is stored; the same list
     * object is passed to the record adapter and is changed by deletions.
     */
    private List<UserPhoneInfo> list_data;
    /**
     * The record the main login button acts on; null selects the no-record layout in initView,
     * updateButtonState and updateAccountIconState.
     */
    private UserPhoneInfo userPhoneInfo;
    private LoginRecordAdapter recordAdapter;


    /**
     * Shows a new instance on the SDK activity's fragment manager under the tag login_check and
     * returns it so the caller can hold it; dismiss later clears IlongSDK's loginCheckDialog
     * field.
     */
    public static LoginCheckDialog showLoginCheck() {
        LoginCheckDialog loginCheckDialog = new LoginCheckDialog();
        loginCheckDialog.show(IlongSDK.getActivity().getFragmentManager(), "login_check");
        return loginCheckDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login_check, container, false);
        // Records must be loaded before initView runs, because initView reads userPhoneInfo to
        // choose between the record layout and the first-login layout.
        list_data = LoginDataUtils.getLoginData(getActivity());
        if (list_data != null && list_data.size() > 0) {
            userPhoneInfo = list_data.get(0);
        }
        // findID has to come first, since initView and mClick both dereference the view fields it
        // fills.
        findID(view);
        initView();
        mClick();
        return view;
    }

    private void findID(View view) {
        iv_login_check_close = view.findViewById(R.id.iv_login_check_close);
        iv_login_check_logo = view.findViewById(R.id.iv_login_check_logo);
        tv_login_check_type_1 = view.findViewById(R.id.tv_login_check_type_1);
        tv_login_check_type_2 = view.findViewById(R.id.tv_login_check_type_2);
        iv_login_check_phone = view.findViewById(R.id.iv_login_check_phone);
        iv_login_check_guest = view.findViewById(R.id.iv_login_check_guest);
        iv_login_check_account = view.findViewById(R.id.iv_login_check_account);
        tv_login_check_register = view.findViewById(R.id.tv_login_check_register);
        rly_record_check_parent = view.findViewById(R.id.rly_record_check_parent);
        iv_record_show = view.findViewById(R.id.iv_record_show);
        rv_record = view.findViewById(R.id.rv_login_check_record);
        tv_record_account = view.findViewById(R.id.tv_record_account);
        iv_record_check_type = view.findViewById(R.id.iv_record_check_type);
        tv_login_type_title = view.findViewById(R.id.tv_login_type_title);

    }

    /**
     * Recomputes every visibility, text and icon from userPhoneInfo and the SDK config; it is also
     * called again after a failed SMS login or a deletion changes the selection.
     */
    private void initView() {
        iv_login_check_logo.setImageResource(ThemeUtils.resolveThemeResourceId(getActivity(), BaseUtil.isZh() ? R.attr.ly_sdk_logo : R.attr.ly_sdk_logo_en));

        // Collapses the dropdown list; with false, updateRecordState only hides the list.
        updateRecordState(false);
        boolean isShowPhone = false;
        if (userPhoneInfo != null) {
            //需要展示登录记录
            rly_record_check_parent.setVisibility(View.VISIBLE);
            setRecordData();
        } else {
            rly_record_check_parent.setVisibility(View.GONE);
            // The one-key option is offered only with no saved record, when not overseas, when the
            // pack info has a non-empty pnvs key and when OneKeyLoginManager reports it can be
            // used; with a saved record isShowPhone stays false.
            if (!Constant.Is_Overseas && IlongSDK.packInfoModel != null && !TextUtils.isEmpty(IlongSDK.packInfoModel.getPnvs_key()) && OneKeyLoginManager.getInstance().canUseOneKeyLogin()) {
                isShowPhone = true;
            } else {
                isShowPhone = false;
            }
        }

        // updateButtonState must run before updateAccountIconState, which reads the visibility of
        // tv_login_check_type_2 to decide on the phone icon.
        updateButtonState(isShowPhone);
        updateAccountIconState();


    }


    private void mClick() {
        iv_login_check_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IlongSDK.getInstance().loginCancel();
            }
        });

        tv_login_check_type_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userPhoneInfo == null) {
                    // With no record, a visible second button means this one is the one-key
                    // button, so it calls showLogin(1) like the phone icon; otherwise it calls
                    // showLogin(0) like the account icon.
                    IlongSDK.getInstance().showLogin(tv_login_check_type_2.getVisibility() == View.VISIBLE ? 1 : 0);
                } else {
                    // A record with neither a password nor a token cannot log in directly, so the
                    // account screen opens prefilled with its username.
                    if (TextUtils.isEmpty(userPhoneInfo.getPassword()) && TextUtils.isEmpty(userPhoneInfo.getiToken())) {
                        IlongSDK.getInstance().showLoginAccount(userPhoneInfo.getUsername());
                    } else {
                        // The progress dialog started here is stopped in loginAccountFailed. A
                        // stored password takes precedence over the token.
                        LoadingDialogHelper.startProgressDialog(v.getContext());
                        if (TextUtils.isEmpty(userPhoneInfo.getPassword())) {
                            if (userPhoneInfo.getType() == 3 && !TextUtils.isEmpty(userPhoneInfo.getPassword()) && !userPhoneInfo.isSetPassword()) {
                                //check password
                                IlongSDK.getInstance().isCheckPassword = true;
                            }
                            // Inherited token login using the record's token and user type.
                            loginToken(userPhoneInfo.getiToken(), userPhoneInfo.getUser_type());
                        } else {
                            loginAccount(userPhoneInfo.getUsername(), userPhoneInfo.getPassword(), userPhoneInfo.getUser_type(), null, false);
                        }
                    }
                }

            }
        });

        // The second button is visible only in the one-key layout and opens showLogin(0), the same
        // target as the account icon.
        tv_login_check_type_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IlongSDK.getInstance().showLogin(0);
            }
        });

        iv_login_check_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows progress, then runs the inherited getGuestAndLogin.
                LoadingDialogHelper.startProgressDialog(v.getContext());
                getGuestAndLogin();
            }
        });


        tv_login_check_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterDialogFragment.showRegister();
            }
        });

        // Toggles the dropdown of saved records; the adapter is created lazily on the first
        // expand.
        iv_record_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show
                if (rv_record.getVisibility() == View.VISIBLE) {
                    updateRecordState(false);
                } else {
                    updateRecordState(true);
                    if (rv_record.getAdapter() == null) {
                        initRecyclerView();
                    }
                }
            }
        });



        iv_login_check_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IlongSDK.getInstance().showLogin(0);
            }
        });

        iv_login_check_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IlongSDK.getInstance().showLogin(1);
            }
        });
    }

    /**
     * Installs the layout manager and adapter; the null checks turn repeat calls into no-ops.
     */
    private void initRecyclerView() {
        if (rv_record.getLayoutManager() == null) {
            rv_record.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        if (rv_record.getAdapter() == null) {
            if (recordAdapter == null) {
                recordAdapter = new LoginRecordAdapter(list_data);
            }
            recordAdapter.setOnItemClickListener(new LYBaseHolder.OnItemClickListener<UserPhoneInfo>() {
                @Override
                public void onItemClick(LYBaseHolder holder, int position, UserPhoneInfo userPhoneInfo) {
                    // Choosing a row makes it the selected record, refreshes the header row and
                    // collapses the list, so the main button then logs in with that record.
                    LoginCheckDialog.this.userPhoneInfo = userPhoneInfo;
                    setRecordData();
                    updateRecordState(false);
                }
            });
            rv_record.setAdapter(recordAdapter);
        }
    }

    /**
     * Writes the selected username into the header (empty text when null) and sets the type icon:
     * type 0 gets the phone icon and any other type the account icon.
     */
    private void setRecordData() {
        if (tv_record_account != null && userPhoneInfo != null) {
            tv_record_account.setText(userPhoneInfo.getUsername() == null ? "" : userPhoneInfo.getUsername());
            if (iv_record_check_type != null) {
                boolean isphone = userPhoneInfo.getType() == 0;
                iv_record_check_type.setImageResource(ThemeUtils.resolveThemeResourceId(getActivity(), isphone ? R.attr.ly_sdk_login_icon_phone : R.attr.ly_sdk_login_icon_account));
            }
        }

    }

    /**
     * Example: with no record and no one-key, button 1 reads guest login with a top margin of
     * ly_dp_40; with a record it reads login with ly_dp_17; in the one-key case button 1 reads
     * one-key login and button 2 reads guest login, with ly_dp_17.
     */
    private void updateButtonState(boolean isShowPhone) {
        if (!isShowPhone) {
            tv_login_check_type_1.setVisibility(View.VISIBLE);
            tv_login_check_type_1.setText(getString(userPhoneInfo == null ? R.string.guest_login_btn_text : R.string.sdk_login_text));
            tv_login_check_type_2.setVisibility(View.GONE);

            // Mutates the existing layout params in place, so the button's parent must be a
            // RelativeLayout or the cast throws.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_login_check_type_1.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(userPhoneInfo == null ? R.dimen.ly_dp_40 : R.dimen.ly_dp_17);
        } else {
            tv_login_check_type_1.setVisibility(View.VISIBLE);
            tv_login_check_type_1.setText(getString(R.string.sdk_one_key_login));
            tv_login_check_type_2.setVisibility(View.VISIBLE);
            tv_login_check_type_2.setText(getString(R.string.guest_login_btn_text));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_login_check_type_1.getLayoutParams();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.ly_dp_17);
        }
    }

    private void updateAccountIconState() {
        //guest icon state

        boolean showGuest = IlongSDK.packInfoModel != null && IlongSDK.packInfoModel.getCommon_config().getGuest_login() == 1;
        // The guest icon needs guest_login == 1 in the pack's common config, plus isGuestEnable
        // when domestic or isShowOverSeasGuest when overseas.
        if (showGuest && ((!Constant.Is_Overseas && IlongSDK.getInstance().isGuestEnable) || (Constant.Is_Overseas && IlongSDK.getInstance().isShowOverSeasGuest))) {
            iv_login_check_guest.setVisibility(View.VISIBLE);
        } else {
            iv_login_check_guest.setVisibility(View.GONE);
        }

        // The account icon appears only when a saved record exists.
        iv_login_check_account.setVisibility(userPhoneInfo == null ? View.GONE : View.VISIBLE);
        // The phone icon is hidden when the one-key button is already shown or when overseas;
        // otherwise it repeats the one-key check from initView. For example, with a saved record,
        // domestic, and one-key usable, the icon shows.
        if (tv_login_check_type_2.getVisibility() == View.VISIBLE || Constant.Is_Overseas) {
            iv_login_check_phone.setVisibility(View.GONE);
        } else {
            boolean isphonecan = IlongSDK.packInfoModel != null && !TextUtils.isEmpty(IlongSDK.packInfoModel.getPnvs_key()) && OneKeyLoginManager.getInstance().canUseOneKeyLogin();
            iv_login_check_phone.setVisibility(isphonecan ? View.VISIBLE : View.GONE);
        }
        // The title row hides only when all three icons are gone.
        tv_login_type_title.setVisibility(iv_login_check_account.getVisibility() == View.GONE && iv_login_check_phone.getVisibility() == View.GONE && iv_login_check_guest.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);


    }


    private void updateRecordState(boolean showRecord) {
        // Guards against calls before findID has bound the views.
        if (rv_record == null || iv_record_check_type == null) {
            return;
        }
        // Both the hide request and the no-selection case end with the list hidden.
        if (!showRecord || userPhoneInfo == null) {
            rv_record.setVisibility(View.GONE);
            return;
        }
        rv_record.setVisibility(View.VISIBLE);
        // The background is applied once, on the first expand. The black theme gets a shadow
        // drawable with radius ly_dp_3 and shadow size ly_dp_4, plus padding equal to the radius
        // on each side so the rows sit inside it; other themes get a shape drawable.
        if (rv_record.getBackground() == null) {
            if ((IlongSDK.getInstance()).targetTheme == R.style.ILong_Theme_Black) {
                int radius = getActivity().getResources().getDimensionPixelSize(R.dimen.ly_dp_3);
                ShadowDrawable.apply(rv_record, Color.parseColor("#333332"),
                        getActivity().getResources().getDimensionPixelSize(R.dimen.ly_dp_4),
                        Color.parseColor("#9992633E"), radius, 0, 0);
                rv_record.setPadding(radius, radius, radius, radius);
            } else
                rv_record.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_login_record_bg));
        }
        iv_record_check_type.setImageResource(ThemeUtils.resolveThemeResourceId(getActivity(), userPhoneInfo.getType() == 0 ? R.attr.ly_sdk_login_icon_phone : R.attr.ly_sdk_login_icon_account));

    }

    /**
     * Stamps the current time on the selected record and saves it under its username.
     */
    @Override
    public void loginAccountSuccess() {
        if (userPhoneInfo == null) {
            return;
        }
        userPhoneInfo.setTime(System.currentTimeMillis());
        LoginDataUtils.saveLoginData(IlongSDK.getActivity(), userPhoneInfo.getUsername(), userPhoneInfo);
    }

    @Override
    public void loginAccountFailed(int type) {
        // Stopped before any check, so every failure path clears the spinner.
        LoadingDialogHelper.stopProgressDialog();
        if (userPhoneInfo == null) {
            return;
        }
        // Only failure type 0 changes the stored records; other types just stop the spinner.
        if (type == 0) {
            // A type 0 record is deleted from storage and from the list, and the new first record
            // becomes selected; if none is left, userPhoneInfo becomes null and initView switches
            // to the no-record layout.
            if (userPhoneInfo.getType() == 0) {//sms
                LoginDataUtils.deleteLoginData(getActivity(), userPhoneInfo.getUsername());
                list_data.remove(userPhoneInfo);
                userPhoneInfo = list_data != null && list_data.size() > 0 ? list_data.get(0) : null;
                initView();
            } else {
                // For other types, the password and token are cleared in memory and storage, and
                // the account screen opens prefilled; a later click on the main button goes to
                // showLoginAccount.
                userPhoneInfo.setPassword("");
                userPhoneInfo.setiToken("");
                LoginDataUtils.clearLoginPassword(getActivity(), userPhoneInfo.getUsername());
                IlongSDK.getInstance().showLoginAccount(userPhoneInfo.getUsername());
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the SDK's reference so it no longer points at a closed dialog.
        IlongSDK.getInstance().loginCheckDialog = null;
    }

    @Override
    public void onBack() {
        super.onBack();
        // Back is treated as a cancelled login, the same as the close button.
        IlongSDK.getInstance().loginCancel();
    }

    /**
     * Binds the rows of list_data in the dropdown and handles deletion of a single record.
     */
    public class LoginRecordAdapter extends LYBaseAdapter<UserPhoneInfo> {

        public LoginRecordAdapter(List<UserPhoneInfo> list) {
            super(R.layout.ilong_record_adapter, list);
        }

        @Override
        public void bind(LYBaseHolder helper, UserPhoneInfo item, int position) {
            // Sets the username, the type icon (type 0 is phone, otherwise account) and a
            // login-time line formatted as the tip string, a space and item.getDate(), and passes
            // position == 0 to setGone for tv_record_phone_zuijin.
            helper.setText(R.id.tv_record_phone_username, item.getUsername())
                    .setGone(R.id.tv_record_phone_zuijin, position == 0)
                    .setImageResource(R.id.iv_phone_record_type, ThemeUtils.resolveThemeResourceId(LoginCheckDialog.this.getActivity(), item.getType() == 0 ? R.attr.ly_sdk_login_icon_phone : R.attr.ly_sdk_login_icon_account)).setText(R.id.tv_record_phone_lastlogintime, String.format("%s %s", LoginCheckDialog.this.getActivity().getString(R.string.ilong_login_time_tip), item.getDate()));

            // Deletion happens only after the confirmation dialog's callback fires.
            helper.getView(R.id.iv_phone_record_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LYBaseDialog lyBaseDialog = new LYBaseDialog(v.getContext());
                    lyBaseDialog.show();
                    lyBaseDialog.setConfirmText(LoginCheckDialog.this.getString(R.string.ly_sdk_record_delete_button_comfirm));
                    //confirm
                    lyBaseDialog.setCallBack(new ILongCallBack() {
                        @Override
                        public void onCall() {
                            // Uses the position captured when this row was bound, for both the
                            // stored-data key and the list removal.
                            LoginDataUtils.deleteLoginData(v.getContext(), list_data.get(position).getUsername());
                            list_data.remove(position);
                            // Removing the last record switches the dialog to the no-record
                            // layout.
                            if (list_data.size() == 0) {
                                userPhoneInfo = null;
                                initView();
                            } else {
                                // If the selected record was the one deleted, the new first record
                                // becomes selected and the header refreshes before the list
                                // redraws.
                                if (!list_data.contains(userPhoneInfo)) {
                                    userPhoneInfo = list_data.get(0);
                                    setRecordData();
                                }
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }


    }


}
