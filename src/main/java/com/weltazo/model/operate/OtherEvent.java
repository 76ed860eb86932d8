/*
 * Records a free-form event for an account: a key and a value string, with a timestamp. The event
 * name is fixed and nothing is validated.
 */
package com.weltazo.model.operate;

public class OtherEvent {
	private String event = "other";
	private String accountId;
	private String eventKey;
	private String aspectValue;
	private long ts;

	public OtherEvent(String accountId, String eventKey, String aspectValue, long ts) {
		this.accountId = accountId;
		this.eventKey = eventKey;
		this.aspectValue = aspectValue;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getEventKey() {
		return eventKey;
	}

	public String getAspectValue() {
		return aspectValue;
	}

	public long getTs() {
		return ts;
	}
}
