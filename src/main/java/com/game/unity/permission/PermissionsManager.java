/*
 * Tracks permission requests sent through ActivityCompat and routes each result back to the
 * listener registered for it. requestPermissionsIfNecessaryForResult answers at once when every
 * permission is already held. Otherwise it records the listener under its request code and asks
 * the system. The host must forward the activity's result callback to onRequestPermissionsResult,
 * which removes the matching entry and calls its listener. The two collections are shared state:
 * an entry goes into both, or out of both, at the same step.
 */
package com.game.unity.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;

public class PermissionsManager {

	/**
	 * Pending requests in the order they were added; each entry's code is also in requestCodes.
	 */
	private ArrayList<PermissionRequest> requests = new ArrayList<PermissionRequest>();

	/**
	 * Codes still waiting for a result. HashSet.add refusing a duplicate is what stops a second
	 * request from reusing a code that is in flight.
	 */
	private HashSet<Integer> requestCodes = new HashSet<Integer>();

	private String Tag = this.getClass().getSimpleName();

	/**
	 * 获取各个权限的状态
	 *
	 * @param permissions
	 * @param context
	 * @return
	 */
	public int[] getPermissionStatus(String[] permissions, Context context) {
		int[] status = new int[permissions.length];

		for (int i = 0; i < permissions.length; i++) {
			// Each slot holds PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED, in the same
			// order as permissions.
			status[i] = ContextCompat.checkSelfPermission(context, permissions[i]);

		}
		return status;
	}

	/**
	 * 是否已经拥有所有权限
	 *
	 * @param permissions
	 * @param context
	 * @return
	 */
	public boolean hadAllPermissions(String[] permissions, Context context) {
		for (String permission : permissions) {
			// Stops at the first missing permission, so an empty array yields true.
			if (!hasPermission(context, permission)) {
				return false;
			}

		}
		return true;
	}

	/**
	 * 是否拥有某个权限
	 *
	 * @param context
	 * @param permission
	 */
	public synchronized boolean hasPermission(Context context, String permission) {
		// A null context counts as not granted rather than being passed to checkSelfPermission.
		if (context != null && ContextCompat.checkSelfPermission(context,
				permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 权限申请结果回调
	 *
	 * @param pRequestCode
	 * @param pPermissions
	 * @param pGrantResults
	 */
	public void onRequestPermissionsResult(int pRequestCode,
										   String[] pPermissions, int[] pGrantResults) {

		// The entry whose code equals pRequestCode is removed and notified. Its code leaves
		// requestCodes, so the same code can be used for a later request.
		for (int i = 0; i < requestCodes.size(); i++) {
			PermissionRequest p = requests.get(i);
			int code = p.getRequstCode();
			if (code == pRequestCode) {
				requestCodes.remove(pRequestCode);
				requests.remove(i);
				p.getReslutListener().onFinish(pPermissions, pGrantResults);
			}
		}

	}

	public static PermissionsManager mananger;

	/**
	 * Creates the single shared instance on the first call; later calls return the same object, so
	 * all requests and results share one set of pending entries.
	 */
	public static PermissionsManager getInstance() {

		if (mananger == null) {
			mananger = new PermissionsManager();
		}
		return mananger;
	}

	/**
	 * 是有某个权限申请请求正在运行
	 *
	 * @param requestCode
	 * @return
	 */
	public boolean requestPermissioning(int requestCode) {
		return requestCodes.contains(requestCode);
	}

	/**
	 * 添加申请请求，返回是否有效
	 *
	 * @param reslutListener
	 * @param requestCode
	 * @return
	 */
	private boolean addRequestListerner(
			PermissionReslutListener reslutListener, int requestCode) {

		// A code that is already pending makes add return false, so the duplicate is only logged
		// and never reaches the system dialog.
		if (requestCodes.add(requestCode)) {
			PermissionRequest request = new PermissionRequest(reslutListener,
					requestCode);
			requests.add(request);
			return true;
		} else {
			Log.e(Tag, "有相同的requestCode任务正在进行");
			return false;
		}

	}

	/**
	 * 申请权限的简易版本，如果你的应用有多个权限需要申请 请注意一次申请请使用一个requestCode，多次申请需要有多个
	 * requestCode，在权限请求到之后完成自己的功能
	 *
	 * @param activity
	 * @param permissions
	 * @param reslutListener
	 * @param requestCode
	 */
	public synchronized void requestPermissionsIfNecessaryForResult(
			Activity activity, String[] permissions,
			PermissionReslutListener reslutListener, int requestCode) {

		Log.e("tag", "build_version: " + Build.VERSION_CODES.M);
		// When everything is already granted, the listener is called synchronously with an
		// all-zero array (zero is PackageManager.PERMISSION_GRANTED), and nothing is recorded.
		if (hadAllPermissions(permissions, activity)) {
			// 已经有权限了
			Log.e("tag", "hadAllPermissions: " + Build.VERSION_CODES.M);
			reslutListener.onFinish(permissions,
					new int[permissions.length]);
			return;
		}
		// If the code is already pending, no request is sent and this listener is never called.
		if (addRequestListerner(reslutListener, requestCode)) {
			// 发起权限申请
			Log.e("tag", "addRequestListerner: " + Build.VERSION_CODES.M);
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}

	}
}
