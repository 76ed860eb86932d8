/*
 * Holds one pending permission request: the request code that PermissionsManager matches against
 * incoming results, and the listener it notifies when that code's result arrives.
 */
package com.game.unity.permission;

public class PermissionRequest {
	/**
	 * 申请权限请求码
	 */
	public int requstCode;

	public PermissionReslutListener reslutListener;

	public PermissionRequest(PermissionReslutListener reslutListener, int requstCode) {

		this.reslutListener = reslutListener;
		this.requstCode = requstCode;
	}

	public int getRequstCode() {
		return requstCode;
	}

	public PermissionReslutListener getReslutListener() {
		return reslutListener;
	}

	public void setRequstCode(int requstCode) {
		this.requstCode = requstCode;
	}

	public void setReslutListener(PermissionReslutListener reslutListener) {
		this.reslutListener = reslutListener;
	}

}
