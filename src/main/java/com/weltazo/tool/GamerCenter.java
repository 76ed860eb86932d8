/*
 * Records game analytics events in a local database and uploads them in batches. Each public event
 * method builds a model, checks it where the model has a check, and passes it to buildQueueItem.
 * buildQueueItem serializes the model and stamps it with a per-event daily counter and the device
 * id. addData then copies that string into a shared device-info row and inserts the row. Uploading
 * starts only after the SDK login has stored a token; from then on, 20 or more pending rows, or a
 * flush from login, register, startup and several purchase events, hands the work to SendDataPool.
 * The context, login token, keys and account id are static and shared across instances, while the
 * row template and the login flags belong to each instance.
 */
package com.weltazo.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.weltazo.constant.SdkConfig;
import com.weltazo.database.dao.PostDateDao;
import com.weltazo.database.helper.DatabaseHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.GenderType;
import com.weltazo.em.PaymentType;
import com.weltazo.em.SendType;
import com.weltazo.em.TypeVirtualCurrency;
import com.weltazo.em.TypeVirtualItem;
import com.weltazo.inf.NetListener;
import com.weltazo.model.LocationData;
import com.weltazo.model.PostDateModel;
import com.weltazo.model.account.ExitModel;
import com.weltazo.model.account.LocationMode;
import com.weltazo.model.account.LoginModel;
import com.weltazo.model.account.LogoutModel;
import com.weltazo.model.account.MobileBindModel;
import com.weltazo.model.account.OnlineMode;
import com.weltazo.model.account.RegisterModel;
import com.weltazo.model.account.RoleLogin;
import com.weltazo.model.account.RoleRegister;
import com.weltazo.model.account.SetAccountTypeModel;
import com.weltazo.model.account.SetAgeModel;
import com.weltazo.model.account.SetGameServerModel;
import com.weltazo.model.account.SetGenderModel;
import com.weltazo.model.account.SetLevelModel;
import com.weltazo.model.account.TokenModel;
import com.weltazo.model.coin.BuyGift;
import com.weltazo.model.coin.BuyVirtualCurrency;
import com.weltazo.model.coin.BuyVirtualItemsByRC;
import com.weltazo.model.coin.BuyVirtualItemsByVC;
import com.weltazo.model.coin.ConsumeVirtualItem;
import com.weltazo.model.coin.ExchangeVCbyVC;
import com.weltazo.model.coin.ExchangeVCbyVI;
import com.weltazo.model.coin.ExchangeVIbyVI;
import com.weltazo.model.coin.OpenGift;
import com.weltazo.model.coin.SysGiveVC;
import com.weltazo.model.coin.SysGiveVI;
import com.weltazo.model.coin.VirtualCoin;
import com.weltazo.model.coin.VirtualItemType;
import com.weltazo.model.error.ErrorEvent;
import com.weltazo.model.level.LevelsBegin;
import com.weltazo.model.level.LevelsCompleteModel;
import com.weltazo.model.level.LevelsFailModel;
import com.weltazo.model.operate.ActivityLifeModel;
import com.weltazo.model.operate.ActivityTimeModel;
import com.weltazo.model.operate.CustomEvent;
import com.weltazo.model.operate.OtherEvent;
import com.weltazo.model.operate.SDKButtonClickModel;
import com.weltazo.model.operate.StartUpModel;
import com.obrelin.pingFramwork.TraceRouteListener;
import com.obrelin.pingFramwork.TraceRouteCore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamerCenter {

	/**
	 * Set from the session_id field of the init response that follows a successful login, and null
	 * until then.
	 */
	public static String session;// 游戏数据的session_id
	/**
	 * Non-null only after a login response with code 0. addData checks it to decide whether to
	 * upload and whether to retry the login, so rows stored while it is null stay in the database.
	 */
	public static TokenModel tokenModel;// 登录返回的数据
	public static String Tag = "GamerCenter";
	public static final String DEFAULT_VAULE = "unKnown";
	/**
	 * Both keys are saved by loginSDK, so addData can retry the login later with the same keys
	 * even though it passes none of its own.
	 */
	public static String access_key;// 游戏数据的login时候用到
	public static String secret_key;// 游戏数据的login时候用到
	/**
	 * The literal "unknown" counts as unset. initAccountId replaces it, an empty value or null
	 * with the device IMEI, while onPause replaces only null or empty.
	 */
	public static String accountId = "unknown";// 用户accountId

	private final String channel;
	/**
	 * Static, so the context of the most recently constructed instance is the one used by every
	 * instance.
	 */
	protected static Context context;
	/**
	 * Template row holding device and channel info, built lazily by initPostData. Every inserted
	 * row reuses this one object with only ts and data changed, and null means setup has not
	 * happened yet.
	 */
	private PostDateTable postDateTable = null;
	/**
	 * Start of the current visible period. It is reset in onResume and reported as the online
	 * span's start in onPause.
	 */
	private long sessionStartTime;
	private final SendDataPool sendDataPool;

	/**
	 * Starts true, so the first addData without a token triggers a login. Any server reply clears
	 * it, and a network failure sets it back.
	 */
	private boolean needLogin = true;// 是否需要在提前调用addData的场景进行login
	/**
	 * Prevents overlapping login requests. It is set before the request and cleared in both
	 * callbacks.
	 */
	private boolean loggingIn = false;// 是否正在进行login

	/**
	 * A null context or empty channel is only logged, not rejected; addData later drops every
	 * event while the channel is empty. The login starts right away and is asynchronous, so no
	 * upload can begin before its callback sets tokenModel.
	 */
	@SuppressLint("NewApi")
	public GamerCenter(Context context, String channel, String access_key, String secret_key, XZLoginCallBack loginCallBack) {
		if (context == null || channel == null || channel.isEmpty()) {
			Logd.e(Tag, "error ! context: " + (context == null) + ", channel: " + channel);
		}
		GamerCenter.context = context;
		this.channel = channel;
		this.sessionStartTime = DeviceUtil.getOffsetTime();
		this.sendDataPool = SendDataPool.getSdkCenterInit(context);
		loginSDK(access_key, secret_key, loginCallBack);
	}
	/**
	 * Falls back to the device IMEI when no real account id has been set, so rows built afterwards
	 * carry a device-based id.
	 */
	private void initAccountId(){
		if(accountId == null||accountId.length() == 0 || accountId.equals("unknown")){
			accountId = DeviceUtil.getIMEI(context);
		}
	}
	/**
	 * Reached once both the template row and the token exist, from addData, onPermissionEnd or the
	 * login callback. It records the location asynchronously, records a startup event that is
	 * flushed at once, and purges rows already sent.
	 */
	private void initData() {
		Logd.e(Tag, "====================>calling initData...");

		LocationManager.getLocation(context, new LocationManager.LocationListener() {
			@Override
			public void onEvent(LocationData location) {

				// The district and region code are sent as the "unKnown" default because
				// LocationData supplies neither.
				addLocationMode(location.getCountryCode(), // 国家
						location.getProvince(), // 省
						location.getCity(), // 市
						DEFAULT_VAULE, // 区 未获取到区
						DEFAULT_VAULE, // 地区编码 未获取到地区编码
						location.getLanguage(), // iso639-2中定义的语言简写
						location.getLanguageCountryCode()); // iso3166中定义的地区和国家代码
			}
		});

		startUp();

		deleteSentData();// 删除已发送成功数据
	}
	/**
	 * Counts rows for the current gameAppId that are waiting or previously failed. At 20 or more,
	 * for example 19 stored plus this new one, readyData starts an upload. Query errors are
	 * printed and ignored, so recording an event never throws.
	 */
	private void sendIfBatchReady() {
		try {
			ArrayList<PostDateTable> data = PostDateDao.queryByAppIdAndSendTypes(context, Gamer.gameAppId, SendType.WAIT, SendType.FAIL);
			Logd.e("tag_statis", "statisticDataNumber: " + data.size() + ", " + Gamer.gameAppId);
			if (data.size() >= 20) {
				Logd.e("tag_number", "data.size(): " + data.size());
				sendDataPool.readyData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Activity生命周期
	 * 
	 * @param activityName
	 * @param eventtype
	 */
	public void ActivityLife(String activityName, String eventtype) {
		Logd.d(Tag, "ActivityLife calling...");
		try {
			addData(buildQueueItem(new ActivityLifeModel(accountId, activityName, eventtype, DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Activity使用时长统计
	 * 
	 * @param dur
	 * @param activityName
	 */
	public void ActivityUserRunningTime(int dur, String activityName) {
		Logd.d(Tag, "ActivityUserRunningTime calling...");
		try {
			addData(buildQueueItem(new ActivityTimeModel(accountId, dur, activityName, DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * **************************************全局按钮统计**********************************
	 */
	/**
	 * 按钮点击次数统计 buttonName:按钮名称
	 */
	public void ButtonClick(String buttonName) {
		Log.d(Tag, "SDKButtonClick calling...");
		try {
			addData(buildQueueItem(new SDKButtonClickModel(accountId, buttonName, DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出游戏时统计用户停留时间
	 */
	public void ExitEvent() {
		Logd.e(Tag, "exitEvent calling...");
		try {
			addData(buildQueueItem(new ExitModel(accountId, DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param accountId
	 */
	public void Login(String accountId) {
		try {
			Logd.e(Tag, "login calling..");
			// The account id is stored before validation, so it stays in effect for later events
			// even when checkParams rejects this login record.
			GamerCenter.accountId = accountId;
			LoginModel loginModel = new LoginModel(accountId, DeviceUtil.getOffsetTime());
			if (!loginModel.checkParams()) {
				return;
			}
			addData(buildQueueItem(loginModel));
			// Login records are flushed right away instead of waiting for the 20-row threshold.
			// This call does not check tokenModel first.
			sendDataPool.readyData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param mobile
	 * @param status
	 *            手机绑定状态
	 */
	public void MobileBind(String mobile, boolean status) {
		Logd.e(Tag, "mobileBind calling..");
		try {
			MobileBindModel mobileBindModel = new MobileBindModel(accountId, mobile, DeviceUtil.getOffsetTime(), status);
			if (!mobileBindModel.checkParams()) {
				return;
			}
			addData(buildQueueItem(mobileBindModel));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @param eventKey
	 *            事件key
	 * @param aspectValue
	 *            事件位置
	 * 
	 */
	public void OtherEvent(String eventKey, String aspectValue) {
		Logd.e(Tag, "OtherEvent calling...");
		try {
			addData(buildQueueItem(new OtherEvent(accountId, eventKey, aspectValue, DeviceUtil.getOffsetTime())));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param reg_phone
	 * @param reg_email
	 * @param account
	 * @param reg_username
	 */
	public void Register(String reg_phone, String reg_email, String account, String reg_username) {
		Logd.e(Tag, "Register call...");
		try {
			// The static accountId marks the owning account. The account argument is a separate
			// field of the registration data.
			RegisterModel registerModel = new RegisterModel(accountId,reg_phone, reg_email, account, reg_username, DeviceUtil.getOffsetTime());
			if(!registerModel.checkParam()){
				return;
			}
			addData(buildQueueItem(registerModel));
			sendDataPool.readyData();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加数据到本地,data不可为空
	 * 
	 * @param data
	 */
	@SuppressLint("NewApi")
	public void addData(String data) {
		// A missing token starts a new login with the stored keys, unless a login is already
		// running or the last attempt got a server reply. The call does not wait, so this row is
		// still stored before authentication.
		if (tokenModel == null && !loggingIn && needLogin) {
			loginSDK(access_key, secret_key, null);
		}
		Logd.e("addData", "addData calling..."+data);
		// buildQueueItem returns "" when serialization fails, so such events stop here without
		// creating a row.
		if (data == null || data.isEmpty()) {
			Logd.e(Tag, "添加数据失败，因为数据不能为空");
			return;
		}
		// Lazy first-time setup. The nested addData calls that initData makes (startup and
		// location) find postDateTable already set, so they do not re-enter this block.
		if (postDateTable == null) {
			initAccountId();
			// No template can be built without a channel, and channel is final, so this instance
			// drops every event.
			if (TextUtils.isEmpty(channel)) {
				Logd.d("GamerCenter", "mSender is null, now return...");
				return;
			}
			initPostData(context, channel);
			if (tokenModel != null) {
				initData();// 初始化基数据
			}

		}
		// The shared template is changed in place before each insert, so each inserted row takes
		// the values current at that moment.
		postDateTable.setTs(DeviceUtil.getOffsetTime());
		postDateTable.setData(data);
		Logd.e(Tag, "添加数据:" + JSON.toJSONString(postDateTable));
		int _id = PostDateDao.insert(context, postDateTable);

		Logd.d(Tag, "数据ID:" + _id);
		// Rows stored before login stay in the database and are counted by a later
		// sendIfBatchReady once a token exists.
		if (tokenModel == null) {
			// 未认证 成功
			Logd.e(Tag, "用户未认证成功，添加数据后暂不发送");
			return;
		}
		sendIfBatchReady();

		// Table maintenance runs only when Logd.isDebug is set.
		if (Logd.isDebug) {
			cleanupData(_id);
		}
	}


	/**
	 * 玩家登陆
	 *
	 */
	public void addRoleLogin(String role_id,String role_name,String role_level) {
		Logd.e(Tag, "addRoleLogin calling..");
		try {
			addData(buildQueueItem(new RoleLogin(accountId,role_id,role_name,role_level,DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 玩家注册
	 *
	 */
	public void addRoleRegister(String role_id,String role_name,String role_level) {
		Logd.e(Tag, "addRoleLogin calling..");
		try {
			addData(buildQueueItem(new RoleRegister(accountId,role_id,role_name,role_level,DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 3.购买游戏礼包
	 * 
	 * @param giftName
	 *            礼包名称
	 */
	public void buyGift(String giftName, TypeVirtualCurrency currencyType, int currencyAmount, String orderId,
						PaymentType iapType) {
		Logd.e(Tag, "buyGift calling...");
		try {
			BuyGift buyGiftModel = new BuyGift(accountId, giftName, currencyType, currencyAmount,
					DeviceUtil.getOffsetTime(), orderId, iapType);
			if (!buyGiftModel.checkParams()) {
				return;
			}
			addData(buildQueueItem(buyGiftModel));
			// Gift purchases are flushed immediately, as are buyVirtualCurrency and
			// buyVirtualItemsByRC. Item purchases with virtual currency, exchanges and consumption
			// wait for the batch threshold.
			sendDataPool.readyData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 2.购买虚拟货币
	 * 
	 * @param amount
	 *            数量
	 */
	public void buyVirtualCurrency(String txName, int amount, TypeVirtualCurrency currencyType, int currencyAmount,
								   String orderId, PaymentType iapType) {

		Logd.e(Tag, "buyVirtualItemsByVC calling...");
		try {
			BuyVirtualCurrency buyVirtualCurrency = new BuyVirtualCurrency(accountId, txName, amount, currencyType,
					currencyAmount, DeviceUtil.getOffsetTime(), iapType, orderId);
			if (!buyVirtualCurrency.checkParams()) {
				return;
			}
			addData(buildQueueItem(buyVirtualCurrency));
			sendDataPool.readyData();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 5.使用RC购买VI
	 * 
	 * @param virtualItems
	 *            物品组
	 */
	public void buyVirtualItemsByRC(TypeVirtualCurrency currencyType, int currencyAmount,
									ArrayList<VirtualItemType> virtualItems, String orderId, PaymentType iapType) {
		Logd.e(Tag, "buyVirtualItemsByRC calling...");
		try {
			BuyVirtualItemsByRC buyVIByRC = new BuyVirtualItemsByRC(accountId, currencyType, currencyAmount,
					virtualItems, DeviceUtil.getOffsetTime(), orderId, iapType);
			if (!buyVIByRC.checkParams()) {
				return;
			}
			addData(buildQueueItem(buyVIByRC));
			sendDataPool.readyData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 4.使用VC购买VI
	 * 
	 * @param cCode
	 *            货币code
	 * @param cAmount
	 *            货币数量
	 * @param virtualItems
	 *            物品组
	 */
	public void buyVirtualItemsByVC(String cCode, int cAmount, ArrayList<VirtualItemType> virtualItems) {
		Logd.e(Tag, "buyVirtualItemsByVC calling...");
		try {
			BuyVirtualItemsByVC buyVirtualItemsByVC = new BuyVirtualItemsByVC(accountId, cCode, cAmount, virtualItems,
					DeviceUtil.getOffsetTime());
			if (!buyVirtualItemsByVC.checkParams()) {
				return;
			}
			addData(buildQueueItem(buyVirtualItemsByVC));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 10.玩家消费虚拟物品
	 * 
	 * @param currencyType
	 * @param vid
	 * @param cyquantity
	 */
	public void consumeVirtualItem(TypeVirtualItem currencyType, String vid, int cyquantity) {
		Logd.e(Tag, "consumeVirtualItem calling...");
		try {

			ConsumeVirtualItem consumeVirtualItem = new ConsumeVirtualItem(accountId, currencyType, vid, cyquantity,
					DeviceUtil.getOffsetTime());
			if (!consumeVirtualItem.checkParams()) {
				return;
			}
			addData(buildQueueItem(consumeVirtualItem));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义事件
	 *
	 * @param eventName
	 *            事件名称
	 * @param keyAndValue
	 *            自定义键值对儿
	 */
	public void custumEvent(String eventName, HashMap<String, String> keyAndValue) {
		Logd.e(Tag, "custumEvent calling...");
		try {
			// Unlike the other events, no accountId is passed here. The object returned by
			// CustomEvent.OnEvent goes through buildQueueItem's type dispatch.
			addData(buildQueueItem(CustomEvent.OnEvent(eventName, keyAndValue)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1.SDK错误事件
	 * 
	 * @param error
	 */
	public void errorReport(String error) {
		Logd.e(Tag, "errorReport calling...");
		try {
			// Crash reports forwarded by registerCrashHandler also arrive here.
			addData(buildQueueItem(new ErrorEvent(accountId, error, DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 9.VC兑换VC
	 * 
	 * @param cCodeSell
	 * @param cAmountSell
	 * @param cCodeBye
	 * @param cAmountBye
	 */
	public void exchangeVCbyVC(String cCodeSell, int cAmountSell, String cCodeBye, int cAmountBye) {
		Logd.e(Tag, "exchangeVCbyVC calling...");
		try {
			ExchangeVCbyVC exchangeVCbyVC = new ExchangeVCbyVC(accountId, cCodeSell, cAmountSell, cCodeBye,
					cAmountBye, DeviceUtil.getOffsetTime());
			if (!exchangeVCbyVC.checkParams()) {
				return;
			}
			addData(buildQueueItem(exchangeVCbyVC));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 7.VI兑换VC
	 * 
	 * @param cCodeBye
	 * @param cAmountBye
	 * @param virtualItems
	 */
	public void exchangeVCbyVI(ArrayList<VirtualItemType> virtualItems, String cCodeBye, int cAmountBye) {
		Logd.e(Tag, "exchangeVCbyVI calling...");
		try {

			ExchangeVCbyVI exchangeVCbyVI = new ExchangeVCbyVI(accountId, virtualItems, cCodeBye, cAmountBye,
					DeviceUtil.getOffsetTime());
			if (!exchangeVCbyVI.checkParams()) {
				return;
			}
			addData(buildQueueItem(exchangeVCbyVI));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 8.VI兑换VI
	 * 
	 * @param virtualItemsSell
	 * @param virtualItemsBuy
	 */
	public void exchangeVIbyVI(ArrayList<VirtualItemType> virtualItemsSell, ArrayList<VirtualItemType> virtualItemsBuy) {
		Logd.e(Tag, "exchangeVIbyVI calling...");
		try {
			ExchangeVIbyVI exchangeVIbyVI = new ExchangeVIbyVI(accountId, virtualItemsSell, virtualItemsBuy,
					DeviceUtil.getOffsetTime());
			if (!exchangeVIbyVI.checkParams()) {
				return;
			}
			addData(buildQueueItem(exchangeVIbyVI));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 11.用户launch事件统计
	 * 
	 */
	protected void startUp() {
		Logd.e(Tag, "startUp calling..");
		try {

			// StartUpModel carries no account id. Startup is the first event initData records, and
			// it is flushed right away.
			addData(buildQueueItem(new StartUpModel(DeviceUtil.getOffsetTime())));
			sendDataPool.readyData();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 游戏开始
	 * @param gameLevel 关卡
	 */
	public void gameBegin(String gameLevel) {
		Logd.e(Tag, "gameBegin calling...");
		try {
			LevelsBegin levelsBegin = new LevelsBegin(accountId, gameLevel, DeviceUtil.getOffsetTime());
			if(!levelsBegin.checkParams()){
				return;
			}
			addData(buildQueueItem(levelsBegin));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 游戏完成
	 * @param gameLevel
	 */
	public void gameComplete(String gameLevel) {
		Logd.e(Tag, "gameComplete calling...");
		try {
			LevelsCompleteModel levelsCompleteModel = new LevelsCompleteModel(accountId, gameLevel, DeviceUtil.getOffsetTime());
			if(!levelsCompleteModel.checkParams())
				return;
			addData(buildQueueItem(levelsCompleteModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 游戏失败
	 * @param gameLevel
	 * @param reason
	 */
	public void gameFail(String gameLevel, String reason) {
		Logd.e(Tag, "gameFail calling...");
		try {
			LevelsFailModel levelsFailModel = new LevelsFailModel(accountId, gameLevel, reason, DeviceUtil.getOffsetTime());
			if(!levelsFailModel.checkParams()){
				return;
			}
			addData(buildQueueItem(levelsFailModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 获取用户国家代码 */
	public void getCountry(Activity activity, LocationManager.LocationListener listener) {
		// Only forwards to LocationManager and records nothing; the result goes to the caller's
		// listener.
		LocationManager.getLocation(activity, listener);
	}

	public SendDataPool getSendDataPool() {
		return sendDataPool;
	}
	
	/**
	 * Returns without calling the callback when a login is already running or either key is empty.
	 * On response code 0 it parses the token from the data field, notifies the caller, and fetches
	 * the session through initGame. It then runs initData if the template row exists; otherwise
	 * that waits for the next addData or onPermissionEnd.
	 */
	public void loginSDK(final String access_key, final String secret_key,final XZLoginCallBack callback) {
		//正在登录或参数为空，退出
		if(loggingIn || TextUtils.isEmpty(access_key) || TextUtils.isEmpty(secret_key)){
			return;
		}
		loggingIn = true;
		GamerCenter.access_key = access_key;
		GamerCenter.secret_key = secret_key;
		NetClient.login(new NetListener() {
			@Override
			public void onSuccess(Object tag, String msg) {
				loggingIn = false;
				// Cleared on any server reply, including a non-zero code, so addData does not
				// start another login after that reply. Only a network failure re-enables it.
				needLogin = false;
				try {
					JSONObject jsonObject = new JSONObject(msg);
					int code = jsonObject.optInt("code",-1);
					if(code==0){//登录成功
						Logd.e(Tag,"======================>登录成功");
						tokenModel = JSON.parseObject(jsonObject.optString("data", ""), TokenModel.class);
						if(callback!=null){
							callback.onLoginSuccess();
						}
						initGame();//登录成功之后，初始化游戏
						if(postDateTable != null) {
							initData();
						}
					}else{
						Logd.e(Tag,"======================>登录失败code不为0:"+msg);
						if(callback!=null){
							callback.onLoginFailed();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Logd.e(Tag,"======================>登录失败数据异常:"+msg);
					if(callback!=null){
						callback.onLoginFailed();
					}
				}

			}

			@Override
			public void onFailure(Object tag, Exception e) {
				// Re-enables the automatic login in addData, so the next recorded event retries
				// with the stored keys.
				needLogin = true;
				loggingIn = false;
				Logd.e(Tag,"======================>登录失败Exception:"+e.getMessage());
				if(callback!=null){
					callback.onLoginFailed();
				}
			}
		});
	}


	/**
	 * 登出
	 */
	public void logout() {
		Logd.e(Tag, "logout calling...");
		try {
			addData(buildQueueItem(new LogoutModel(accountId, DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 离开界面
	 */
	public void onPause() {
		Logd.e(Tag, "onPasue calling...");
		try {
			// The span runs from sessionStartTime, set by the constructor or the last onResume, to
			// now. For example, a resume at 10000 and a pause at 70000 report start 10000 and end
			// 70000.
			OnlineMode onlineMode = new OnlineMode();

			// Only null or empty ids are replaced here; the "unknown" default passes through
			// unchanged.
			if(accountId == null||accountId.length() == 0){
				accountId = DeviceUtil.getIMEI(context);
			}
			Logd.e(Tag, "accountId: "+accountId);
			onlineMode.setAccountId(accountId);
			onlineMode.setStart(sessionStartTime);
			onlineMode.setEnd(DeviceUtil.getOffsetTime());
			onlineMode.setTs(DeviceUtil.getOffsetTime());

			String event = buildQueueItem(onlineMode);
			Logd.d(Tag, "online事件添加：" + JSON.toJSONString(onlineMode));
			addData(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 权限申请结束，开始初始化
	 */
	public void onPermissionEnd() {
		Logd.e(Tag, "onPermissionEnd calling...");
		// Rebuilds the template row every time, without the channel check addData makes. Device
		// info read here replaces what an earlier initPostData call stored.
		initAccountId();
		initPostData(context, channel);
		if (tokenModel!= null) {
			initData();// 初始化基数据
		}
	}
	/**
	 * 进入界面
	 */
	public void onResume() {
		Logd.e(Tag, "onResume calling...");
		this.sessionStartTime = DeviceUtil.getOffsetTime();
	}

	/**
	 * 11.非购买类礼包开启游戏
	 * 
	 * @param giftName
	 * @param virtualItems
	 * @param vCurrencies
	 */
	public void openGift(String giftName, ArrayList<VirtualItemType> virtualItems,
						 ArrayList<VirtualCoin> vCurrencies) {
		Logd.e(Tag, "openGift calling...");
		try {
			OpenGift openGift = new OpenGift(accountId, giftName, virtualItems, vCurrencies,
					DeviceUtil.getOffsetTime());
			if (!openGift.checkParams()) {
				return;
			}
			addData(buildQueueItem(openGift));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void registerCrashHandler(){
		if (context == null) {
			return;
		}
		// Crash reports are re-recorded as error events through errorReport, so they follow the
		// same queue and login rules as other events.
		CrashHandler.getInstance(context,new CrashReportListener() {

			@Override
			public void onCrashReport(String crashReport) {
				errorReport(crashReport);
			}

		});
			
	}
	public void sendDataImmediately() {
		if(sendDataPool == null)
			return;
		sendDataPool.readyData();
	}

	public void setAccount(String accountId) {
		// A null id is ignored, keeping the previous or default value.
		if (accountId != null) {
			GamerCenter.accountId = accountId;
		}
	}

	public void setAccountType(String accountType) {
		Logd.e(Tag, "setAccountType calling...");
		try {
			SetAccountTypeModel setAccountTypeModel = new SetAccountTypeModel(accountId,accountType, DeviceUtil.getOffsetTime());
			if (!setAccountTypeModel.checkParams()) {
				return;
			}
			addData(buildQueueItem(setAccountTypeModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setAge(int age) {
		Logd.e(Tag, "setAge calling...");
		try {
			SetAgeModel setAgeModel = new SetAgeModel(accountId, age, DeviceUtil.getOffsetTime());
			if (!setAgeModel.checkParams()) {
				return;
			}
			addData(buildQueueItem(setAgeModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGameArea(String gameArea) {
		Logd.e(Tag, "setGameArea calling...");
		// Changes only the template row, which affects rows inserted afterwards; called before the
		// template exists, the value is lost. setGameServer instead sets the static
		// PostDateModel.gameArea and records an event.
		if(postDateTable != null) {
			postDateTable.setGameArea(gameArea);
		}else{
			Logd.e(Tag, "设置区服失败，因为数据模型为空，请检查是否初始化");
		}
		
	}
	/**
	 * 
	 * @param gameArea 区服的名称
	 */
	public void setGameServer( String gameArea) {
		Logd.e(Tag, "setGameServer calling...");
		try {
			// The static area is set before validation, so it changes even when checkParams
			// rejects the event.
			PostDateModel.gameArea = gameArea;
			SetGameServerModel setGameServerModel = new SetGameServerModel(accountId, gameArea, DeviceUtil.getOffsetTime());
			if(!setGameServerModel.checkParams()){
				return;
			}
			addData(buildQueueItem(setGameServerModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setGender(GenderType gender) {
		Logd.e(Tag, "setGender calling...");
		try {
			// The gender is sent as its enum ordinal, so reordering the GenderType constants
			// changes the values reported.
			addData(buildQueueItem(new SetGenderModel(accountId, gender.ordinal(), DeviceUtil.getOffsetTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLevel(int level) {
		Logd.e(Tag, "setLevel calling...");
		try {
			SetLevelModel setLevelModel = new SetLevelModel(accountId,level, DeviceUtil.getOffsetTime());
			if(!setLevelModel.checkParams()){
				return;
			}
			addData(buildQueueItem(setLevelModel));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRoleId(String roleId) {
		if(sendDataPool!=null){
			// Written straight into the pool's field; nothing is recorded as an event.
			sendDataPool.roleId = roleId;
		}else{
			Logd.e("tag","sendDataPool is null !");
		}
	}

	public void setTracerouteEventWithHost(final Activity activity, String host){
		// The listener is set on a shared TraceRouteCore instance, so a later call replaces it.
		// Errors are posted to the UI thread and shown as a short toast.
		TraceRouteCore.Companion.getInstance().setRouterListener(new TraceRouteListener() {
			@Override
			public void OnNetTraceError(int errCode, final String errMsg) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity,errMsg,Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void OnNetTraceUpdated(String traceInfo) {

			}

			@Override
			public void OnNetTraceFinished(String traceInfo) {
				// The finished trace text must be a JSON object. It is recorded as a "traceroute"
				// event and flushed at once, and text that fails to parse is dropped.
				try {
					JSONObject jsonObject = new JSONObject(traceInfo);
					setTracerouteEventWithHost("traceroute",jsonObject);
					sendDataImmediately();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		TraceRouteCore.Companion.getInstance().startRouter(activity,host,null,null,null);

	}
	/**
	 * 系统送虚拟货币
	 * 
	 * @param cCode
	 * @param cAmount
	 * 
	 */
	public void sysGiveVC(String cCode, int cAmount) {
		Logd.e(Tag, "sysGiveVC calling...");
		try {
			SysGiveVC sysGiveVC = new SysGiveVC(accountId, cCode, cAmount, DeviceUtil.getOffsetTime());
			if (!sysGiveVC.checkParams()) {
				return;
			}
			addData(buildQueueItem(sysGiveVC));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 系统送虚拟物品
	 * 
	 * @param virtualItems
	 * 
	 */
	public void sysGiveVI(ArrayList<VirtualItemType> virtualItems) {
		Logd.e(Tag, "sysGiveVI calling...");
		try {
			SysGiveVI sysGiveVI = new SysGiveVI(accountId, virtualItems, DeviceUtil.getOffsetTime());
			if (!sysGiveVI.checkParams()) {
				return;
			}
			addData(buildQueueItem(sysGiveVI));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取tracerout数据
	 * @param eventName
	 * @param tracerouteJsonObject
	 */
	public void setTracerouteEventWithHost(String eventName,JSONObject tracerouteJsonObject) {
		Logd.e(Tag, "custumEvent calling...");
		try {
			// event and ts overwrite any keys of the same name, and the caller's object is changed
			// in place.
			tracerouteJsonObject.put("event",eventName);
			tracerouteJsonObject.put("ts",DeviceUtil.getOffsetTime());
			addData(buildQueueItem(tracerouteJsonObject));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initGame() {
		// Requests session data once after each successful login. A failure is only logged, and no
		// retry is scheduled here.
		NetClient.init(new NetListener() {
			@Override
			public void onSuccess(Object tag, String msg) {
				if (msg == null) {
					Logd.e(Tag, "init failed");
					return;
				}
				Logd.e(Tag, msg);
				try {
					JSONObject jsonObject = new JSONObject(msg);
					JSONObject data = jsonObject.getJSONObject("data");
					//服务器时间与本地时间相差
					SdkConfig.serverTimeOffset = data.optLong("server_time") - System.currentTimeMillis();
					session = data.optString("session_id");
					Logd.e(Tag, "game data, init success");
				} catch (Exception e) {
					e.printStackTrace();
					Logd.e(Tag, "初始化数据解析异常,数据初始化失败");
				}
			}
			@Override
			public void onFailure(Object tag, Exception e) {
				Logd.d("Init", "onFailure, " + e);
				Logd.e(Tag, "初始化失败！请求服务器失败,等待下次重试");
			}
		});
	}

	/**
	 * 清理数据 数据ID为1000的倍数时删除已发成功数据，ID超过200000时重建表
	 *
	 */
	private void cleanupData(int _id) {
		// Only a row id that is an exact multiple of 1000 purges sent rows. The trim branch runs
		// only for ids above 200000 that are not multiples, so id 201000 purges while 201001
		// trims.
		if (_id % 1000 == 0) {
			PostDateDao.deleteBySendType(context, SendType.SUCCESSS);
			Logd.d(Tag, "清理数据");
			Logd.e("SendDataPool", "清理数据, 总条数：" + _id);
		} else if (_id > 200000) {
			// ID过大则进行trimOverflowData操作
			trimOverflowData();
			Logd.d(Tag, "清理表");
		}
	}

	/**
	 * 
	 * 清空表后重新写入原有数据，数据超过1000条时不再写入
	 * 
	 */

	private void trimOverflowData() {
		// All rows are read before resetTables and written back only when there are at most 1000.
		// Above that they are discarded, and a DataException event records the count, entering the
		// fresh table through addData.
		ArrayList<PostDateTable> datas = PostDateDao.queryAll(context);
		DatabaseHelper.getInstance(context).resetTables();

		if (datas != null) {
			if (datas.size() > 1000) {
				Logd.e("SendDataPool", "数据库中数据总条数：" + datas.size());
				OtherEvent("DataException", "datas.size:" + datas.size() + " 条数据可能丢失");
			} else {
				for (PostDateTable data : datas) {
					PostDateDao.insert(context, data);
				}
			}
		}
	}

	/**
	 * 删除已发成功数据
	 *
	 */
	private void deleteSentData() {
		try {
			// Throwable is caught so a database failure here does not propagate to addData or the
			// login callback.
			PostDateDao.deleteBySendType(context, SendType.SUCCESSS);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * queue item
	 * 
	 */
	protected String buildQueueItem(Object model) {
		// Serializes the model, then keeps a counter per event name in a stored JSON array of
		// {EVENT, TIME, INDEX} entries. The count is written into the output as "tick", along with
		// the IMEI as "nodeId". It increments within a day and restarts at 1 on a new day or for
		// an unseen event, so a stored INDEX 3 for "login" from the same day yields tick 4. Any
		// failure returns an empty string, which addData rejects.
		Logd.e(Tag, "getQueueItem calling...");
		String msg;
		// JSONObject and String inputs are used as they are, and any other object goes through
		// fastjson. A null model becomes an error event, so something is still recorded.
		if (model instanceof JSONObject) {
			msg = model.toString();
		} else if (model instanceof String) {
			msg = (String) model;
		} else if (model != null) {
			msg = JSON.toJSONString(model);
		} else {
			msg = JSON.toJSONString(new ErrorEvent(accountId, "getQueueItem发送错误", DeviceUtil.getOffsetTime()));
		}
		String indexKey = DateUtil.getIndexKey(context);
		try {
			JSONObject jsonObject = new JSONObject(msg);
			String event = jsonObject.optString("event");
			String index = "INDEX";
			String time = "TIME";
			int newIndex = 1;
			if (!indexKey.isEmpty()) {  //之前已经有index数据
				JSONArray jsonArray = new JSONArray(indexKey);
				int oldObjectIndex = -1;  //event对应的旧key位置
				// When several entries share the event name, the last one wins, because the loop
				// keeps overwriting oldObjectIndex.
				for (int n = 0; n < jsonArray.length(); n++) { //获取event对应的旧key
					JSONObject eventItem = jsonArray.getJSONObject(n);
					String eventString = eventItem.optString("EVENT");
					if (eventString.equals(event)) {
						oldObjectIndex = n;
					}
				}
				JSONArray newJsonArray = new JSONArray();
				JSONObject item = new JSONObject();
				long newTime = DeviceUtil.getOffsetTime();
				if (oldObjectIndex != -1) {//tick index已有当前event数据，这里要对上一个事件的index值+1
					JSONObject oldObject = jsonArray.getJSONObject(oldObjectIndex);
					//old的值和当前值在同一天，更新index
					long oldTime = oldObject.optLong(time);
					// Same day: every other entry is copied and the counter continues from the
					// stored INDEX. A missing INDEX reads as 0, which yields 1.
					if (DateUtil.isSameDay(oldTime, newTime)) {  //同一天的操作
						for (int n = 0; n < jsonArray.length(); n++) { //添加旧key index之外的值
							if (n != oldObjectIndex) {
								newJsonArray.put(jsonArray.get(n));
							}
						}
						JSONObject oldItem = jsonArray.getJSONObject(oldObjectIndex);
						int oldValue = oldItem.optInt(index);
						newIndex = oldValue + 1;
					} else { //不同天的操作
						for (int n = 0; n < jsonArray.length(); n++) { //添加旧key index之外的值
							if (n != oldObjectIndex) {
								newJsonArray.put(jsonArray.get(n));
							}
						}
					}
				} else {//tick index 当前event数据没有，直接添加
					for (int n = 0; n < jsonArray.length(); n++) {
						newJsonArray.put(jsonArray.get(n));
					}
				}
				// 在newJsonArray添加新的key
				item.put(index, newIndex);
				item.put(time, newTime);
				item.put("EVENT", event);
				newJsonArray.put(item);
				String indexJsonString = newJsonArray.toString();
				DateUtil.saveIndexKey(context, indexJsonString);
			} else {//第一次执行
				// With no stored index yet, the first event of any name starts at tick 1.
				JSONArray ja = new JSONArray();
				JSONObject json_index = new JSONObject();
				json_index.put("EVENT", event);
				json_index.put(time, DeviceUtil.getOffsetTime());
				json_index.put(index, newIndex);
				ja.put(json_index);
				DateUtil.saveIndexKey(context, ja.toString());
			}
			jsonObject.put("tick", newIndex);
			// nodeId is read again for each event rather than taken from the template row.
			jsonObject.put("nodeId", DeviceUtil.getIMEI(context));
			return jsonObject.toString();
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 添加地区数据
	 * 
	 */
	private void addLocationMode(String country, String province, String city, String region, String regionCode,
			String language, String languageCode) {

		try {
			// Uses the accountId current when the location arrives, which may still be the IMEI
			// fallback.
			LocationMode locationModel = new LocationMode(accountId, country, province, city, region, regionCode,
					language, languageCode, DeviceUtil.getOffsetTime());
			String data = buildQueueItem(locationModel);
			Logd.e("locationMode---->" + data);
			addData(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 获取基本设备信息 */
	private void initPostData(Context context, String channelNum) {
		// Gamer.gameAppId is read at call time, so it must be set before the first event or
		// onPermissionEnd.
		String gameAppId = Gamer.gameAppId;
		String packageId = ConnectionInfo.get(context);
		String appVersionName = DeviceUtil.getAppVersion(context); // app版本名
		String ipAddress = DeviceUtil.getPhoneIp(); // 手机ip地址
		String phoneCode = DeviceUtil.getIMEI(context);
		String phoneManufacturer = DeviceUtil.getPhoneManufacturer(); // 手机生产商
		String phoneModel = DeviceUtil.getPhoneBrand(); // 手机型号
		String phoneNetType = DeviceUtil.getPhoneNetWork(context);// 上网方式
		String simResolution = DeviceUtil.getSIMResolution(context);// sim卡类型
		String randomString = DeviceUtil.getRandomString(32);
		String androidId = "";

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels; // 竖屏时横向像素，横屏时纵向像素
		int height = dm.heightPixels; // 竖屏时纵向像素，横屏时横向像素
		int gcd = DeviceUtil.gcd(width, height);// 分辨率 4:3
		// Both sides are divided by their gcd and height is listed first: 1080 by 1920 pixels
		// share 120, giving "16:9".
		String pixelRatio = (height / gcd) + ":" + (width / gcd);

		int statusBarHeight = DeviceUtil.getStatusBarHeight(context);
		float fontSizeSetting = DeviceUtil.getFontSize(context);
		// The row keeps the accountId from this call; setAccount changes only the static field, so
		// later account changes reach rows through the event payloads.
		postDateTable = new PostDateTable(gameAppId, 1, channelNum, packageId, appVersionName,
				"1.0.5", DeviceUtil.getOffsetTime(), ipAddress, phoneCode, phoneManufacturer, phoneModel,
				phoneNetType, simResolution, randomString, androidId, pixelRatio, width, height,statusBarHeight, fontSizeSetting,accountId);
	}

}
