/*
 * Lets a user sign in with a phone number and an SMS code inside a fragment dialog built on
 * BaseLoginDialog. onCreateView inflates the layout, binds the views and then wires the listeners,
 * in that order because mClick uses the bound views. The code button checks the number and posts
 * it with the app id; on errno 200 it starts a 60-second countdown on that button. The login
 * button checks both fields and passes them to the inherited loginAccount, whose success and
 * failure hooks are overridden here. The open instance is kept in IlongSDK.smsLoginDialog and
 * cleared on each dismiss.
 */
package com.beltevik.sdk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.ac.login.Login;
import com.beltevik.sdk.ac.login.LoginDataUtils;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.UserPhoneInfo;
import com.beltevik.sdk.support.CountDownTextTimer;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.TextInputWatcher;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.widget.LoadingDialogHelper;

import java.util.HashMap;

public class SMSLoginDialog extends BaseLoginDialog {
	private EditText ly_sms_login_account_et;
	private EditText ly_sms_login_code_et;
	private TextView ly_sms_login_tv;
	private ImageView ly_sms_login_sdk_close_tv;
	private TextView ly_sms_login_verify_code_tv;
	private ImageView ly_sms_login_back_iv;
	private LinearLayout ly_sms_login_back_account_ll;

	/**
	 * Both are read from the input fields on click; mobile is used again by loginAccountSuccess to
	 * save the login record.
	 */
	private String mobile, code;

	private CountDownTextTimer timerDown;

	private void findID(View view){
		ly_sms_login_sdk_close_tv = view.findViewById(R.id.ly_sms_login_sdk_close_tv);
		ly_sms_login_back_iv = view.findViewById(R.id.ly_sms_login_back_iv);
		ly_sms_login_account_et = view.findViewById(R.id.ly_sms_login_account_et);
		ly_sms_login_code_et = view.findViewById(R.id.ly_sms_login_code_et);
		ly_sms_login_tv = view.findViewById(R.id.ly_sms_login_tv);
		ly_sms_login_verify_code_tv = view.findViewById(R.id.ly_sms_login_verify_code_tv);
		ly_sms_login_back_account_ll = view.findViewById(R.id.ly_sms_login_back_account_ll);
	}

	private void getVerifyCode() {
		HashMap params = new HashMap();
		String url = Constant.httpsHost + "/V201601/Sms/login";
		params.put("mobile", mobile);
		params.put("client_id", IlongSDK.getInstance().getAppId());

		LoadingDialogHelper.startProgressDialog(getActivity());
		HttpUtil.newHttpsIntance(getActivity()).httpsPostJSON(getActivity(), url, params, new SdkJsonReqHandler(params) {
			@Override
			public void ReqNo(Object tag, NetException e) {
				LoadingDialogHelper.stopProgressDialog();
				SdkTextProvider.showInternetFailedToast();
			}

			@Override
			public void ReqYes(Object tag, String res) {
				LoadingDialogHelper.stopProgressDialog();
				RespModel model = JsonParser.parseJson(res, RespModel.class);
				// A reply that does not parse, or any errno other than 200, ends silently with no
				// toast and no countdown.
				if (model == null) return;
				if (model.getErrno() == 200) {
					ToastUtils.showToast(getActivity(), SdkTextProvider.getCodeSentText());
					startCountDown();
				}
			}
		});
	}

	private void mClick() {
		// The login button starts disabled; each watcher below gets the button and the other
		// field, so both inputs feed into its state.
		ly_sms_login_tv.setEnabled(false);

		ly_sms_login_sdk_close_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IlongSDK.getInstance().loginCancel();
				dismiss();
			}
		});

		ly_sms_login_back_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going back also dismisses the SDK's main login dialog when one is open, besides
				// this one.
				if (IlongSDK.getInstance().loginDialog != null) {
					IlongSDK.getInstance().loginDialog.dismiss();
				}
				dismiss();
			}
		});


		//监听账号输入框是否有内容
		ly_sms_login_account_et.addTextChangedListener(new TextInputWatcher(ly_sms_login_tv, ly_sms_login_code_et));
		//监听验证输入框是否有内容
		ly_sms_login_code_et.addTextChangedListener(new TextInputWatcher(ly_sms_login_tv, ly_sms_login_account_et));

		ly_sms_login_back_account_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		ly_sms_login_verify_code_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mobile = ly_sms_login_account_et.getText().toString().trim();

				// The request is sent only for a number that passes the phone check, so the
				// countdown never starts for rejected input.
				if (Login.verifyRegParamPhone(mobile)){
					getVerifyCode();
				}
			}
		});

		ly_sms_login_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				code = ly_sms_login_code_et.getText().toString().trim();
				mobile = ly_sms_login_account_et.getText().toString().trim();

				if (Login.verifyPhoneAndCode(mobile,code)) {
					// On failure, loginAccountFailed closes the progress dialog opened here.
					LoadingDialogHelper.startProgressDialog(IlongSDK.getActivity());
					loginAccount(mobile, code, "USER_NORMAL", "phone", false);
				}
			}
		});

	}

	public static void showSMSLogin() {
		// Stores the new instance on the SDK so other code can reach it; dismiss clears this field
		// again.
		IlongSDK.getInstance().smsLoginDialog = new SMSLoginDialog();
		IlongSDK.getInstance().smsLoginDialog.show(IlongSDK.getActivity().getFragmentManager(), "sms_login");
	}

	@Override
	public void onBack() {
		super.onBack();
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();

		// Runs for every close path, including onBack and the close icon, so the SDK never holds a
		// dismissed instance.
		IlongSDK.getInstance().smsLoginDialog = null;
	}

	@Override
	public void loginAccountFailed(int errno) {
		LoadingDialogHelper.stopProgressDialog();
	}

	@Override
	public void loginAccountSuccess() {
		// Saves the mobile as a normal user with the current time, keyed by that same mobile.
		UserPhoneInfo userInfo = new UserPhoneInfo(mobile, 3, "", "USER_NORMAL");
		userInfo.setTime(System.currentTimeMillis());
		LoginDataUtils.saveLoginData(IlongSDK.getActivity(), mobile, userInfo);
	}

	/*以下是倒计时*/
	private void startCountDown() {
		// The old timer is cancelled first so that a second request does not leave two countdowns
		// writing to the same button. 60000 ms in 1000 ms steps gives sixty ticks.
		if (ly_sms_login_verify_code_tv == null) return;
		if (timerDown != null) {
			timerDown.cancel();
		}
		timerDown = new CountDownTextTimer(ly_sms_login_verify_code_tv, 60000L, 1000L);
		timerDown.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View itemView = inflater.inflate(R.layout.ly_layout_sms_login, container, false);

		findID(itemView);

		mClick();

		return itemView;
	}

}
