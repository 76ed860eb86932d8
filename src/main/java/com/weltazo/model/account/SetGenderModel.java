/*
 * Records a gender value for an account with a timestamp. The int is stored exactly as given, and
 * there is no range check.
 */
package com.weltazo.model.account;

public class SetGenderModel {
	private String event = "setGender";
	private String accountId;
	private int gender;
	private long ts;

	public SetGenderModel(String accountId, int gender, long ts) {
		this.accountId = accountId;
		this.gender = gender;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public int getGender() {
		return gender;
	}

	public long getTs() {
		return ts;
	}
}
