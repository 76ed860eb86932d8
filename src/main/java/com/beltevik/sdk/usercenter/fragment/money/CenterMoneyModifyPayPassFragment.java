/*
 * Sets or changes the pay password through a series of entries in one MyPasswordView. If
 * mPayPassword is 0, the page starts at the new-password step; otherwise the first complete entry
 * is checked as the old password, and on success the page moves to the new-password step and
 * remembers the old value. The first new entry must differ from the old one and is stored, and the
 * second must match it before updatePayPassword is called. On success the page notifies the
 * set-listener, shows a toast, goes back, and then calls the destroy listener. Each constructor
 * sets exactly one of the two listeners and leaves the other null.
 */
package com.beltevik.sdk.usercenter.fragment.money;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.widget.MyPasswordView;

import java.io.IOException;

@SuppressLint("ValidFragment")
public class CenterMoneyModifyPayPassFragment extends BaseFragment {
  /**
   * The tip text is rewritten at each step, so it always tells the user which password the next
   * entry is for.
   */
  private TextView tvModifyTip;
  private MyPasswordView passwordView;
  /**
   * Empty means the first of the two new-password entries is still expected; once set, the next
   * entry is treated as the confirmation.
   */
  private String mNewPwd = "";
  /**
   * Holds the old password only after the server has accepted it; on the first-set path it stays
   * empty.
   */
  private String mMyOldPwd = "";
  //是否第一次设置交易密码
  private final int mPayPassword;
  /**
   * While false, the next complete entry is treated as the old password; it becomes true at the
   * start for mode 0 or once the old password is verified.
   */
  private boolean isfirstSetPwd;

  public interface OnSetPayPassListener {
    void OnSetPayPass();
  }

  public interface OnDestroyListenerListener {
    void OnDestroyListener();
  }

  public OnSetPayPassListener mSetPayPassListener;
  public OnDestroyListenerListener mDestroyListenerListener;

  @SuppressLint("ValidFragment")
  public CenterMoneyModifyPayPassFragment(int payPassword, OnSetPayPassListener setPayPassListener) {
    mPayPassword = payPassword;
    mSetPayPassListener = setPayPassListener;

  }

  @SuppressLint("ValidFragment")
  public CenterMoneyModifyPayPassFragment(int payPassword, OnDestroyListenerListener destroyListenerListener) {
    mPayPassword = payPassword;
    mDestroyListenerListener = destroyListenerListener;
  }

  @Override
  public int getPageTitleId() {

    if (mPayPassword == 0)
    {
      return R.string.center_money_item_setting_pass;
    }
    else
    {
      return R.string.center_money_item_modify_pass;
    }

  }

  private void initView(View view) {
    tvModifyTip = view.findViewById(R.id.tv_modify_old_tip);
    passwordView = view.findViewById(R.id.passwordView);
    passwordView.setPasswordListener(new MyPasswordView.PasswordListener() {
      @Override
      public void passwordComplete(String pwd) {
        hideInputWindow();
        // The value of isfirstSetPwd decides the branch: false sends the entry to the server as
        // the old password, true treats it as one of the two new entries.
        if (!isfirstSetPwd)
        {
          //验证旧密码是否输入正确
          verifyPayPassword(pwd);
        }
        else
        {
          //第一次设置交易密码之后或者忘记交易密码重新设置的界面
          if (TextUtils.isEmpty(mNewPwd)) {
            // Example: if the old password "111111" was verified and "111111" is entered again, a
            // toast rejects it and mNewPwd stays empty, so the same step repeats.
            if (!pwd.equals(mMyOldPwd)) {
              mNewPwd = pwd;
              tvModifyTip.setText(getString(R.string.center_money_pass_modify_confirm));
              //第一次输入之后清空界面,重新输入第二次
              passwordView.cleanPassword();
            } else {
              //note: 新旧交易密码不能一样
              ToastUtils.showShort(getString(R.string.pwd_set_different_required));
            }
          } else {
            //两次输入相同
            if (pwd.equals(mNewPwd)) {
              //设置交易密码
              LySdkUserApi.updatePayPassword(pwd, new IHttpCallback() {
                @Override
                public void onFail(IOException e) {
                  SdkTextProvider.showInternetFailedToast();

                }

                @Override
                public void onResponse(String response) {
                  if (NetworkUtils.isReturnSuc(mActivity, response)) {
                    if (mSetPayPassListener != null)
                      mSetPayPassListener.OnSetPayPass();
                    //设置成功
                    ToastUtils.showShort(mPayPassword == 0 ? getString(R.string.center_tip_set_suc) : getString(R.string.center_tip_modify_suc));
                    //NOTE 设置成功之后，直接退出回到之前的界面
                    backPage();
                    //注销CenterMoneyForgotPayPassFragment界面
                    if (mDestroyListenerListener != null){
                      mDestroyListenerListener.OnDestroyListener();
                    }
                  }
                }
              });
            } else {
              //交易密码不一致
              ToastUtils.showShort(getString(R.string.center_money_pass_modify_not_same));
            }
          }
        }
      }

      @Override
      public void passwordChange(String pwd) {
      }

      @Override
      public void keyEnterPress(String text, boolean isenter) {

      }
    });
    //根据是否第一次设置交易密码显示不同的界面提示
    if (mPayPassword == 0) {
      tvModifyTip.setText(getString(R.string.center_money_pass_modify_new));
      isfirstSetPwd = true; //第一次设置交易密码界面
    } else {
      tvModifyTip.setText(getString(R.string.center_money_pass_modify_old));
    }
  }

  private void verifyPayPassword(final String pwd) {
    LySdkUserApi.verifyPayPassword(pwd, new IHttpCallback() {
      @Override
      public void onFail(IOException e) {
        // A network failure clears both the entry and any remembered old password, so the
        // old-password step starts again.
        passwordView.cleanPassword();
        SdkTextProvider.showInternetFailedToast();
        mMyOldPwd = "";
      }

      @Override
      public void onResponse(String response) {
        if (NetworkUtils.isReturnSuc(mActivity, response)) {
          //交易密码输入正确，显示设置交易密码界面
          tvModifyTip.setText(getString(R.string.center_money_pass_modify_new));
          // Moving to the new-password step here means the next complete entry goes into the
          // new-password branch in passwordComplete.
          isfirstSetPwd = true;
          mMyOldPwd = pwd;
          passwordView.cleanPassword();
        } else {
          // On a wrong old password isfirstSetPwd stays false, so the user remains on the
          // old-password step with a cleared view.
          passwordView.cleanPassword();
          //密码输入错误
          mMyOldPwd = "";
        }
      }
    });
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = inflater.inflate(R.layout.ilong_center_money_modify_pass_old, container, false);
    initView(rootView);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

}
