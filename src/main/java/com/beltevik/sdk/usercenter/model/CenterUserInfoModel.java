/*
 * Holds one user-centre profile as eleven string fields, read and written through plain getters
 * and setters with no checks or conversion. A field that was never set reads back as null, except
 * nickName and userName, which start as the empty string. toString joins every field into one line
 * for display.
 */
package com.beltevik.sdk.usercenter.model;

/**
 * 用户中心用户信息数据model
 */
public class CenterUserInfoModel {

    private String avatarPath;

    private String birthday;

    private String city;

    /**
     * isNamed, level and usedScore are stored as raw strings, and nothing here parses them, so
     * callers must read any numeric or yes/no meaning themselves.
     */
    private String isNamed;

    private String level;

    /**
     * Starting nickName as "" means a new model returns "" rather than null, but setNickName(null)
     * still stores null.
     */
    private String nickName = "";

    private String province;

    private String sex;

    private String uid;

    private String usedScore;

    private String userName = "";

    public String getAvatarPath() {
        return this.avatarPath;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public String getCity() {
        return this.city;
    }

    public String getIsNamed() {
        return this.isNamed;
    }

    public String getLevel() {
        return this.level;
    }

    public String getNickName() {
        return this.nickName;
    }

    public String getProvince() {
        return this.province;
    }

    public String getSex() {
        return this.sex;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUsedScore() {
        return this.usedScore;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIsNamed(String isNamed) {
        this.isNamed = isNamed;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsedScore(String usedScore) {
        this.usedScore = usedScore;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Fields are listed in a different order from their declarations, each wrapped in single
     * quotes, and unset fields print as the text null; a new instance shows birthday='null' but
     * nickName=''.
     */
    public String toString() {
        return "CenterUserInfoModel{birthday='" + this.birthday + '\'' + ", uid='" + this.uid + '\'' + ", province='" + this.province + '\'' + ", level='" + this.level + '\'' + ", city='" + this.city + '\'' + ", nickName='" + this.nickName + '\'' + ", sex='" + this.sex + '\'' + ", avatarPath='" + this.avatarPath + '\'' + ", isNamed='" + this.isNamed + '\'' + ", userName='" + this.userName + '\'' + ", usedScore='" + this.usedScore + '\'' + '}';
    }
}
