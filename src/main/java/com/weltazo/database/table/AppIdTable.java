/*
 * Holds one row per appId, which is the primary key, with a timestamp ts; the empty constructor
 * lets ORMLite build rows when reading.
 */
package com.weltazo.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 记录写入过数据的 appId
 */
@DatabaseTable(tableName = "tb_appid")
public class AppIdTable {
	@DatabaseField(id = true, columnName = "app_id")
	private String appId;
	@DatabaseField
	private Long ts;

	public AppIdTable() {
	}

	public AppIdTable(String appId, Long ts) {
		this.appId = appId;
		this.ts = ts;
	}
}
