/*
 * Records a failed game level, with an optional reason text and a timestamp. The event name is
 * fixed and the values come from the constructor.
 */
package com.weltazo.model.level;

public class LevelsFailModel {
	private String event = "levelsFail";
	private String accountId;
	private String gameLevel;
	private String reason;
	private long ts;

	public LevelsFailModel(String accountId, String gameLevel, String reason, long ts) {
		this.accountId = accountId;
		this.gameLevel = gameLevel;
		this.reason = reason;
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

	public String getReason() {
		return reason;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Only gameLevel must be non-empty; reason is not checked, so a null or "" reason still
		// passes.
		return notEmpty(gameLevel);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
