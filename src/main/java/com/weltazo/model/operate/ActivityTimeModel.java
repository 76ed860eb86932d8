/*
 * Records a duration for a named activity and account, with a timestamp. The int dur is stored as
 * given, and the class has no check method.
 */
package com.weltazo.model.operate;

public class ActivityTimeModel {
	private String event = "activityTime";
	private String accountId;
	private int dur;
	private String activityName;
	private long ts;

	public ActivityTimeModel(String accountId, int dur, String activityName, long ts) {
		this.accountId = accountId;
		this.dur = dur;
		this.activityName = activityName;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public int getDur() {
		return dur;
	}

	public String getActivityName() {
		return activityName;
	}

	public long getTs() {
		return ts;
	}
}
