/*
 * A mutable bean that gathers one device's and app's attributes (IDs, brand, network, screen size,
 * IP, version strings, timestamps and a list of string data) so they can be carried together.
 * Instances are filled through setters, or through the public roleId and sessionId fields, and
 * read back through getters. The only shared state is gameArea, which is static, so every instance
 * sees the same value. toString renders a fixed subset of the fields for logging.
 */
package com.weltazo.model;

import android.os.Build;

import java.util.ArrayList;

public class PostDateModel {
    /**
     * Each of these String fields starts as null until set, except country, which starts as the
     * empty string, so callers testing for "not set" must handle both null and "".
     */
    private String appId, packageId,brand,ip,channelId, deviceId,accountId,idfaimei,
            manufacturer,apkVersion,network,sdkVersion,resolution,gameAPPID,country="",pixelRatio;
    /**
     * Boxed Long, so ts stays null until setTs is called; a caller that unboxes getTs() into a
     * long before that gets a NullPointerException.
     */
    private Long ts;
    private float fontSizeSetting;
    /**
     * system is filled with Build.VERSION.SDK_INT when the object is created, so it holds the
     * running device's API level unless setSystem overrides it; the other ints start at 0.
     */
    private int screenWidth,screenHeight,platform,statusBarHeight,system= Build.VERSION.SDK_INT;
    /**
     * Public and defaulting to "unknown", so code can read or replace roleId directly without the
     * accessors; setRoleId(null) leaves it null rather than restoring the default.
     */
    public String roleId="unknown";
    public String sessionId;
    /**
     * Holds whatever list setData receives, and null until then.
     */
    private ArrayList<String>data;

    public float getFontSizeSetting() {
        return fontSizeSetting;
    }

    public void setFontSizeSetting(float fontSizeSetting) {
        this.fontSizeSetting = fontSizeSetting;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getIdfaimei() {
        return idfaimei;
    }

    public void setIdfaimei(String idfaimei) {
        this.idfaimei = idfaimei;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
    /**
     * Static and public, so one value is shared by every instance and can be written without any
     * instance; it starts as "unknown".
     */
    public static String gameArea="unknown";

    public String getGameArea() {
        return gameArea;
    }

    /**
     * Although this is an instance method, it writes the static field, so calling it on one
     * instance changes what getGameArea returns on every other instance as well.
     */
    public void setGameArea(String gameArea) {
        PostDateModel.gameArea = gameArea;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public Long getTs() {
        return ts;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getGameAPPID() {
        return gameAPPID;
    }

    public void setGameAPPID(String gameAPPID) {
        this.gameAPPID = gameAPPID;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
     * this model.
     */
    public ArrayList<String> getData() {
        return data;
    }

    /**
     * Stores the caller's list by reference; later edits the caller makes to that list are seen
     * here too.
     */
    public void setData(ArrayList<String> data) {
        this.data = data;
    }
    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getPixelRatio() {
        return pixelRatio;
    }

    public void setPixelRatio(String pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    @Override
    public String toString() {
        // Only some fields are printed; for example accountId, idfaimei, country, the screen
        // sizes, roleId and gameArea are left out, so this output does not show the full state.
        return "PostDateModel [appId=" + appId + ", platform=" + platform
                + ", channelId=" + channelId + ", packageId=" + packageId
                + ", apkVersion=" + apkVersion + ", sdkVersion=" + sdkVersion
                + ", ts=" + ts + ", ip=" + ip + ", deviceId=" + deviceId
                + ", manufacturer=" + manufacturer + ", brand=" + brand
                + ", network=" + network+ ", resolution=" + resolution
                + ", data=" + data + ", gameAPPID=" + gameAPPID + ", sessionId="+sessionId+"]";
    }

}
