/*
 * Records a lifecycle event of a named activity, whose kind is given as a free string in
 * eventtype. The event name is fixed and nothing is validated.
 */
package com.weltazo.model.operate;

public class ActivityLifeModel {
	private String event = "activityLife";
	private String accountId;
	private String activityName;
	private String eventtype;
	private long ts;

	public ActivityLifeModel(String accountId, String activityName, String eventtype, long ts) {
		this.accountId = accountId;
		this.activityName = activityName;
		this.eventtype = eventtype;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getActivityName() {
		return activityName;
	}

	public String getEventtype() {
		return eventtype;
	}

	public long getTs() {
		return ts;
	}
}
