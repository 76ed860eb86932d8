/*
 * Online-session record filled through setters instead of a constructor, so start, end and ts stay
 * 0 and accountId stays null until set; nothing checks that end follows start.
 */
package com.weltazo.model.account;

public class OnlineMode {
	private String event = "online";
	private String accountId;
	private long start;
	private long end;
	private long ts;

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getTs() {
		return ts;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setEnd(long end) {
		this.end = end;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
