/*
 * Counts down a guest account's play allowance and reports its status to a GuestListener.
 * startGuest takes the server's remaining seconds and reconciles them with the value stored on the
 * device for the uid. checkTimeTips then picks a status and starts the timers either at once or
 * after the listener's dismissal callback. The shared Timer ticks every 5 seconds: it lowers the
 * stored allowance, shows the one-time low-time tip, and on expiry shows a logout tip and stops. A
 * second task uploads the remaining time.
 */
package com.beltevik.sdk.time;

import com.obrelin.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LanguageUtil;
import com.beltevik.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GuestManager1 {

	/**
	 * Set by startGuest. checkTimeTips and initGuestTime call it directly, while tick and
	 * showTimeTip call it only when it is not null.
	 */
	private GuestListener listener;
	private boolean paused = false; // 暂停
	private boolean expired = false; // 到期
	private static Timer timer;
	/**
	 * True from startTimers until stop(), so resume cannot start a session that startGuest never
	 * started or that stop ended.
	 */
	private boolean started = false;

	public interface GuestListener {
		public void showTip(String tips, boolean logout);

		public void showStatus(GuestStatus status, TipsCallback callback);
	}

	/**
	 * Minutes are truncated to whole minutes: 119 seconds shows as 1, and anything under 60 uses
	 * the less-than-one-minute text. The count replaces the XX placeholder. With time left, the
	 * upgrade tip comes first and the count goes on the next line; otherwise only the limit
	 * message is returned.
	 */
	private String buildTipText(long time) {
		StringBuffer buf = new StringBuffer();
		String tips = LanguageUtil.getString(R.string.login_guest_time_left);
		if (time < 0) {
			time = 0;
		}
		int timesY = (int) (time / 60);
		String timesX = String.valueOf(timesY);
		if (timesY == 0) {
			timesX = LanguageUtil.getString(R.string.login_children_time_less_than_1);
		}
		tips = tips.replaceAll("XX", "" + timesX);

		if (time > 0) {
			buf.append(LanguageUtil.getString(R.string.guest_upgrade_tips)).append("\n").append(tips);
		} else {
			buf.append(LanguageUtil.getString(R.string.login_guest_onehoour_limit));
		}
		return buf.toString();
	}
	
	/**
	 * 检测游戏时间
	 */
	private void checkTimeTips() {
		// -----判斷一下最大遊戲時間 ----start
		long time = DeviceUtil.getData(IlongSDK.getActivity(), "guest_key_time" + getUid(), (long) (0));
		boolean isShowTips = DeviceUtil.getData(IlongSDK.getActivity(), "guest_tips_time" + getUid(), (boolean) (false));
		// The tips flag is stored per uid and set once the low-time tip has been shown, so the
		// chosen status depends on whether the warning was already given.
		if (time > 0 && time <= IlongSDK.packInfoModel.getGuest_model_config().getTipsTime()) {
			if (!isShowTips) {
				// 從未通知過時長提示
				listener.showStatus(GuestStatus.timeTips, null);
				// For timeTips the timers start at once; for normal they wait until the listener
				// runs the dismissal callback.
				startTimers();
			} else {
				// 已經通知過時長提示
				listener.showStatus(GuestStatus.normal, new TipsCallback() {
					public void onTipsDismissed() {
						startTimers();
					}
				});
			}
		} else if (time <= IlongSDK.packInfoModel.getGuest_model_config().getTipsTime()) {
			LogUtil.d("GuestManager1", "最大游玩时间: " + isShowTips);
			listener.showStatus(GuestStatus.timeOut, null);
		} else {
			LogUtil.d("GuestManager1", "正常游玩提示: " + isShowTips);
			listener.showStatus(GuestStatus.normal, new TipsCallback() {
				public void onTipsDismissed() {
					startTimers();
				}
			});
		}
		// ------判斷一下最大遊戲時間 ----end
	}

	private void tick() {
		long time = DeviceUtil.getData(IlongSDK.getActivity(), "guest_key_time" + getUid(), (long) (0));
		showTimeTip(time);

		// The saved value is floored at 0. With 3 seconds left, it is saved as 0; the next tick
		// then takes this branch, stops the timer, uploads the final value and marks the session
		// expired.
		if (time <= 0 && listener != null) {
			// 遊客過期了
			listener.showTip(buildTipText(time), true);
			timer.cancel();
			// 上报服务器
			syncTimeToServer();
			paused = true;
			expired = true;
		} else {
			if (!paused) {
				time -= 5;
			} else {
				LogUtil.info("暂停计时...");
			}
			saveLeftTime(Math.max(time, 0));
		}
	}

	/**
	 * 显示剩余时间
	 */
	private void showTimeTip(long time) {
		// 遊客提示，如果已經顯示過就不需要再顯示
		if (DeviceUtil.getData(IlongSDK.getActivity(), "guest_tips_time" + getUid(), (boolean) (false))) {
			return;
		}
		String tip = buildTipText(time);
		if (time <= IlongSDK.packInfoModel.getGuest_model_config().getTipsTime() && time > 0 && listener != null) {
			listener.showTip(tip, false);
			DeviceUtil.saveData(IlongSDK.getActivity(), "guest_tips_time" + getUid(), true);
		}
	}

	/**
	 * 获取当前用户uid，出错时返回空串
	 */
	private String getUid() {
		String uid = "";
		try {
			uid = IlongSDK.mUserInfo.getUid();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return uid;
	}

	/**
	 * 初始化游客剩余游戏时长
	 */
	private void initGuestTime() {
		// When Constant.Is_Overseas is false, a server allowance under one minute ends the session
		// before any stored value is read.
		if (!Constant.Is_Overseas) {
			// 判断剩余游戏时长是否小于一分钟
			if (IlongSDK.packInfoModel.getGuest_model_config().getLeftTime() < 60) {
				ToastUtils.showShort("剩余游玩时长已用完");
				listener.showStatus(GuestStatus.timeOut, null);
				return;
			}
			ToastUtils.showLong("剩余游玩时长: " + (IlongSDK.packInfoModel.getGuest_model_config().getLeftTime() / 60) + "分钟");
		}
		// Debug values are set before restoreLeftTime, which then skips the minimum step and
		// stores 240 seconds as is.
		if (IlongSDK.getInstance().isGuestDebugTime) {
			ToastUtils.showShort("当前游客游玩时间为2分钟提示，4分钟回调退出");
			IlongSDK.packInfoModel.getGuest_model_config().setLeftTime(4 * 60);
			IlongSDK.packInfoModel.getGuest_model_config().setTipsTime(2 * 60);
		}
		// 根據時間
		restoreLeftTime();

		checkTimeTips();
	}

	/**
	 * 恢复剩余游玩时长
	 */
	private void restoreLeftTime() {
		// 被恢复的时间
		long recoveryTime = DeviceUtil.getData(IlongSDK.getActivity(), "guest_key_time" + getUid(), (long) (-1));
		// 服务器保存的时间
		long leftTime = IlongSDK.packInfoModel.getGuest_model_config().getLeftTime();
		if(recoveryTime == -1) {
			LogUtil.info("本地没有时间记录，使用服务器时间");
			saveLeftTime(leftTime);
		} else {

			if (!IlongSDK.getInstance().isGuestDebugTime) {
				// 取游戏中保存的时间与服务器返回的时间比较，以较小的为准
				IlongSDK.packInfoModel.getGuest_model_config().setLeftTime(Math.min(recoveryTime, leftTime));
			}
			saveLeftTime(IlongSDK.packInfoModel.getGuest_model_config().getLeftTime());
		}
	}

	private void startTimers() {
		paused = false;
		started = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Unlike the underage timers, both tasks start with no delay, so the first tick and upload
		// run as soon as the timers start. The upload interval is the configured sync time, at
		// least 5 seconds.
		timer = new Timer(false);
		timer.schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 0, 5 * 1000);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				syncTimeToServer();
			}
		}, 0, (IlongSDK.packInfoModel.getGuest_model_config().getSyncTime() < 5 ? 5 : IlongSDK.packInfoModel.getGuest_model_config().getSyncTime()) * 1000);
	}

	/**
	 * Skipped in debug. The response is only logged and never changes the stored allowance.
	 */
	private void syncTimeToServer() {
		if (IlongSDK.getInstance().isGuestDebugTime) {
			LogUtil.d("GuestManager1", " 游客Debug 不上传游玩时间.");
			return;
		}
		long time = DeviceUtil.getData(IlongSDK.getActivity(), "guest_key_time" + getUid(), (long) (0));
		// 游客上传剩余时间
		String url = Constant.httpsHost + "/account/sync/play/guest";
		Map<String, Object> datas = new HashMap<String, Object>(0);
		datas.put("access_token", IlongSDK.mToken);
		datas.put("leftTime", time);
		HttpUtil.newHttpsIntance(IlongSDK.getActivity()).httpsPostJSON(IlongSDK.getActivity(), url, datas, new SdkJsonReqHandler(datas) {

			@Override
			public void ReqYes(Object state, String json) {
				RespModel rp = JsonParser.parseJson(json, RespModel.class);
				if (rp != null && rp.getErrno() == 200) {
					LogUtil.d("SdkJsonReqHandler", "同步时间成功.");
				} else {
					LogUtil.d("SdkJsonReqHandler", "同步时间失败." + json);
				}
			}

			@Override
			public void ReqNo(Object state, NetException reqEx) {
				reqEx.printStackTrace();
			}
		});
	}

	public void startGuest(GuestListener l) {
		this.listener = l;
		initGuestTime();
	}

	/**
	 * 保存游客游戏剩余时间
	 */
	public void saveLeftTime(long time) {
		DeviceUtil.saveData(IlongSDK.getActivity(), "guest_key_time" + getUid(), time);
	}

	/**
	 * 停止所有
	 */
	public void stop() {
		// Resets started, so resume does nothing until startGuest leads to new timers.
		paused = false;
		started = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * 暂停
	 */
	public void pause() {
		paused = true;
		if (timer != null) {
			// The cancelled Timer cannot be reused; resume replaces it through startTimers.
			timer.cancel();
		}
	}

	/**
	 * 恢复
	 */
	public void resume() {
		if (!expired && started) {
			paused = false;
			startTimers();
		}
	}
	
	public static enum GuestStatus {
		normal, // 正常游玩
		timeTips, // 时长提示
		upgrade, // 升级正式账号提示
		timeOut
		// 最大游玩时长
	}

	/**
	 * checkTimeTips passes a callback that starts the timers, or null when nothing should wait on
	 * the listener.
	 */
	public static interface TipsCallback {
		public void onTipsDismissed();
	}
}
