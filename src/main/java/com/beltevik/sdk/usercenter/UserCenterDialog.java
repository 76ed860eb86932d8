/*
 * Non-cancelable dialog that hosts user-center pages in its child FragmentManager. showUserCenter
 * opens it. The "bind_email" flag starts it on CenterSafeMailFragment with the back icon hidden;
 * otherwise it starts on UserCenterFragment. The back button and the hardware back key each pop
 * one child page, or dismiss the dialog when no page is stacked. Pages reach setHomeTitle and
 * setBackIconVisiable through IlongSDK.getInstance().userCenterDialog, which dismiss clears.
 * dismiss also reports false to a pending email-binding callback.
 */
package com.beltevik.sdk.usercenter;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.i.ILongCallBack;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.fragment.safeSetting.CenterSafeMailFragment;
import com.beltevik.util.LanguageUtil;

/**
 * Function 个人中心主界面
 */
public class UserCenterDialog extends DialogFragment {
    //界面标题
    private TextView tvTitle;
    //返回按钮
    private ImageView ivback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Constant.ALLOWS_LANGUAGE) {
            //处理语言切换
            LanguageUtil.applyLanguage(getActivity(), IlongSDK.getInstance().targetLanguage);
        }
        // 0 is DialogFragment.STYLE_NORMAL.
        setStyle(0, R.style.dialogStyle);
        //不可取消
        setCancelable(false);
    }

    //初始化
    private void init(View view) {
        tvTitle = view.findViewById(R.id.tv_center_home_title);

        ivback = view.findViewById(R.id.iv_center_home_back);
        ImageView ivClose = view.findViewById(R.id.user_center_iv_close);

        //点击返回按钮
        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退到上个界面
                if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                    dismiss();
                } else {
                    getChildFragmentManager().popBackStackImmediate(null, 0);
                }
            }
        });

        //点击关闭按钮
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出界面
                dismiss();
            }
        });
    }

    /**
     * Each call creates a new instance and shows it with tag "normal" on the fragment manager of
     * IlongSDK.getActivity().
     */
    public static UserCenterDialog showUserCenter() {
        UserCenterDialog dialog = new UserCenterDialog();
        dialog.show(IlongSDK.getActivity().getFragmentManager(), "normal");
        return dialog;
    }

    public static UserCenterDialog showUserCenter(String flag) {
        UserCenterDialog dialog = new UserCenterDialog();
        Bundle bundle = new Bundle();
        // The flag is read in onViewCreated; only "bind_email" changes the starting page.
        bundle.putString("type", flag);
        dialog.setArguments(bundle);
        dialog.show(IlongSDK.getActivity().getFragmentManager(), "normal");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ilong_sdk_user_center_main, container, false);
        init(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //按下手机返回键，点击返回按钮
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on the first UP event handles each press once. Returning true
                // consumes the event so the dialog does not handle back itself.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                        dismiss();
                    } else {
                        getChildFragmentManager().popBackStackImmediate(null, 0);
                    }
                    return true;
                }
                //没有消费事件，则将事件向下分发
                return false;
            }
        });

        BaseFragment baseFragment;
        String type = "";
        if (getArguments() != null) {
            // The "" default keeps the equals call below from meeting null.
            type = getArguments().getString("type", "");
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (type.equals("bind_email")) {
            ivback.setVisibility(View.GONE);
            baseFragment = new CenterSafeMailFragment();
            //DialogFragment结束生命周期，来实现对话框消失。
            ((CenterSafeMailFragment) baseFragment).setCallBack(new ILongCallBack() {
                @Override
                public void onCall() {
                    dismiss();
                }
            });
            // The child manager is handed over so that pages opened from this one stay inside the
            // dialog.
            baseFragment.setFm(getChildFragmentManager());
            //第一次进入界面不是手动进入
            baseFragment.sendData(false);
            // replace without addToBackStack makes this the root page, which back cannot pop.
            ft.replace(R.id.user_center_view, baseFragment, CenterSafeMailFragment.class.getName());
        } else {
            baseFragment = new UserCenterFragment();
            baseFragment.setFm(getChildFragmentManager());
            ft.replace(R.id.user_center_view, baseFragment, UserCenterFragment.class.getName());
        }
        ft.commit();
    }

    @Override
    public void dismiss() {
        // After the reference is cleared, later title and back-icon calls from pages do nothing. A
        // pending email callback receives false once and is then dropped.
        super.dismiss();
        IlongSDK.getInstance().userCenterDialog = null;
        if (IlongSDK.getInstance().bindEmailCallBack != null) {
            IlongSDK.getInstance().bindEmailCallBack.update(false);
            IlongSDK.getInstance().bindEmailCallBack = null;
        }
    }

    public void setBackIconVisiable(boolean isVisible) {
        // While an email-binding callback is pending, visibility requests are ignored and the icon
        // keeps its current state.
        if (ivback == null || IlongSDK.getInstance().bindEmailCallBack != null) {
            return;
        }
        if (isVisible) {
            ivback.setVisibility(View.VISIBLE);
        } else {
            ivback.setVisibility(View.GONE);
        }
    }

    public void setHomeTitle(int titleId) {
        // Before onCreateView the views are null, and the call is ignored.
        if (tvTitle == null) {
            return;
        }
        tvTitle.setText(titleId);
    }

}
