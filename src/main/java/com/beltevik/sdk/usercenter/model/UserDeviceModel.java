/*
 * Holds one device record linked to a user: its identifiers, name, system version and last-seen
 * IP, location and time. Values pass through plain getters and setters with no validation.
 */
package com.beltevik.sdk.usercenter.model;

public class UserDeviceModel {
    private String deviceId;

    private String deviceName;

    /**
     * The record carries three identifiers: id for the record itself, deviceId for the device and
     * uid for the owning user, and each is set separately.
     */
    private String id;

    /**
     * This is a primitive long, so an unset value reads as 0 rather than null, and nothing here
     * fixes its time unit.
     */
    private long lastActiveTime;

    private String lastIp;

    private String lastLocation;

    private String sysVersion;

    private String uid;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getId() {
        return this.id;
    }

    public long getLastActiveTime() {
        return this.lastActiveTime;
    }

    public String getLastIp() {
        return this.lastIp;
    }

    public String getLastLocation() {
        return this.lastLocation;
    }

    public String getSysVersion() {
        return this.sysVersion;
    }

    public String getUid() {
        return this.uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public void setLastIp(String lastIp) {
        this.lastIp = lastIp;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
