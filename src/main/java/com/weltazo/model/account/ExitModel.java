/*
 * Exit event record: event is fixed to exit, and accountId and ts come only from the constructor.
 */
package com.weltazo.model.account;

public class ExitModel {
	private String event = "exit";
	private String accountId;
	private long ts;

	public ExitModel(String accountId, long ts) {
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
