/*
 * Carries a "heartbeat" event naming an account and a timestamp, built once through its
 * two-argument constructor.
 */
package com.weltazo.model.account;

/**
 * There is no no-argument constructor, so every instance must be given an accountId and a ts when
 * it is created.
 */
public class HeartBeatModel {
	public HeartBeatModel(String accountId,long ts) {
		super();
		this.ts = ts;
		this.accountId=accountId;
	}

	private long ts;
	private String accountId;
	/**
	 * Public and also settable, so the "heartbeat" default can be replaced either directly or
	 * through setEvent.
	 */
	public String event = "heartbeat";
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

	@Override
	public String toString() {
		return "HeartBeatModel [event=" + event + ", accountId=" + accountId
				+ ", ts=" + ts + "]";
	}
}
