/*
 * Carries an "onResume" event with an account ID and a timestamp, filled through either
 * constructor or the setters.
 */
package com.weltazo.model.account;

public class OnResumeModel {
	private String event = "onResume";
	/**
	 * The no-argument constructor leaves this as "unKnown" and ts as 0; the two-argument
	 * constructor overwrites it, even with null.
	 */
	private String accountId = "unKnown";
	private long ts;

	public OnResumeModel() {
		super();
	}

	public String getAccountId() {
		return accountId;
	}

	public String getEvent() {
		return event;
	}

	public long getTs() {
		return ts;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public OnResumeModel(String accountId, long ts) {
		super();
		this.accountId = accountId;
		this.ts = ts;
	}

}
