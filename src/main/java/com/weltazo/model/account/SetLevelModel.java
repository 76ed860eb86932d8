/*
 * Records a level setting for an account, with a timestamp and a fixed event name.
 */
package com.weltazo.model.account;

public class SetLevelModel {
	private String event = "setLevel";
	private String accountId;
	private int level;
	private long ts;

	public SetLevelModel(String accountId, int level, long ts) {
		this.accountId = accountId;
		this.level = level;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public int getLevel() {
		return level;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// A level of 1 or more passes; 0 and negatives fail.
		return level > 0;
	}
}
