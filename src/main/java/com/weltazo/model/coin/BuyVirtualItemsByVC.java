/*
 * Records items bought with an amount of a currency identified by its code string. The event name
 * is fixed and all values are set in the constructor.
 */
package com.weltazo.model.coin;

import java.util.ArrayList;

public class BuyVirtualItemsByVC {
	private String event = "buyVirtualItemsByVC";
	private String accountId;
	private String cCode;
	private int cAmount;
	private ArrayList<VirtualItemType> virtualItems;
	private long ts;

	public BuyVirtualItemsByVC(String accountId, String cCode, int cAmount, ArrayList<VirtualItemType> virtualItems, long ts) {
		this.accountId = accountId;
		this.cCode = cCode;
		this.cAmount = cAmount;
		this.virtualItems = virtualItems;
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

	public ArrayList<VirtualItemType> getVirtualItems() {
		return virtualItems;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Requires a non-empty cCode, cAmount of at least 1 and at least one list element. The
		// elements themselves are not checked, and neither is accountId.
		return notEmpty(cCode) && cAmount > 0 && (virtualItems != null && !virtualItems.isEmpty());
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
