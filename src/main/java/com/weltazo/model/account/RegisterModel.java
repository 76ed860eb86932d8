/*
 * Builds one account-registration event record with a fixed event name "register". All other
 * fields come from the constructor and have no setters. checkParam decides whether the record is
 * kept.
 */
package com.weltazo.model.account;

public class RegisterModel {
	private String event = "register";
	private String accountId;
	private String reg_phone;
	private String reg_email;
	private String account;
	private String reg_username;
	private long ts;

	public RegisterModel(String accountId, String reg_phone, String reg_email, String account, String reg_username, long ts) {
		this.accountId = accountId;
		this.reg_phone = reg_phone;
		this.reg_email = reg_email;
		this.account = account;
		this.reg_username = reg_username;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getReg_phone() {
		return reg_phone;
	}

	public String getReg_email() {
		return reg_email;
	}

	public String getAccount() {
		return account;
	}

	public String getReg_username() {
		return reg_username;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParam() {
		// Accepts the record if at least one of phone, email, account or username is non-empty;
		// accountId and ts are not checked. Example: only reg_email = "x" gives true, while all
		// four null or "" gives false.
		return notEmpty(reg_phone) || notEmpty(reg_email) || notEmpty(account) || notEmpty(reg_username);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
