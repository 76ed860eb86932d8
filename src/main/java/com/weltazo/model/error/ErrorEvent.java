/*
 * Records an error text for an account with a timestamp and a fixed event name. There is no
 * parameter check, so a null error is kept.
 */
package com.weltazo.model.error;

public class ErrorEvent {
	private String event = "error";
	private String accountId;
	private String error;
	private long ts;

	public ErrorEvent(String accountId, String error, long ts) {
		this.accountId = accountId;
		this.error = error;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getError() {
		return error;
	}

	public long getTs() {
		return ts;
	}
}
