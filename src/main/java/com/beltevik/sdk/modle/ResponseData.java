/*
 * Holds the two strings from the login reply, an access token and an app session, each with a
 * getter and a setter.
 */
package com.beltevik.sdk.modle;

/**
 * 登录接口 /v2/oauth/token 返回的 data
 */
public class ResponseData {

    private String access_token;
    private String app_session;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getApp_session() {
        return app_session;
    }

    public void setApp_session(String app_session) {
        this.app_session = app_session;
    }
}
