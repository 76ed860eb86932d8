/*
 * Mobile-binding event record that carries the account, the number, a timestamp and a status flag,
 * all set by the constructor.
 */
package com.weltazo.model.account;

public class MobileBindModel {
	private String event = "mobileBind";
	private String accountId;
	private String mobile;
	private long ts;
	private boolean status;

	public MobileBindModel(String accountId, String mobile, long ts, boolean status) {
		this.accountId = accountId;
		this.mobile = mobile;
		this.ts = ts;
		this.status = status;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getMobile() {
		return mobile;
	}

	public long getTs() {
		return ts;
	}

	public boolean isStatus() {
		return status;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Only the mobile number is required; an empty accountId still passes, and status has no
		// effect.
		return notEmpty(mobile);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
