/*
 * Records each non-empty appId once in tb_appid, keyed by the id itself.
 */
package com.weltazo.database.dao;

import android.content.Context;

import com.weltazo.database.helper.DatabaseHelper;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.tool.DeviceUtil;

public class AppIdDao {

	/**
	 * 记录 appId，已有的不重复记录
	 */
	public static synchronized void insertAppId(Context context, String appId) {
		if (appId == null || appId.isEmpty()) {
			return;
		}
		try {
			// createIfNotExists leaves an existing row with the same id untouched, and any
			// database error is printed and swallowed.
			DatabaseHelper.getInstance(context).getAppIdDao()
					.createIfNotExists(new AppIdTable(appId, DeviceUtil.getOffsetTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
