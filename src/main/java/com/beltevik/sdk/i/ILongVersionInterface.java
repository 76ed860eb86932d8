/*
 * One-key login hooks: availability checks, setup with a key, then the login call.
 */
package com.beltevik.sdk.i;

/**
 * 一键登录
 */
public interface ILongVersionInterface {

    boolean canUseOneKeyLogin();

    boolean isOpenOneKeyLogin();

    void initOneKeyLogin(String pnvsKey);

    void doOneKeyLogin();
}
