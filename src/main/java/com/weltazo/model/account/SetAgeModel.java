/*
 * Records an age setting for an account, with a timestamp and a fixed event name.
 */
package com.weltazo.model.account;

public class SetAgeModel {
	private String event = "setAge";
	private String accountId;
	private int age;
	private long ts;

	public SetAgeModel(String accountId, int age, long ts) {
		this.accountId = accountId;
		this.age = age;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public int getAge() {
		return age;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Open range at both ends: ages 1 to 149 pass, while 0, negatives and 150 or more fail.
		return age > 0 && age < 150;
	}
}
