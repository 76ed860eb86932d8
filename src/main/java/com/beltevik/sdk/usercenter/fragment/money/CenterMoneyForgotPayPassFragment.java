/*
 * Runs the "forgot pay password" step, which proves ownership of the bound phone with an SMS code.
 * On creation, initData fetches the bound mobile number and, when one is found, sends a code right
 * away and starts a countdown on the send button. Once the code view holds six characters,
 * verifyCode checks the code with the server. On success it opens CenterMoneyModifyPayPassFragment
 * in first-set mode with a listener that pops this page off the back stack too, so a completed
 * reset returns past both pages. phoneStr and mSmsCode are shared between the network callbacks
 * and the click handler.
 */
package com.beltevik.sdk.usercenter.fragment.money;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.widget.FullyLinearLayoutManager;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;
import com.beltevik.sdk.usercenter.widget.MyPasswordView;
import com.beltevik.util.BaseUtil;

import java.io.IOException;

@SuppressLint("ValidFragment")
public class CenterMoneyForgotPayPassFragment extends BaseFragment implements View.OnClickListener {

  /**
   * tvSendCode doubles as the resend button and the countdown display; btnNext is only enabled
   * while a full six-character code is entered.
   */
  private TextView tvMobileNum, tvSendCode, btnNext;
  private MyPasswordView passwordView;
  /**
   * Copied from mActivity in onCreateView, before initView runs, because initView uses it.
   */
  private Context context; //上下文
  /**
   * Stays empty until getBindPhone returns a number, and onClick relies on this to refuse to
   * resend a code when there is no bound phone.
   */
  private String phoneStr = ""; //手机号
  private String mSmsCode = "";  //验证码

  /**
   * 构造函数
   */
  public CenterMoneyForgotPayPassFragment() {

  }


  /**
   * Clears the entered code after a failed verification, so the user types a fresh one instead of
   * resubmitting the same one.
   */
  private void clearInput() {
    passwordView.cleanPassword();
  }

  @Override
  public int getPageTitleId() {
    return R.string.center_money_pass_forget_title;
  }

  private void initView(View view) {
    tvMobileNum = view.findViewById(R.id.tv_modify_mobile);
    tvSendCode = view.findViewById(R.id.tv_modify_mobile_send);
    btnNext = view.findViewById(R.id.center_money_next);

    passwordView =view.findViewById(R.id.passwordView);
    passwordView.setPasswordListener(new MyPasswordView.PasswordListener() {
      @Override
      public void passwordComplete(String pwd) {
        hideInputWindow();
        // Example: a completed entry of "123456" trims to six characters, enables Next and starts
        // verification at once; any other trimmed length disables Next and sends nothing.
        mSmsCode = pwd.trim();
        if (mSmsCode.length() == 6) {
          btnNext.setEnabled(true);
          verifyCode();
        }
        else {
          btnNext.setEnabled(false);
        }
      }

      @Override
      public void passwordChange(String verPwd) {

      }

      @Override
      public void keyEnterPress(String text, boolean enterPress) {

      }
    });

    // Blank until the bound-phone request answers, then it holds the number or a failure text.
    tvMobileNum.setText("");
    tvSendCode.setText(R.string.text_reg_code);

    tvSendCode.setOnClickListener(this);
    btnNext.setOnClickListener(this);
    //默认是不能点击TextView的
    btnNext.setEnabled(false);
    FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(context);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
  }

  private void initData() {
    LySdkUserApi.getBindPhone(new IHttpCallback() {
      @Override
      public void onFail(IOException e) {
        tvMobileNum.setText(SdkTextProvider.getServiceFailedText());
      }

      @Override
      public void onResponse(String response) {
        try {
          // When getReturnData yields null, nothing below runs and the number label stays blank.
          String data = NetworkUtils.getReturnData(mActivity, response);
          if (data != null) {
            JSONObject jsonObject = JSON.parseObject(data);
            // The number is read from the "mobile" key; an empty or missing value shows as blank
            // and no code is sent.
            phoneStr = jsonObject.getString("mobile");
            tvMobileNum.setText(phoneStr);
            if (!TextUtils.isEmpty(phoneStr)) {
              //只有绑定了手机号才发验证码
              sendCode();
            }

          }
        } catch (Exception e) {
          // Any parse or lookup error puts the generic request-failed text in the number label
          // instead of leaving it blank.
          e.printStackTrace();
          tvMobileNum.setText(LocalizedStrings.requestFailed);
        }
      }
    });
  }

  private void sendCode() {
    // The progress dialog is opened before the request and closed on both the failure and the
    // response path, so it never stays on screen.
    LoadingDialogHelper.startProgressDialog(mActivity);
    LySdkUserApi.sendForgetPayCode(new IHttpCallback() {
      @Override
      public void onFail(IOException e) {
        SdkTextProvider.showInternetFailedToast();
        LoadingDialogHelper.stopProgressDialog();
      }

      @Override
      public void onResponse(String response) {
        LoadingDialogHelper.stopProgressDialog();
        if (NetworkUtils.isReturnSuc(mActivity, response)) {
          //返回成功开始发送
          ToastUtils.showShort(SdkTextProvider.getCodeSentText());
          // The countdown gets 60000 and 1000 as its total and step values and runs on tvSendCode,
          // so the send button shows the remaining time.
          BaseUtil.startCaptureTimeCount(mActivity.getApplicationContext(), 60000,
              1000, tvSendCode);
        }
      }
    });
  }

  private void verifyCode() {
    LoadingDialogHelper.startProgressDialog(mActivity);
    LySdkUserApi.verifyPayMobileCode(mSmsCode, new IHttpCallback() {
      @Override
      public void onFail(IOException e) {
        clearInput();
        SdkTextProvider.showInternetFailedToast();
        LoadingDialogHelper.stopProgressDialog();
      }

      @Override
      public void onResponse(String response) {
        LoadingDialogHelper.stopProgressDialog();
        if (NetworkUtils.isReturnSuc(mActivity, response)) {
          //进入修改交易密码的界面
          jumpNextFragment(new CenterMoneyModifyPayPassFragment(0, new CenterMoneyModifyPayPassFragment.OnDestroyListenerListener() {
            @Override
            public void OnDestroyListener() {
              // Removes every back-stack entry down to and including the one named after this
              // class, so this page closes along with the modify page.
              getFragmentManager().popBackStackImmediate(CenterMoneyForgotPayPassFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
          }),CenterMoneyModifyPayPassFragment.class.getName());
        }
        else {
          clearInput();
        }
      }
    });
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_modify_mobile_send) {
        // A resend is only allowed once a bound phone number is known; otherwise a toast explains
        // why nothing is sent.
        if (!TextUtils.isEmpty(phoneStr)) {
          sendCode();
        } else {
          ToastUtils.showShort(getString(R.string.frag_forgot_pwd));
        }
    } else if (v.getId() == R.id.center_money_next) {
      // Verifies whatever mSmsCode currently holds, which is the last code entered.
      verifyCode();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    context = mActivity;
    View rootView = inflater.inflate(R.layout.ilong_center_money_modify_pass_old2, container, false);
    initView(rootView);
    initData();
    return rootView;
  }
}
