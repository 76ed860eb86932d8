/*
 * Enforces the play-time rules for an underage account: start() checks the allowed hours and the
 * daily allowance, then runs a shared Timer that counts down the stored remaining seconds and
 * reports them to the server at intervals. The remaining time is kept in device storage under a
 * key built from the user id, so tick, syncTimeToServer, refreshChildTime and saveLeftTime all
 * read and write the same value. The paused and expired flags decide whether time is counted and
 * whether a restart is allowed. Any refusal goes through forceLogout, which stops the timers and
 * logs the user out once; after that, resume does nothing.
 */
package com.beltevik.sdk.time;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.dialog.ChildDialog;
import com.beltevik.sdk.enums.LogoutType;
import com.beltevik.sdk.modle.RespModel;
import com.beltevik.sdk.support.JsonParser;
import com.beltevik.sdk.support.SdkTextProvider;
import com.beltevik.sdk.support.ToastUtils;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.tools.http.HttpUtil;
import com.beltevik.sdk.tools.http.NetException;
import com.beltevik.sdk.tools.http.SdkJsonReqHandler;
import com.beltevik.util.DeviceUtil;
import com.beltevik.util.LogUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildrenManager {

	/**
	 * While true, tick still saves the remaining time but does not subtract from it; pause and
	 * forceLogout set it, and startTimers, stopTimers and resume clear it.
	 */
	private boolean paused = false;
	/**
	 * Set only by forceLogout and never cleared here, so it blocks both a second logout and any
	 * restart through resume.
	 */
	private boolean expired = false;
	/**
	 * Static, so one Timer is shared by every instance; startTimers always cancels the previous
	 * one before creating a new one.
	 */
	private static Timer timer;

	/**
	 * 强制退出
	 */
	private void forceLogout(String tips) {
		// This acts once, also before the timers are started (a login refused by start()). Setting
		// expired makes later calls from tick or sync do nothing.
		if (!expired) {
			stopTimers();
			paused = true;
			expired = true;
			ToastUtils.showMainLong(tips);
			// The caller may be on a Timer thread, or in the login's success step on the UI thread,
			// so the logout callbacks are posted to the UI thread and run after it.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					IlongSDK.getInstance().logoutInner();
					IlongSDK.getInstance().callbackLogin.onLogout(LogoutType.CHILD);
				}
			});
		}
	}

	/**
	 * 是否新的一天了
	 */
	private boolean isNewDay() {
		long td = IlongSDK.packInfoModel.server_time;
		// The time of the last daily reset is stored per uid and defaults to 0 when missing, so
		// the first login for a uid normally counts as a new day.
		long time = DeviceUtil.getData(IlongSDK.getActivity(), "children_key_time_point" + getUid(), (long) (0));
		if (isSameDay(td, time)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 是否处于禁止游戏的时段（按小时判断），是则强制退出
	 */
	private boolean isInRestrictedHours(long time) {
		// A time of 0 means the caller had no server value, so the package's real time is used
		// instead.
		if (time == 0 && IlongSDK.packInfoModel != null) {
			time = IlongSDK.packInfoModel.getRealtime();
		}
		// The time is in seconds, and the hour is read in the device's default time zone. Play is
		// allowed only for hours in [morning, night): with morning 8 and night 21, hour 20 passes,
		// while hours 21 and 7 force a logout.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time * 1000);
		long t = calendar.get(Calendar.HOUR_OF_DAY);
		if (t < IlongSDK.packInfoModel.getChild_model_config().getNightTime() && t >= IlongSDK.packInfoModel.getChild_model_config().getMorningTime()) {
			return false;
		} else {
			forceLogout(SdkTextProvider.getUnderageBanText());
			return true;
		}
	}

	/**
	 * Both values are epoch seconds. They are the same day only if they are less than 86400
	 * seconds apart and have the same whole-day index. For 86399 and 86400 the gap is 1, but the
	 * indexes are 0 and 1, so the result is false. Day boundaries fall at UTC midnight, unlike the
	 * local hours in isInRestrictedHours.
	 */
	public static boolean isSameDay(long day1, long day2) {
		long dd = day1 - day2;
		if (dd < 86400 && dd > -86400 && dayOf(day1) == dayOf(day2)) {
			return true;
		}
		return false;
	}

	private static long dayOf(long day) {
		return day / (60 * 60 * 24);
	}

	/**
	 * 计算并判断时间是否超过限制时间
	 */
	private void tick() {
		// Runs every 5 seconds on the Timer thread. An allowance of zero or less logs the user
		// out; forceLogout sets paused, so the value is saved unchanged rather than lowered
		// further.
		long time = DeviceUtil.getData(IlongSDK.getActivity(), "children_key_time" + getUid(), (long) (0));
		if (time <= 0) {
			forceLogout(IlongSDK.packInfoModel.getChild_model_config().getIs_holiday() == 1 ? SdkTextProvider.getUnderageBanText() : SdkTextProvider.getUnderageTipsText());
		}
		if (!paused) {
			time -= 5;
		}
		saveLeftTime(time);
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
	 * 启用游戏剩余时长
	 */
	public void start() {
		// Without a uid, no limits are applied and no timers start.
		if (TextUtils.isEmpty(getUid())) {
			return;
		}
		applyLimits();
	}

	/**
	 * 是否年龄限制
	 */
	private void applyLimits() {
		// 设置Debug下的禁止游戏的时间
		if (IlongSDK.getInstance().isChildDebugTime) {
			IlongSDK.packInfoModel.getChild_model_config().setNightTime(IlongSDK.TIME_NIGHT_LIMITED);
			IlongSDK.packInfoModel.getChild_model_config().setMorningTime(IlongSDK.TIME_MORNING_LIMITED);
		}
		// 禁止游戏的时间
		if (isInRestrictedHours(0)) {
			return;
		}
		// This is the allowance from the server config, before refreshChildTime narrows it; less
		// than 60 seconds leads to a logout instead of timers.
		if (IlongSDK.packInfoModel.getChild_model_config().getClacTime() >= 60) {
			if (IlongSDK.getInstance().isChildDebugTime) {
				ToastUtils.showShort("当前未成年游玩时间为2分钟提示，4分钟回调退出");
				IlongSDK.packInfoModel.getChild_model_config().setLeftTime(4 * 60);
				IlongSDK.packInfoModel.getChild_model_config().setTipsTime(2 * 60);
			}
			// 修改为实际规定的时间
			if (IlongSDK.getInstance().isChangeChildTime) {
				IlongSDK.packInfoModel.getChild_model_config().setNightTime(IlongSDK.TIME_NIGHT_LIMITED);
				IlongSDK.packInfoModel.getChild_model_config().setMorningTime(IlongSDK.TIME_MORNING_LIMITED);
				ToastUtils.showLong("更新未成年游玩时间，不得早于:" + IlongSDK.TIME_MORNING_LIMITED + ":00,不得晚于:" + IlongSDK.TIME_NIGHT_LIMITED + ":00");
			}
			// refreshChildTime must run before startTimers so that the first tick reads the
			// allowance for the current day.
			refreshChildTime();
			startTimers();
		} else {
			forceLogout(SdkTextProvider.getUnderageTipsText());
		}
	}

	/**
	 * 重置游玩时间
	 */
	private void refreshChildTime() {

		long clacTime = IlongSDK.packInfoModel.getChild_model_config().getClacTime();

		// On a new day, the stored allowance is reset to the full server value and the reset time
		// moves to the current server time.
		if (isNewDay()) {
			LogUtil.info("每日时间已经重置");
			saveLeftTime(clacTime);
			DeviceUtil.saveData(IlongSDK.getActivity(), "children_key_time_point" + getUid(), IlongSDK.packInfoModel.server_time);
		}

		// 服务器返回的时间作为上限时长
		long leftTime = DeviceUtil.getData(IlongSDK.getActivity(), "children_key_time" + getUid(), (long) (0));
		// The smaller of the stored and server values wins: with 1800 stored and 3600 from the
		// server, 1800 is kept and written back below.
		IlongSDK.packInfoModel.getChild_model_config().setClacTime(Math.min(leftTime, clacTime));

		if (IlongSDK.packInfoModel.getChild_model_config().getClacTime() > 0 && IlongSDK.mUserInfo.getAge() < 18) {
			if (IlongSDK.getInstance().isChildTipsEnable) {
				ChildDialog cd = new ChildDialog(IlongSDK.getActivity());
				cd.show();
			}
		}

		saveLeftTime(IlongSDK.packInfoModel.getChild_model_config().getClacTime());
	}

	private void startTimers() {
		paused = false;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Both tasks run on one non-daemon Timer thread, so they never run at the same time. Ticks
		// start after 5 seconds and repeat every 5, and each tick takes 5 seconds off the
		// allowance.
		timer = new Timer(false);
		timer.schedule(new TimerTask() {
			public void run() {
				tick();
			}
		}, 5 * 1000, 5 * 1000);

		// syncTime 为上传游玩时间的间隔（秒），最小5秒
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				syncTimeToServer();
			}
		}, (IlongSDK.packInfoModel.getChild_model_config().getSyncTime() < 5 ? 5 : IlongSDK.packInfoModel.getChild_model_config().getSyncTime()) * 1000, (IlongSDK.packInfoModel.getChild_model_config().getSyncTime() < 5 ? 5 : IlongSDK.packInfoModel.getChild_model_config().getSyncTime()) * 1000);
	}

	private void syncTimeToServer() {
		if (IlongSDK.getInstance().isChildDebugTime) {
			LogUtil.d("ChildrenManager", " 未成年Debug 不上传游玩时间.");
			return;
		}
		// Without a token nothing is sent, and the local countdown goes on.
		if (TextUtils.isEmpty(IlongSDK.mToken)) {
			return;
		}
		long time = DeviceUtil.getData(IlongSDK.getActivity(), "children_key_time" + getUid(), (long) (0));
		// 上传未成年剩余游玩时间
		String url = Constant.httpsHost + "/account/sync/play";
		Map<String, Object> datas = new HashMap<String, Object>(0);
		datas.put("access_token", IlongSDK.mToken);
		datas.put("leftTime", time);
		HttpUtil.newHttpsIntance(IlongSDK.getActivity()).httpsPostJSON(IlongSDK.getActivity(), url, datas, new SdkJsonReqHandler(datas) {

			@Override
			public void ReqYes(Object state, String json) {
				RespModel rp = JsonParser.parseJson(json, RespModel.class);
				if (rp != null && rp.getErrno() == 200) {
					LogUtil.d("SdkJsonReqHandler", "同步时间成功.");
					try {
						JSONObject jsonObj = new JSONObject(rp.getData());
						long serverTime = jsonObj.optLong("server_time");
						// A successful sync rechecks the allowed hours using the server's time. A
						// missing server_time reads as 0, which falls back to the package time.
						isInRestrictedHours(serverTime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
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

	public void stopTimers() {
		// Clears paused so that a later startTimers or resume counts normally; forceLogout sets it
		// again right after this call.
		paused = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void saveLeftTime(long time) {
		if (TextUtils.isEmpty(getUid())) {
			DeviceUtil.saveData(IlongSDK.getActivity(), "children_key_time" + getUid(), 0L);
		}
		DeviceUtil.saveData(IlongSDK.getActivity(), "children_key_time" + getUid(), time);
	}

	/**
	 * 暂停
	 */
	public void pause() {
		paused = true;
		if (timer != null) {
			// The reference is kept, but a cancelled Timer cannot take new tasks, so resume goes
			// through startTimers, which builds a new one.
			timer.cancel();
		}
	}

	/**
	 * 恢复
	 */
	public void resume() {
		// Only a session that was not forced out can restart, and the countdown continues from the
		// stored value.
		if (!expired) {
			paused = false;
			startTimers();
		}
	}

}
