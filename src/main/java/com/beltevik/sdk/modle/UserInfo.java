/*
 * Holds the user's profile as returned by the server, with identity, contact, verification and
 * account type fields. UserCardDialog writes verify and age into the shared instance after a
 * successful certification.
 */
package com.beltevik.sdk.modle;

import com.beltevik.sdk.enums.UserType;


/**
 * 用户信息（/Oauth/User/detail 的 data）
 */
public class UserInfo {

    private String id;
    private String uid;
    private String name;
    private String nickname;
    private String phone;
    private String email;
    /**
     * A string, not a boolean: compare it with "1", which UserCardDialog stores on success; it is
     * null until set.
     */
    private String verify; // "1" 已实名
    /**
     * Stays 0 until the server or a certification reply supplies an age taken from the ID.
     */
    private int age;
    private int isUpgrade;
    /**
     * Either GUEST or NORMAL, and null until set.
     */
    private UserType userType;
    private String idcard;
    private String realname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getIsUpgrade() {
        return isUpgrade;
    }

    public void setIsUpgrade(int isUpgrade) {
        this.isUpgrade = isUpgrade;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
