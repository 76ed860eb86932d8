/*
 * Maps one row of the ORMLite table tb_postdata, a queued analytics record. Each row holds device
 * and app details, a timestamp, the session and account, a payload string in data, and a send
 * status. The full constructor fills a row for insertion through PostDateDao, which later finds
 * and deletes rows by the app_id and sendtype columns. changePostDataModel copies the device and
 * app fields into a PostDateModel. ORMLite uses the no-argument constructor to build instances
 * when it reads rows back.
 */
package com.weltazo.database.table;

import android.os.Build;

import com.weltazo.em.SendType;
import com.weltazo.model.PostDateModel;
import com.weltazo.tool.DeviceUtil;
import com.weltazo.tool.Gamer;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 定义数据库表
 */
@DatabaseTable(tableName = "tb_postdata")
public class PostDateTable{

	/**
	 * The database assigns this on insert, so it stays 0 on a new object until PostDateDao.insert
	 * stores the row; updates find the row by this id.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Named app_id explicitly because PostDateDao's queries use that column name. Fields without a
	 * columnName are stored under their own field name.
	 */
	@DatabaseField(canBeNull = true, columnName = "app_id")
	private String appId;
	@DatabaseField
	private int platform;
	@DatabaseField
	private String channelId;
	@DatabaseField
	private String packageId;
	@DatabaseField
	private String apkVersion;
	@DatabaseField
	private String sdkVersion;
	@DatabaseField
	private Long ts;
	@DatabaseField
	private String ip;
	@DatabaseField
	private String deviceId;
	@DatabaseField
	private String manufacturer;
	@DatabaseField
	private String brand;
	@DatabaseField
	private String network;
	@DatabaseField
	private String resolution;
	@DatabaseField
	private String data;
	@DatabaseField
	private String gameAPPID;
	@DatabaseField
	private String accountId;
	@DatabaseField
	public String sessionId;
	@DatabaseField
	private String pixelRatio;
	@DatabaseField
	private int screenWidth;
	@DatabaseField
	private int screenHeight;
	@DatabaseField
	private int statusBarHeight;
	/**
	 * Set to the running device's API level when the object is built, including when ORMLite
	 * builds one before filling it from a row.
	 */
	@DatabaseField
	private int system = Build.VERSION.SDK_INT;	// Andriod系统版本在Build.VERSION.SDK_INT
	@DatabaseField
	private float fontSizeSetting;
	/**
	 * Static, so every instance shares one value, and setGameArea on any row changes it for all of
	 * them; it starts as unknown.
	 */
	@DatabaseField
	public static String gameArea = "unknown";
	/**
	 * Stored by ENUM_STRING as the enum constant's name in the sendtype column, which PostDateDao
	 * filters and deletes on; new rows start as WAIT.
	 */
	@DatabaseField(columnName = "sendtype", dataType = DataType.ENUM_STRING)
	public SendType sendType = SendType.WAIT;


	/**
	 * ORMLite needs this to create objects when it maps query results; fields keep their
	 * initializer defaults until ORMLite sets them.
	 */
	public PostDateTable() {
	}

	/**
	 * Copies the device, app, session and account fields; id, appId, ts, data and sendType are not
	 * carried over. The game app id is read from Gamer.gameAppId at call time rather than from
	 * this row's gameAPPID field, and gameArea is the shared static value.
	 */
	public PostDateModel changePostDataModel(){
		PostDateModel postDateModel = new PostDateModel();
		
		postDateModel.setApkVersion(this.apkVersion);
		postDateModel.setBrand(this.brand);
		postDateModel.setChannelId(this.channelId);
		postDateModel.setDeviceId(this.deviceId);
		postDateModel.setGameAPPID(Gamer.gameAppId);
		postDateModel.setGameArea(this.gameArea);
		postDateModel.setIp(this.ip);
		postDateModel.setManufacturer(this.manufacturer);
		postDateModel.setNetwork(this.network);
		postDateModel.setPackageId(this.packageId);
		postDateModel.setPlatform(this.platform);
		postDateModel.setResolution(this.resolution);
		postDateModel.setSdkVersion(this.sdkVersion);
		postDateModel.setSessionId(this.sessionId);
		postDateModel.setPixelRatio(this.pixelRatio);
		postDateModel.setScreenHeight(this.screenHeight);
		postDateModel.setScreenWidth(this.screenWidth);
		postDateModel.setStatusBarHeight(this.statusBarHeight);
		postDateModel.setSystem(this.system);
		postDateModel.setFontSizeSetting(this.fontSizeSetting);
		postDateModel.setAccountId(this.accountId);
		return postDateModel;
	}
	
	/**
	 * The timestamp comes from DeviceUtil.getOffsetTime() when the object is built. gameAPPID is
	 * left null, sendType stays WAIT and system stays the device API level.
	 */
	public PostDateTable(String appId, int platform,
			String channelId, String packageId, String apkVersion,
			String sdkVersion, Long ts, String ip, String deviceId,
			String manufacturer, String brand, String network,
			String resolution, String sessionId, String data,
			String pixelRatio, int screenWidth, int screenHeight,
			int statusBarHeight, float fontSizeSetting, String accountId) {
		this.appId = appId;
		this.platform = platform;
		this.channelId = channelId;
		this.packageId = packageId;
		this.apkVersion = apkVersion;
		this.sdkVersion = sdkVersion;
		this.ts = DeviceUtil.getOffsetTime();
		this.ip = ip;
		this.deviceId = deviceId;
		this.manufacturer = manufacturer;
		this.brand = brand;
		this.network = network;
		this.resolution = resolution;
		this.sessionId = sessionId;
		this.data = data;
		this.pixelRatio = pixelRatio;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.statusBarHeight = statusBarHeight;
		this.fontSizeSetting = fontSizeSetting;
		this.accountId = accountId;
	}
	
	
	public String getAccountId() {
		return accountId;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public String getAppId() {
		return appId;
	}

	public String getBrand() {
		return brand;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getData() {
		return data;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public float getFontSizeSetting() {
		return fontSizeSetting;
	}

	public String getGameAPPID() {
		return gameAPPID;
	}

	public String getGameArea() {
		return gameArea;
	}

	public int getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getNetwork() {
		return network;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getPixelRatio() {
		return pixelRatio;
	}

	public int getPlatform() {
		return platform;
	}

	public String getResolution() {
		return resolution;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public SendType getSendType() {
		return sendType;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getStatusBarHeight() {
		return statusBarHeight;
	}

	public int getSystem() {
		return system;
	}

	public Long getTs() {
		return ts;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setFontSizeSetting(float fontSizeSetting) {
		this.fontSizeSetting = fontSizeSetting;
	}

	public void setGameAPPID(String gameAPPID) {
		this.gameAPPID = gameAPPID;
	}

	/**
	 * Writes the static field, so the new area applies to every PostDateTable instance until the
	 * next call.
	 */
	public void setGameArea(String gameArea) {
		PostDateTable.gameArea = gameArea;
	}

	/**
	 * If the id is changed, a later PostDateDao.update writes to the row that has the new id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public void setPixelRatio(String pixelRatio) {
		this.pixelRatio = pixelRatio;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	/**
	 * Changes only this object; the stored sendtype stays the same until the row is passed to
	 * PostDateDao.update.
	 */
	public void setSendType(SendType sendType) {
		this.sendType = sendType;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		this.statusBarHeight = statusBarHeight;
	}

	public void setSystem(int system) {
		this.system = system;
	}

	public void setTs(Long ts) {
		this.ts = ts;
	}

	/**
	 * Lists the instance fields for logging but leaves out accountId and the shared gameArea.
	 */
	@Override
	public String toString() {
		return "PostDateTable{" +
				"id=" + id +
				", appId='" + appId + '\'' +
				", platform=" + platform +
				", channelId='" + channelId + '\'' +
				", packageId='" + packageId + '\'' +
				", apkVersion='" + apkVersion + '\'' +
				", sdkVersion='" + sdkVersion + '\'' +
				", ts=" + ts +
				", ip='" + ip + '\'' +
				", deviceId='" + deviceId + '\'' +
				", manufacturer='" + manufacturer + '\'' +
				", brand='" + brand + '\'' +
				", network='" + network + '\'' +
				", resolution='" + resolution + '\'' +
				", data='" + data + '\'' +
				", gameAPPID='" + gameAPPID + '\'' +
				", sessionId='" + sessionId + '\'' +
				", pixelRatio='" + pixelRatio + '\'' +
				", screenWidth=" + screenWidth +
				", screenHeight=" + screenHeight +
				", statusBarHeight=" + statusBarHeight +
				", system=" + system +
				", fontSizeSetting=" + fontSizeSetting +
				", sendType=" + sendType +
				'}';
	}
}
