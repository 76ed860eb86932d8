/*
 * Opens the ORMLite database as a process-wide singleton built on the application context, so it
 * does not hold on to any activity passed in. Both DAOs are created lazily and cached under the
 * instance lock. Any version bump drops both tables and recreates them, losing the stored rows.
 */
package com.weltazo.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.weltazo.database.table.AppIdTable;
import com.weltazo.database.table.PostDateTable;

import java.sql.SQLException;

/**
 * 数据库：tb_postdata（待发送数据）和 tb_appid
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "xz_game_data.db";
	private static final int DATABASE_VERSION = 1;
	private static DatabaseHelper instance;

	private Dao<PostDateTable, Integer> dao;
	private Dao<AppIdTable, String> appIdDao;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used; contexts passed later are ignored.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, PostDateTable.class);
			TableUtils.createTableIfNotExists(connectionSource, AppIdTable.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		resetTables();
	}

	public synchronized Dao<PostDateTable, Integer> getDao() throws SQLException {
		if (dao == null) {
			// This calls the inherited getDao(Class) overload, not this no-argument method.
			dao = getDao(PostDateTable.class);
		}
		return dao;
	}

	public synchronized Dao<AppIdTable, String> getAppIdDao() throws SQLException {
		if (appIdDao == null) {
			appIdDao = getDao(AppIdTable.class);
		}
		return appIdDao;
	}

	/** 删除并重建所有表 */
	public void resetTables() {
		try {
			// With ignoreErrors set to true, the drop goes ahead even when a table is missing.
			TableUtils.dropTable(connectionSource, PostDateTable.class, true);
			TableUtils.dropTable(connectionSource, AppIdTable.class, true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// onCreate does not use its database argument, so null works here and both tables are
		// recreated empty.
		onCreate(null, connectionSource);
	}
}
