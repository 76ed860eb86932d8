/*
 * Game-side receiver of login results, logout with its LogoutType reason, and account switches;
 * success and switch carry a session string.
 */
package com.beltevik.sdk.i;

import com.beltevik.sdk.enums.LogoutType;

/**
 * 登录回调（游戏实现）
 */
public interface IlongLoginCallBack {

    void onSuccess(String session);

    void onFailed(String msg);

    void onCancel();

    void onLogout(LogoutType type);

    void onSwitchAccount(String session);
}
