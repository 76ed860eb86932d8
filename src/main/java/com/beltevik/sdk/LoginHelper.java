/*
 * Manages a game account after login: it runs play-time limits for guest and minor accounts, loads
 * SDK package settings, sends real-name play reports and loads localized text. The guestManager,
 * childrenManager and startCountDownCallBack fields are static and shared by every instance. The
 * lifecycle methods pause, resume or stop these managers, and clearListener drops them. getConfig
 * fills IlongSDK.packInfoModel, which the register methods and startDataReport read, so it should
 * succeed before they run. startDataReport and startPutInfo form a report loop on the instance
 * timer. updateLanguageTips caches the server dictionary, and setLocalText reuses that cache.
 */
package com.beltevik.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.obrelin.sdk.common.R;
import com.beltevik.sdk.ac.DialogUpdateAccount;
import com.beltevik.sdk.message.LocalizedStrings;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.support.VersionHelper;
import com.beltevik.sdk.dialog.GuestLimitTipDialog;
import com.beltevik.sdk.version.OneKeyLoginManager;
import com.beltevik.sdk.enums.LanguageType;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.enums.UserType;
import com.beltevik.sdk.i.IlongReInitCallBack;
import com.beltevik.sdk.modle.PackInfoModel;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.modle.SDKDict;
import com.beltevik.sdk.time.ChildrenManager;
import com.beltevik.sdk.time.GuestManager1;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.sdk.usercenter.helper.HttpUtils;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.util.BaseUtil;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {

	/**
	 * Report timer. It is null when no reports are scheduled, and startDataReport uses that null
	 * to decide whether to start one.
	 */
	private Timer     timer;
	/**
	 * Milliseconds between reports, 5000 by default. It is read only when a schedule is created,
	 * so a new server interval applies only after the timer is cancelled and started again.
	 */
	private long      timerInterval = 5000;
	/**
	 * Null until registerGuestListener starts it, and set back to null by clearListener.
	 */
	private static GuestManager1	guestManager;
	private static ChildrenManager	childrenManager;
	/**
	 * Holds the latest TipsCallback passed to showStatus, so the join-game button in a type 0 tips
	 * dialog can tell the guest manager that its tip was dismissed.
	 */
	public static GuestManager1.TipsCallback startCountDownCallBack;

	/**
	 * Stops both managers and drops them, so getChildrenManager returns null afterwards. onDestroy
	 * stops them but keeps the references.
	 */
	public static void clearListener() {
		if (null != guestManager) {
			guestManager.stop();
			guestManager = null;
		}
		if (null != childrenManager) {
			childrenManager.stopTimers();
			childrenManager = null;
		}
	}

	public static ChildrenManager getChildrenManager() {
		return childrenManager;
	}

	public static void onDestroy() {
		if (null != guestManager) {
			guestManager.stop();
		}
		if (null != childrenManager) {
			childrenManager.stopTimers();
		}
	}

	/**
	 * Does nothing for a manager that was never registered; onResume follows the same rule.
	 */
	public static void onPause() {
		if (null != guestManager) {
			guestManager.pause();
		}
		if (null != childrenManager) {
			childrenManager.pause();
		}
	}

	public static void onResume() {
		if (null != guestManager) {
			guestManager.resume();
		}
		if (null != childrenManager) {
			childrenManager.resume();
		}
	}

	public interface GuestTipsCallback {
		void onConfirm();
	}

	/**
	 * One tips dialog shared by all calls. showGuestTipsDialogOnLogin dismisses a showing one
	 * before it builds the next, so only one of its dialogs is on screen at a time.
	 */
	public static Dialog dialog;

	public static void registerChildrenListener() {
		try {
			// Any exception here or below, for example from missing user info or a missing config,
			// is caught and printed, and no manager is started.
			boolean isVerified = IlongSDK.mUserInfo.getVerify().equals("1");
			int time_limit_minor = IlongSDK.packInfoModel.getCommon_config().time_limit_minor;
			boolean timeLimitMinor = time_limit_minor == 1;

			// 1. 实名用户-未成年
			if (isVerified && timeLimitMinor && IlongSDK.mUserInfo.getAge() < 18 || IlongSDK.getInstance().isChildDebugTime) {
				// Because && binds tighter than ||, isChildDebugTime on its own starts the
				// manager. Otherwise the account must be verified ("1"), have time_limit_minor set
				// to 1 and be under 18. Age 16 starts it; age 18 does not.
				childrenManager = new ChildrenManager();
				childrenManager.start();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}


	/**
	 * 监听游客用户游戏时间
	 */
	public static void registerGuestListener(final GuestTipsCallback callback) {

		LogUtil.print("LoginHelper", "registerGuestListener calling...");

		try {
			// Throws if packInfoModel has not been loaded yet, and the catch below then confirms
			// straight away.
			boolean isGuest = IlongSDK.mUserInfo.getUserType().equals(UserType.GUEST);
			int time_limit_guest = IlongSDK.packInfoModel.getCommon_config().time_limit_guest;
			boolean guestLimit = time_limit_guest == 1;
			LogUtil.print("LoginHelper", "isGuest:" + isGuest + " ,guestLimit: " + guestLimit);

			// A countdown starts for a guest when the guest limit is on, and also for a domestic
			// non-guest account that is not verified. For example, verify "0" with Is_Overseas
			// false starts one. All other accounts go straight to onConfirm.
			if ((isGuest && guestLimit) || (!Constant.Is_Overseas && !isGuest && !"1".equals(IlongSDK.mUserInfo.getVerify()))) {
				guestManager = new GuestManager1();
				guestManager.startGuest(new GuestManager1.GuestListener() {
					@Override
					public void showStatus(final GuestManager1.GuestStatus status, GuestManager1.TipsCallback callBack) {
						// Updated on every status change, so the dialog always notifies the
						// callback for the current countdown.
						startCountDownCallBack = callBack;
						switch (status) {
							// Status values map to dialog types: normal is 0, timeOut is 1 and
							// upgrade is 2. timeTips only confirms and shows no dialog.
							case normal:
								showGuestTipsDialogOnLogin(IlongSDK.getActivity(), 0, callback);
								break;
							case timeTips:
								if (callback != null) {
									callback.onConfirm();
								}
								break;
							case timeOut:
								showGuestTipsDialogOnLogin(IlongSDK.getActivity(), 1, callback);
								break;
							case upgrade:
								showGuestTipsDialogOnLogin(IlongSDK.getActivity(), 2, callback);
								break;
							default:
								break;
						}
					}

					@Override
					public void showTip(String text, boolean isForce) {
						// Shows the text as a toast and also in an upgrade dialog. When isForce is
						// set, closing that dialog logs the user out.
						ToastUtils.showMainLong(text);
						showUpdateDialog(isForce, IlongSDK.getActivity(), text);
					}
				});
			} else {
				// callback must not be null on this path or in the catch; only the status switch
				// checks it for null.
				callback.onConfirm();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Confirms even after a failure, so the caller can go on with login.
			callback.onConfirm();
		}
	}

	public static void setGuestUpdateSuccess() {
		// Stores "1" under this key through DeviceUtil.
		DeviceUtil.saveData(IlongSDK.getActivity(), "key_guest_upgrade_done", "1");
	}

	//游客提示dialog
	public static void showGuestTipsDialogOnLogin(final Context context, final int type, final GuestTipsCallback callback) {
		// Runs on the UI thread, so the dialog can be requested from any thread.
		IlongSDK.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IlongSDK.getInstance().cancelLoadingAll();
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = new Dialog(context, R.style.loading_dialog);
				View view = LayoutInflater.from(context).inflate(R.layout.ilong_layout_guest_tips, null);
				TextView sureBtn = view.findViewById(R.id.ilong_go_into_game_btn);
				TextView tipsText = view.findViewById(R.id.tv_guest_tips);
				String guestLoginTitle = LanguageUtil.getString(R.string.guest_login_title);
				((TextView) view.findViewById(R.id.ilong_title)).setText(guestLoginTitle);
				// The id row is filled only when an id exists. Tapping it copies the id and shows
				// a toast.
				if (IlongSDK.mUserInfo.getId() != null) {
					TextView guest_id = view.findViewById(R.id.tv_guest_id);
					guest_id.setText(IlongSDK.mUserInfo.getId());
					guest_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseUtil.doCopyText(v.getContext(), IlongSDK.mUserInfo.getId());
							ToastUtils.showMainLong(LanguageUtil.getString(R.string.text_tips_copy));
						}
					});
				}
				sureBtn.setText(LanguageUtil.getString(R.string.guest_login_btn));
				view.findViewById(R.id.ilong_guest_close).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The close button ends the guest session and opens the login screen with
						// argument 2.
						dialog.cancel();
						IlongSDK.getInstance().logoutInner();
						IlongSDK.getInstance().showLogin(2);
					}
				});
				// Both sections are hidden first. Type 0 shows the normal section and type 1 shows
				// the time-over section. Type 2, or any other value, shows neither and offers only
				// the text and sureBtn.
				view.findViewById(R.id.guest_tips_normal).setVisibility(View.GONE);
				view.findViewById(R.id.guest_tips_time_over).setVisibility(View.GONE);
				if (type == 0) {
					tipsText.setText(LanguageUtil.getString(R.string.guest_login_tips_0));
					view.findViewById(R.id.guest_tips_normal).setVisibility(View.VISIBLE);
					view.findViewById(R.id.button_login_account).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							IlongSDK.getInstance().logoutInner();
							IlongSDK.getInstance().showLogin(0);
						}
					});
					// Entering the game confirms to the caller and notifies the guest manager, so
					// the countdown goes on.
					view.findViewById(R.id.join_game).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							if (callback != null)
								callback.onConfirm();
							if (null != startCountDownCallBack) {
								startCountDownCallBack.onTipsDismissed();
							}
						}
					});
					// Opens account upgrade with true.
					sureBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							DialogUpdateAccount.showUpdateAccount(true);
						}
					});
				} else if (type == 1) {
					tipsText.setText(LanguageUtil.getString(R.string.guest_login_tips_1));
					view.findViewById(R.id.guest_tips_time_over).setVisibility(View.VISIBLE);
					sureBtn.setText(LanguageUtil.getString(R.string.guest_login_btn));
					sureBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DialogUpdateAccount.showUpdateAccount(true);
							dialog.cancel();
							dialog.dismiss();
						}
					});
					// Gives up the guest session for an ordinary login.
					view.findViewById(R.id.toLogin).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							IlongSDK.getInstance().logoutInner();
							IlongSDK.getInstance().showLogin(0);
						}
					});
				} else {
					// Reached for any type other than 0 or 1, so the only way out is to log out
					// and log in again.
					tipsText.setText(LanguageUtil.getString(R.string.guest_login_tips_2));
					sureBtn.setText(LanguageUtil.getString(R.string.guest_login_btn_text));
					sureBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							dialog.dismiss();
							IlongSDK.getInstance().logoutInner();
							IlongSDK.getInstance().showLogin(0);
						}
					});
				}
				// The dialog cannot be dismissed by back or by an outside tap, so the user must
				// press one of its buttons.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(view);
				dialog.show();
			}
		});

	}

	/**
	 * forceLogout decides what both buttons do. Close logs out and reports LogoutType.GUEST
	 * through callbackLogin, and upgrade passes the flag on to showUpdateAccount. Each call makes
	 * a new local dialog and does not dismiss earlier ones.
	 */
	public static void showUpdateDialog(final boolean forceLogout, final Context context, final String content) {
		IlongSDK.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final GuestLimitTipDialog dialog = new GuestLimitTipDialog(context);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				dialog.setContent(content);
				dialog.setCloseClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (forceLogout) {
							IlongSDK.getInstance().logoutInner();
							IlongSDK.getInstance().callbackLogin.onLogout(LogoutType.GUEST);
						}
						dialog.cancel();
					}
				});
				dialog.setUpgradeClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUpdateAccount.showUpdateAccount(forceLogout);
						dialog.cancel();
					}
				});

			}
		});
	}

	/**
	 * 启动定时上报
	 */
	private void startPutInfo() {

		// The first run comes after timerInterval and then one every timerInterval milliseconds,
		// on the Timer's own thread.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			public void run() {
				// When the activity is gone, the task cancels its own timer.
				if (IlongSDK.getActivity() == null) {
					cancelPutTimer();
				} else {
					startDataReport();
				}
			}
		}, timerInterval, timerInterval);

	}

	/**
	 * 取消计时任务
	 */
	public void cancelPutTimer() {
		if (timer != null) {
			timer.cancel();
		}
		// Set to null so the next successful report starts a fresh timer with the current
		// timerInterval.
		timer = null;
	}

	/**
	 * Sends version, client_id, pack_key and os to the pack detail endpoint. Only errno 200 with
	 * data that parses goes on to initSuccess. Every failure path, whether network, status, empty
	 * data or parsing, calls initFail with a message, and callback may be null.
	 */
	public void getConfig(final IlongReInitCallBack callback) {
		//访问接口
		String url = Constant.httpsHost + "/Oauth/Pack/detail";
		Map<String, Object> params = new HashMap<>(0);
		params.put("version", VersionHelper.getVersion(IlongSDK.getActivity()));
		params.put("client_id", IlongSDK.getInstance().getAppId());
		params.put("pack_key", IlongSDK.getInstance().getSid());
		params.put("os", "android");
		HttpUtil.newHttpsIntance(IlongSDK.getActivity()).httpsPost(IlongSDK.getActivity(), url, params, new SdkJsonReqHandler(params){

			@Override
			public void ReqNo(Object tag, NetException netException) {
				LogUtil.info("获取请求包信息请求失败");
				if (callback != null) {
					callback.initFail("获取请求包信息请求失败");
				}
				SdkTextProvider.showInternetFailedToast();
			}

			@Override
			public void ReqYes(Object tag, String body) {
				try {
					RespModel respModel = JsonParser.parseJson(body, RespModel.class);
					if (null != respModel && respModel.getErrno() == 200) {
						PackInfoModel packInfoModel =JsonParser.parseJson(respModel.getData(), PackInfoModel.class);
						if (null != packInfoModel) {
							IlongSDK.URL_BBS = packInfoModel.getBbs();
							IlongSDK.packInfoModel = packInfoModel;
							// calTime runs on the stored model, after it is in place.
							IlongSDK.packInfoModel.calTime();
							// When ip_detection is 1, the overseas flag comes from the server's
							// mainland-IP result and ALLOWS_OVERSEAS is turned off. A missing
							// common_config throws, which ends up in initFail.
							if (packInfoModel.getCommon_config().getIp_detection() == 1) {
								IlongSDK.getInstance().setIsOverSeas(!packInfoModel.isMainland_ip());
								Constant.ALLOWS_OVERSEAS = false;
							}

							//判断一键登录是否支持
							if (OneKeyLoginManager.getInstance().isOpenOneKeyLogin() && !TextUtils.isEmpty(packInfoModel.getPnvs_key())) {
								OneKeyLoginManager.getInstance().initOneKeyLogin(packInfoModel.getPnvs_key());
							}
							if (null != callback) {
								callback.initSuccess();
							}
						} else {
							LogUtil.info("获取到的包信息为空");
							if (callback != null) {
								callback.initFail("获取到的包信息为空");
							}
						}
					} else {
						LogUtil.info("获取请求包信息失败");
						if (callback != null) {
							callback.initFail("获取请求包信息失败");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.info("获取请求包信息数据解析失败");
					if (callback != null) {
						callback.initFail("获取请求包信息数据解析失败");
					}
				}
			}
		});
	}

	/**
	 * Sends clientId and accessToken as JSON. errno 200 sets verify to "1", and any other code
	 * sets "0"; for example {"errno":403} gives "0". callback runs on every path, but after a
	 * network or parse failure verify is left unchanged.
	 */
	public void checkRealName(final Runnable callback) {
		String url = Constant.httpsHost + "/nppa/authentication/query";
		Map<String, Object> params = new HashMap<>(0);
		params.put("clientId", IlongSDK.getInstance().getAppId());
		params.put("accessToken", IlongSDK.mToken);
		HttpUtil.newHttpsIntance(IlongSDK.getActivity()).httpsPostJSON(IlongSDK.getActivity(), url, params, new SdkJsonReqHandler(params){
			@Override
			public void ReqNo(Object tag, NetException netException) {
				netException.printStackTrace();
				if (null != callback) {
					callback.run();
				}
			}

			@Override
			public void ReqYes(Object tag, String body) {
				try {
					JSONObject object = new JSONObject(body);
					int errno = object.getInt("errno");
					IlongSDK.mUserInfo.setVerify(errno == 200 ? "1" : "0");
					if (null != callback) {
						callback.run();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (null != callback) {
						callback.run();
					}
				}
			}
		});
	}

	/**
	 * 实名上报
	 */
	public void startDataReport() {
		// Does nothing without a token or an activity.
		if (TextUtils.isEmpty(IlongSDK.mToken) || IlongSDK.getActivity() == null) {
			return;
		}

		// Skipped overseas, and when the loaded config does not force real-name. If packInfoModel
		// is still null, a domestic report still goes ahead.
		if (Constant.Is_Overseas || IlongSDK.packInfoModel != null && IlongSDK.packInfoModel.getCommon_config().getForce_realname() != 1) {
			LogUtil.info("海外用户以及服务器未开启实名，不上报数据");
			return;
		}

		String url = Constant.httpsHost + "/nppa/idle";
		Map<String, Object> params = new HashMap<>(0);
		params.put("clientId", IlongSDK.getInstance().getAppId());
		params.put("accessToken", IlongSDK.mToken);
		// guest is 0 only when TYPE_USER equals "USER_NORMAL"; every other value sends 1.
		params.put("guest", IlongSDK.TYPE_USER.equals("USER_NORMAL") ? 0 : 1);
		HttpUtils.getInstance(IlongSDK.getActivity()).doPatchJSON(url, params, new IHttpCallback() {
			@Override public void onResponse(String res) {
				if (TextUtils.isEmpty(res)) {
					return;
				}
				try {
					JSONObject object = new JSONObject(res);
					int errno = object.optInt("errno");
					if (errno == 200) {
						JSONObject dataObj = object.getJSONObject("data");
						long interval = dataObj.optLong("interval");
						// interval is in seconds and is used only above 4. For example, 30 gives
						// 30000 ms, while 3 keeps the previous value.
						if (interval > 4)
							timerInterval = interval * 1000;
						// Only the first successful report starts the timer. Each later tick calls
						// this method again, and the loop runs until cancelPutTimer.
						if (null == timer) {
							startPutInfo(); // 再起定时器
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.debug("LoginHelper:putData:onResponse:Exception");
				}
			}

			@Override public void onFail(IOException e) {
				e.printStackTrace();
				// Failures are only logged, and a running timer keeps going.
				LogUtil.debug("LoginHelper:putData:onFail:IOException");
			}
		});
	}

	/**
	 * 设置SDK语言
	 */
	public void setSDKLanguage(String lan) {
		// Switching on a String throws NullPointerException, so lan must not be null. Unlisted
		// codes fall back to English.
		switch (lan) {
			case "ar":
				IlongSDK.getInstance().targetLanguage = LanguageType.Arabic;
				break;
			case "ja":
				IlongSDK.getInstance().targetLanguage = LanguageType.Japanese;
				break;
			case "zh":
				IlongSDK.getInstance().targetLanguage = LanguageType.Chinese;
				break;
			default:
				IlongSDK.getInstance().targetLanguage = LanguageType.English;
				break;
		}
		// Reloads the localized strings for the newly chosen language.
		LocalizedStrings.init(IlongSDK.getActivity());
	}


	/**
	 * 获取本地化文本
	 */
	public void setLocalText() {
		// Reads the i18n object that updateLanguageTips cached. With an empty cache it returns
		// without touching sdkDict.
		String localText = DeviceUtil.getData(IlongSDK.getActivity(), "key_sdk_local_text");
		if (TextUtils.isEmpty(localText)) {
			return;
		}

		try {
			JSONObject assets = new JSONObject(localText);
			// Cache keys differ from the codes setSDKLanguage takes: Japanese reads "jp", Arabic
			// reads "xa", and English is used for any other language.
			String en = assets.optString("en");
			String jp = assets.optString("jp");
			String zh = assets.optString("zh");
			String xa = assets.optString("xa");

			if (IlongSDK.getInstance().targetLanguage == LanguageType.Chinese) {
				IlongSDK.sdkDict = JSON.parseObject(zh, SDKDict.class);
			} else if (IlongSDK.getInstance().targetLanguage == LanguageType.Arabic) {
				IlongSDK.sdkDict = JSON.parseObject(xa, SDKDict.class);
			} else if (IlongSDK.getInstance().targetLanguage == LanguageType.Japanese) {
				IlongSDK.sdkDict = JSON.parseObject(jp, SDKDict.class);
			} else {
				IlongSDK.sdkDict = JSON.parseObject(en, SDKDict.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新语言配置
	 */

	public void updateLanguageTips() {
		// Fetches the i18n dictionary and sets sdkDict for targetLanguage, using the same key
		// mapping as setLocalText. A reply other than 200 leaves sdkDict as it is and reads no
		// cache. JSON errors and network failures fall back to the cached text.
		String url = Constant.httpsHost + "/dict/client";
		HttpUtils.getInstance(IlongSDK.getActivity()).doGetNull(url, new IHttpCallback() {
			@Override public void onResponse(String res) {
				try {
					JSONObject json = new JSONObject(res);
					int errno = json.optInt("errno");
					if (errno == 200) {
						JSONObject data = json.getJSONObject("data");
						JSONObject assets = data.getJSONObject("i18n");
						String en = assets.optString("en");
						String jp = assets.optString("jp");
						String zh = assets.optString("zh");
						String xa = assets.optString("xa");
						LogUtil.debug("zh:" + zh);
						LogUtil.debug("jp:" + jp);
						LogUtil.debug("xa:" + xa);
						LogUtil.debug("en:" + en);
						if (IlongSDK.getInstance().targetLanguage == LanguageType.Chinese) {
							IlongSDK.sdkDict = JSON.parseObject(zh, SDKDict.class);
						} else if (IlongSDK.getInstance().targetLanguage == LanguageType.Arabic) {
							IlongSDK.sdkDict = JSON.parseObject(xa, SDKDict.class);
						} else if (IlongSDK.getInstance().targetLanguage == LanguageType.Japanese) {
							IlongSDK.sdkDict = JSON.parseObject(jp, SDKDict.class);
						} else {
							IlongSDK.sdkDict = JSON.parseObject(en, SDKDict.class);
						}
						// The cache is written only after the dictionary has been parsed, so
						// setLocalText only ever sees a response that succeeded.
						DeviceUtil.saveData(IlongSDK.getActivity(), "key_sdk_local_text", assets.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					setLocalText();
				}
			}

			@Override
			public void onFail(IOException e) {
				// 赋值本地化文本
				setLocalText();
			}
		});
	}


}
