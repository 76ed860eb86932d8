/*
 * Records a system grant of an amount of one currency code to an account. The event name is fixed
 * and the values come from the constructor.
 */
package com.weltazo.model.coin;

public class SysGiveVC {
	private String event = "sysGiveVC";
	private String accountId;
	private String cCode;
	private int cAmount;
	private long ts;

	public SysGiveVC(String accountId, String cCode, int cAmount, long ts) {
		this.accountId = accountId;
		this.cCode = cCode;
		this.cAmount = cAmount;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getCCode() {
		return cCode;
	}

	public int getCAmount() {
		return cAmount;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Requires a non-empty cCode and cAmount of at least 1; accountId is not checked.
		return notEmpty(cCode) && cAmount > 0;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
