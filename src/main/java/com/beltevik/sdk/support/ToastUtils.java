/*
 * Static toast helpers. showToastRes and showToast go through showToastWithDuration, which keeps
 * one shared Toast and cancels the previous one first, so quick repeats replace each other.
 * showLong, showShort and showMainLong create separate toasts on the SDK's current activity.
 * showMainLong posts to the UI thread, so it can be called from any thread.
 */
package com.beltevik.sdk.support;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

/**
 *
 * Toast的工具类。
 */
public class ToastUtils {
	private static Toast toast = null;
	public static void showToastRes(Context context, int res) {
		showToastWithDuration(context, LanguageUtil.getString(res), Toast.LENGTH_LONG);
	}

	public static void showToast(Context context,CharSequence cs) {
		// A null context or empty text is ignored; exceptions while showing are caught and
		// printed.
		if (context == null||TextUtils.isEmpty(cs)) {
			return;
		}
		try {
			showToastWithDuration(context,cs, Toast.LENGTH_LONG);
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	public static void showToastWithDuration(Context context,CharSequence cs,int duration) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(context, cs, duration);
		toast.show();

	}

	public static  void showLong(String msg){
		// Empty text or a missing current activity is logged and skipped; showShort and
		// showMainLong check the same way.
		if(TextUtils.isEmpty(msg)){
			LogUtil.log("showLong===>msg为空");
			return;
		}
		if(IlongSDK.getActivity()==null){
			LogUtil.log("showLong===>activity为空");
			return;
		}

		Toast.makeText(IlongSDK.getActivity(), msg, Toast.LENGTH_LONG).show();
	}
	public static void showMainLong(final String msg){
		if(TextUtils.isEmpty(msg)){
			LogUtil.log("showMainLong=====>msg为空");
			return;
		}

		if(IlongSDK.getActivity()==null){
			LogUtil.log("showMainLong=====>activity为空");
			return;
		}

		IlongSDK.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(IlongSDK.getActivity(), msg, Toast.LENGTH_LONG).show();
			}
		});



	}


	public static  void showShort(String msg){
		if(TextUtils.isEmpty(msg)){
			LogUtil.log("showShort===>msg为空");
			return;
		}
		if(IlongSDK.getActivity()==null){
			LogUtil.log("showShort===>activity为空");
			return;
		}
		Toast.makeText(IlongSDK.getActivity(), msg, Toast.LENGTH_SHORT).show();

	}

}
