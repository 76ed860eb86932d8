/*
 * Runs a countdown on a TextView. While it runs, the view is disabled, shows the remaining whole
 * seconds with an "s" suffix and uses the theme's tips text color. When it ends, the request text
 * returns, the view is enabled again and takes the theme's button text color. Colors are resolved
 * against the SDK's current activity.
 */
package com.beltevik.sdk.support;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.util.LanguageUtil;

/**
 *
 * 配合textView的倒计时器
 */
public class CountDownTextTimer extends CountDownTimer {
	private TextView tv;

	/**
	 * @param tv
	 *            计时的textView
	 * @param millisInFuture
	 *            计时长度
	 * @param countDownInterval
	 *            计时间隔
	 */
	public CountDownTextTimer(TextView tv, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.tv = tv;
	}

	@Override
	public void onFinish() {
		if (tv != null) {
			tv.setText(LanguageUtil.getString(R.string.text_request));
			tv.setEnabled(true);
			tv.setTextColor(IlongSDK.getActivity().getResources().getColor(ThemeUtils.resolveThemeResourceId(IlongSDK.getActivity(),R.attr.ly_sdk_button_null_text_color)));
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (tv != null) {
			tv.setEnabled(false);
			tv.setTextColor(IlongSDK.getActivity().getResources().getColor(ThemeUtils.resolveThemeResourceId(IlongSDK.getActivity(),R.attr.ly_sdk_tips_text_color)));
			// Integer division truncates, so 59,999 ms left shows "59s".
			tv.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
