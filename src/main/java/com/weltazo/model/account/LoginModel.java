/*
 * Login event record whose checkParams accepts it only when accountId is non-null and non-empty;
 * ts is not checked.
 */
package com.weltazo.model.account;

public class LoginModel {
	private String event = "login";
	private String accountId;
	private long ts;

	public LoginModel(String accountId, long ts) {
		this.accountId = accountId;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		return notEmpty(accountId);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
