/*
 * Lazy singleton that reports one-key login as neither usable nor open and ignores its init key.
 * When asked to log in with one key, it falls back to the SDK login screen with argument 0.
 */
package com.beltevik.sdk.version;

import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.i.ILongVersionInterface;

/**
 *
 * 一键登录的默认实现，不支持一键登录。
 */
public class OneKeyLoginManager implements ILongVersionInterface {

    /**
     * The volatile field and the double check in getInstance allow at most one instance across
     * threads and let other threads see it fully built.
     */
    private static volatile OneKeyLoginManager instance;

    public static OneKeyLoginManager getInstance() {
        if (instance == null) {
            synchronized (OneKeyLoginManager.class) {
                if (instance == null) {
                    instance = new OneKeyLoginManager();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean canUseOneKeyLogin() {
        return false;
    }

    @Override
    public boolean isOpenOneKeyLogin() {
        return false;
    }

    @Override
    public void initOneKeyLogin(String pnvsKey) {

    }

    @Override
    public void doOneKeyLogin() {
        IlongSDK.getInstance().showLogin(0);
    }


}
