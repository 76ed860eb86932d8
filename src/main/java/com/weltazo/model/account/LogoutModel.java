/*
 * Logout event record: event is fixed to logout, and accountId and ts come only from the
 * constructor, with no checks.
 */
package com.weltazo.model.account;

public class LogoutModel {
	private String event = "logout";
	private String accountId;
	private long ts;

	public LogoutModel(String accountId, long ts) {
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
}
