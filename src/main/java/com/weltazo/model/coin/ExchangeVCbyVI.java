/*
 * Records items given up in exchange for an amount of one currency code. The event name is fixed
 * and the list reference is stored as passed.
 */
package com.weltazo.model.coin;

import java.util.ArrayList;

public class ExchangeVCbyVI {
	private String event = "exchangeVCbyVI";
	private String accountId;
	private ArrayList<VirtualItemType> virtualItems;
	private String cCodeBye;
	private int cAmountBye;
	private long ts;

	public ExchangeVCbyVI(String accountId, ArrayList<VirtualItemType> virtualItems, String cCodeBye, int cAmountBye, long ts) {
		this.accountId = accountId;
		this.virtualItems = virtualItems;
		this.cCodeBye = cCodeBye;
		this.cAmountBye = cAmountBye;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public ArrayList<VirtualItemType> getVirtualItems() {
		return virtualItems;
	}

	public String getCCodeBye() {
		return cCodeBye;
	}

	public int getCAmountBye() {
		return cAmountBye;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Needs at least one item, a non-empty currency code and an amount of at least 1. Example:
		// an empty list fails even with a valid code and amount.
		return (virtualItems != null && !virtualItems.isEmpty()) && notEmpty(cCodeBye) && cAmountBye > 0;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
