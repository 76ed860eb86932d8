/*
 * Holds fixed lookup data that is built once when the class loads: a map from lowercase SQL
 * keywords to placeholder tokens, and an ordered list of analytics event names. The field
 * initializers create the empty collections before the static block fills them. Both collections
 * are public and mutable, so any code can read or change them.
 */
package com.weltazo.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsConstants {
	/**
	 * Keys are lowercase and HashMap lookups are case-sensitive, so "SELECT" finds no entry unless
	 * the caller lowercases it first. Each token wraps the keyword in # and puts an underscore
	 * before its last letter; for example, drop becomes #dro_p#.
	 */
	public static Map<String, String> sqlKeywordEscapes = new HashMap<String, String>();
	//所有事件的名称
	public static ArrayList<String> eventNames = new ArrayList<String>();
	
	static{
		initSqlKeywordEscapes();
		// Event names are appended in group order and the ArrayList keeps that order, so the base
		// events come first and startup comes last. A contains check on this list is linear and
		// case-sensitive.
		initEventNames();
	}
	
	private static void initSqlKeywordEscapes(){
		sqlKeywordEscapes.put("select","#selec_t#");
		sqlKeywordEscapes.put("case"  ,"#cas_e#"  );
		sqlKeywordEscapes.put("when"  ,"#whe_n#"  );
		sqlKeywordEscapes.put("then"  ,"#the_n#"  );
		sqlKeywordEscapes.put("sleep" ,"#slee_p#" );
		sqlKeywordEscapes.put("drop"  ,"#dro_p#"  );
		sqlKeywordEscapes.put("convert","#conver_t#");
		sqlKeywordEscapes.put("union" ,"#unio_n#" );
		sqlKeywordEscapes.put("waitfor","#waitfo_r#");
		sqlKeywordEscapes.put("delete","#delet_e#");
		sqlKeywordEscapes.put("update","#updat_e#");
		sqlKeywordEscapes.put("insert","#inser_t#");
		sqlKeywordEscapes.put("create","#creat_e#");
		sqlKeywordEscapes.put("alter" ,"#alte_r#" );
		sqlKeywordEscapes.put("execute","#execut_e#");
	}
	
	/**
	 * 初始化事件名称
	 */
	private static void initEventNames(){
		//初始化时，把所有事件名称放入到eventNames
		//基础事件
		eventNames.add("online");
		eventNames.add("location");
		eventNames.add("exit");
		
		//帐号事件
		eventNames.add("login");
		eventNames.add("logout");
		eventNames.add("mobileBind");
		eventNames.add("register");
		eventNames.add("setAccountType");
		eventNames.add("setAge");
		eventNames.add("setGameServer");
		eventNames.add("setGender");
		eventNames.add("setLevel");
		eventNames.add("buyGift");
		//充值相关
		eventNames.add("buyVirtualCurrency");
		eventNames.add("buyVirtualItemsByRC");
		eventNames.add("buyVirtualItemsByVC");
		eventNames.add("consumeVirtualItem");
		eventNames.add("exchangeVCbyVC");
		eventNames.add("exchangeVCbyVI");
		eventNames.add("exchangeVIbyVI");
		eventNames.add("openGift");
		eventNames.add("sysGiveVC");
		eventNames.add("sysGiveVI");
		
		//游戏系统事件
		eventNames.add("error");
		eventNames.add("levelsBegin");
		eventNames.add("levelsComplete");
		eventNames.add("levelsFail");
		//活动命中
		eventNames.add("activityLife");
		eventNames.add("activityTime");
		eventNames.add("other");
		
		/*点击事件*/
		eventNames.add("button");
		//启动事件
		eventNames.add("startup");
	}
}
