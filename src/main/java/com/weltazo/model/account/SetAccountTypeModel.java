/*
 * Records a change of account type for one account, with a timestamp. The event name is fixed and
 * the values come only from the constructor.
 */
package com.weltazo.model.account;

public class SetAccountTypeModel {
	private String event = "setAccountType";
	private String accountId;
	private String accountType;
	private long ts;

	public SetAccountTypeModel(String accountId, String accountType, long ts) {
		this.accountId = accountId;
		this.accountType = accountType;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getAccountType() {
		return accountType;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Only accountType is checked: null or "" fails, and any other string passes, even one
		// made only of spaces.
		return notEmpty(accountType);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
