/*
 * Interprets server replies shaped as code, msg and data. isReturnSuc turns a reply into a success
 * flag, while getKeepOrderReturnData and getReturnData extract the data field. The first two pass
 * non-success codes to ErrorHandler; getReturnData handles only 303 and 109.
 */
package com.beltevik.sdk.usercenter.helper;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.message.ErrorHandler;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.usercenter.model.NetReturnModel;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.LogUtil;

import org.json.JSONObject;

public class NetworkUtils {

	private final static String TAG = "NetworkUtils";


	/**
	 * 网络请求后回调返回String数据，执行操作
	 *
	 * @param back
	 *            网络请求后回调返回的数据
	 * @return 返回true时为网络请求成功
	 */
	public static boolean isReturnSuc(Context context, String back) {
		// Codes 200 and 0 both count as success. A reply that fails to parse, or parses to null,
		// throws inside the try, shows a toast and returns false.
		try {
			NetReturnModel netReturnModel = JSON.parseObject(back,
					NetReturnModel.class);

			int code = netReturnModel.getCode();
			switch (code) {
			case 200:
				return true;
			case 0:
				return true;
			default:
				ErrorHandler.handleError(netReturnModel.getCode(),netReturnModel.getMsg());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			SdkTextProvider.showOauthFailedToast();
		}
		return false;
	}

	/***
	 * 解析 data{} msg{} code{} 格式的服务器返回，
	 * 返回data{}的数据
	 * @param back
	 * @return
     */
	public static String getKeepOrderReturnData(Context context, String back) {
		LogUtil.logWithTag(TAG, back);
		NetReturnModel netReturnModel = new NetReturnModel();

		String data = null;
		try {
			// A missing field makes getInt or getString throw, leaving later fields unset; here
			// only 200 yields data, and 0 goes to ErrorHandler.
			JSONObject jsonObj = new JSONObject(back);
			netReturnModel.setCode(jsonObj.getInt("code"));
			netReturnModel.setData(jsonObj.getString("data"));
			netReturnModel.setMsg(jsonObj.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (netReturnModel.getCode() == 200) {
			data = netReturnModel.getData();
		} else {
			ErrorHandler.handleError(netReturnModel.getCode(),netReturnModel.getMsg());
		}
		return data;
	}

	/**
	 * 解析网络请求后回调返回String数据
	 *
	 * @param context
	 * @param back
	 *            网络请求后回调返回的数据
	 * @return 返回服务器网络请求成功后传回来的data数据
	 */
	public static String getReturnData(Context context, String back) {
		LogUtil.logWithTag(TAG, back);
		NetReturnModel netReturnModel = null;

		try {
			// A parse failure leaves the model null, so the method returns null; codes other than
			// 200, 303 and 109 also return null with no message.
			netReturnModel = JSON.parseObject(back, NetReturnModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String data = null;

		if (netReturnModel != null) {
			if (netReturnModel.getCode() == 200) {
				String modelData = netReturnModel.getData();
				if (modelData != null) {
					data = modelData;
				}
			} else if (netReturnModel.getCode() == 303) {
				IlongSDK.getInstance().logout();
				BaseUtil.showToastNotSame(context, LocalizedStrings.userLogout, Toast.LENGTH_SHORT);
			} else if (netReturnModel.getCode() == 109) {
				IlongSDK.getInstance().updateTime();
			}
		}

		return data;

	}


}
