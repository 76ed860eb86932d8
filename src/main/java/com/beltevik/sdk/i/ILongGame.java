/*
 * Public entry points the game calls: init with its login, pay and exit callbacks, then login,
 * payment, user center, floating button and exit.
 */
package com.beltevik.sdk.i;

import android.app.Activity;
import android.os.Bundle;

/**
 * SDK 对外接口，由 IlongSDK 实现
 */
public interface ILongGame {

    void init(Activity activity, String appId, IlongLoginCallBack loginCallBack,
              ILongPayCallback payCallback, ILongExitCallback exitCallback);

    void hideFloatView();

    void showFloatView();

    void showUserCenter();

    void showBindEmail(ILongBindEmailCallBack bindEmailCallBack);

    void login();

    void exitSDK();

    void logout();

    void pay(Bundle bundle);
}
