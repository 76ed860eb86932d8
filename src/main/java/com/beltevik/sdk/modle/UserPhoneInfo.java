/*
 * Serializable account record holding a username, two tokens, a timestamp, an account type, a
 * password, two boolean flags, a user_type tag and free-form content. Each of the two populating
 * constructors fills a different subset of fields, and everything else keeps Java defaults (null,
 * 0, false). getDate renders the stored time for display.
 */
package com.beltevik.sdk.modle;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserPhoneInfo implements Serializable {
    private String username;            //sdk用户名
    private String aToken;              //accessToken
    private String iToken;
    private long time;                  //账号添加后的时间戳
    private int type;                   //账号类型
    private String password;            //账号对应的密码
    private boolean isLastLogin;
    private boolean isSetPassword;

    /**
     * Starts as USER_NORMAL for the no-argument and token constructors, while the four-argument
     * constructor overwrites it with its argument, even when that is null.
     */
    private String user_type = "USER_NORMAL";      //账号处理信息
    private String content;

    public UserPhoneInfo() {
    }

    /**
     * Fills the credential fields, leaving the tokens and content null and time 0.
     */
    public UserPhoneInfo(String username, int type, String password, String user_type) {
        this.username = username;
        this.type = type;
        this.password = password;
        this.user_type = user_type;
    }

    /**
     * Fills the tokens and timestamp, leaving type 0, password null and user_type at USER_NORMAL.
     */
    public UserPhoneInfo(String username, String aToken, String iToken, long time) {
        this.username = username;
        this.aToken = aToken;
        this.iToken = iToken;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    /**
     * Reads time as milliseconds since the epoch and builds a new formatter on each call with the
     * default locale and time zone, putting two spaces between date and clock. For example, time 0
     * in a UTC zone yields "1970-01-01  00:00", which is also what an unset time prints.
     */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault()).format(new Date(time));
    }

    public String getPassword() {
        return password;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getUsername() {
        return username;
    }

    public String getaToken() {
        return aToken;
    }

    public String getiToken() {
        return iToken;
    }

    public boolean isLastLogin() {
        return isLastLogin;
    }

    public boolean isSetPassword() {
        return isSetPassword;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLastLogin(boolean lastLogin) {
        isLastLogin = lastLogin;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSetPassword(boolean setPassword) {
        isSetPassword = setPassword;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setaToken(String aToken) {
        this.aToken = aToken;
    }

    public void setiToken(String iToken) {
        this.iToken = iToken;
    }

    /**
     * Lists every field except the isLastLogin and isSetPassword flags.
     */
    @Override
    public String toString() {
        return "UserPhoneInfo{" +
                "username='" + username + '\'' +
                ", aToken='" + aToken + '\'' +
                ", iToken='" + iToken + '\'' +
                ", time=" + time +
                ", type=" + type +
                ", password='" + password + '\'' +
                ", user_type='" + user_type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
