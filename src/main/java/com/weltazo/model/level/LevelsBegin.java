/*
 * Records that an account started the named game level, with a timestamp. The event name is fixed
 * and the values come from the constructor.
 */
package com.weltazo.model.level;

public class LevelsBegin {
	private String event = "levelsBegin";
	private String accountId;
	private String gameLevel;
	private long ts;

	public LevelsBegin(String accountId, String gameLevel, long ts) {
		this.accountId = accountId;
		this.gameLevel = gameLevel;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getGameLevel() {
		return gameLevel;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Only gameLevel is checked: null or "" fails, and any other string passes.
		return notEmpty(gameLevel);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
