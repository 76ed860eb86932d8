/*
 * Has the same fields as the role-login record, but event is fixed to "roleRegister". Values are
 * set once in the constructor and returned by getters. The class has no parameter check, so any
 * value, including null, is kept.
 */
package com.weltazo.model.account;

public class RoleRegister {
	private String event = "roleRegister";
	private String accountId;
	private String role_id;
	private String role_name;
	private String role_level;
	private long ts;

	public RoleRegister(String accountId, String role_id, String role_name, String role_level, long ts) {
		this.accountId = accountId;
		this.role_id = role_id;
		this.role_name = role_name;
		this.role_level = role_level;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getRole_id() {
		return role_id;
	}

	public String getRole_name() {
		return role_name;
	}

	public String getRole_level() {
		return role_level;
	}

	public long getTs() {
		return ts;
	}
}
