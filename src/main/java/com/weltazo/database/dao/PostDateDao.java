/*
 * Static helpers over the tb_postdata table that work through the ORMLite dao of the
 * DatabaseHelper singleton. They insert rows after recording each row's app id through AppIdDao,
 * update rows, read all rows or read by app id and send types, and delete by send type. Each
 * method catches its own exceptions and prints them. Failure shows in the return value as -1, null
 * or false; update gives no sign of failure.
 */
package com.weltazo.database.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import com.weltazo.database.helper.DatabaseHelper;
import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.tool.Logd;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

public class PostDateDao {
	
	private static String logTag="b";
	/**
	 * Returned by insert when any step in it throws, so a failed insert can be told apart from a
	 * stored row.
	 */
	private static int defaultId = -1;
	
	/**
	 * Synchronized on the class, so concurrent inserts run one at a time. ORMLite's create writes
	 * the generated id back into the passed object, and that id is read back here.
	 */
	public static synchronized int insert(Context context,PostDateTable postDateTable){
		int id = defaultId;
		try {
			//首先记录这条数据的appid
			AppIdDao.insertAppId(context, postDateTable.getAppId());
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			dbHelper.getDao().create(postDateTable);
			id = postDateTable.getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public static void update(Context context,PostDateTable postDateTable) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		try {
			dbHelper.getDao().update(postDateTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static ArrayList<PostDateTable> queryAll(Context context) {
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		ArrayList<PostDateTable> postDateTableList = null;
		try {
			List<PostDateTable> list = dbHelper.getDao().queryForAll();
			postDateTableList = (ArrayList<PostDateTable>) list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return postDateTableList;
	}
	
	/**
	 * 根据 appId 和发送类型查询表中的数据, 最多100条
	 * @param context
	 * @param appId
	 * @return
	 */
	@SuppressLint("NewApi")
	public static ArrayList<PostDateTable> queryByAppIdAndSendTypes(Context context, String appId, SendType... types){
		// An empty appId or no types returns null, the same result as a failed query, so callers
		// must check for null.
		if (appId.isEmpty() || types==null || types.length==0){
			Logd.e(logTag, "参数不能为空"+"appid: "+appId.isEmpty()+", types: "+(types==null ? true : types.length==0));
			return null;
		}
		ArrayList<PostDateTable> postDateTableList = null;
		try {
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			QueryBuilder<PostDateTable, Integer> queryBuilder = dbHelper.getDao().queryBuilder();
			
			// Caps the result at 100 rows.
			Where<PostDateTable, Integer> where = queryBuilder.limit(100L).where();
			where.eq("app_id", appId);
			
			//sendtype 的条件先合并为一个 OR 子句, 再与 app_id 条件做 AND
			for(int i=0; i<types.length; i++){
				where.eq("sendtype", types[i]);
			}
			// Example with two types A and B: the clauses are app_id, A, B; or(2) folds the last
			// two into (A OR B), and and(2) joins that with app_id. With one type no OR is built,
			// and and(2) joins app_id with that single eq.
			if (types.length>1){
				where.or(types.length);
			}
			where.and(2);
			
			List<PostDateTable> list = where.query();
			postDateTableList = (ArrayList<PostDateTable>) list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return postDateTableList;
	}
	
	/**
	 * 删除特定的发送类型
	 * @param context
	 * @param type
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean deleteBySendType(Context context, SendType type){
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
		try{
			DeleteBuilder<PostDateTable,Integer> deleteBuilder = dbHelper.getDao().deleteBuilder();
			// The sendtype column holds the enum's name, so this deletes rows of exactly that type
			// for every app id.
			deleteBuilder.where().eq("sendtype", type);
			
			deleteBuilder.delete();
			// Returns true once the delete has run, even when no row matched.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
