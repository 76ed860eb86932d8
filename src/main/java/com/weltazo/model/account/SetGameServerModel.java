/*
 * Records which game area an account chose, with a timestamp. The values are set in the
 * constructor and the event name is fixed.
 */
package com.weltazo.model.account;

public class SetGameServerModel {
	private String event = "setGameServer";
	private String accountId;
	private String gameArea;
	private long ts;

	public SetGameServerModel(String accountId, String gameArea, long ts) {
		this.accountId = accountId;
		this.gameArea = gameArea;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getGameArea() {
		return gameArea;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Only gameArea is checked: null or "" fails, and any other string passes.
		return notEmpty(gameArea);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
