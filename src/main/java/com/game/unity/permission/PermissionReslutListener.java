/*
 * Overriding the two-argument onFinish replaces its chaining, so the no-argument one is then not
 * called.
 */
package com.game.unity.permission;

/**
 * 权限申请结果回调。PermissionsManager 调用带结果的 onFinish；只关心"申请结束"的调用方实现无参的 onFinish 即可。
 */
public interface PermissionReslutListener {

    default void onFinish() {
    }

    default void onFinish(String[] permissions, int[] grantResults) {
        onFinish();
    }
}
