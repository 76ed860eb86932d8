/*
 * Records a named button click for an account, with a timestamp and the fixed event name "button".
 */
package com.weltazo.model.operate;

public class SDKButtonClickModel {
	private String event = "button";
	private String accountId;
	private String buttonName;
	private long ts;

	public SDKButtonClickModel(String accountId, String buttonName, long ts) {
		this.accountId = accountId;
		this.buttonName = buttonName;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getButtonName() {
		return buttonName;
	}

	public long getTs() {
		return ts;
	}
}
