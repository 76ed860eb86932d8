/*
 * Records a system grant of a list of items to an account. The event name is fixed and the list
 * reference is stored as passed.
 */
package com.weltazo.model.coin;

import java.util.ArrayList;

public class SysGiveVI {
	private String event = "sysGiveVI";
	private String accountId;
	private ArrayList<VirtualItemType> virtualItems;
	private long ts;

	public SysGiveVI(String accountId, ArrayList<VirtualItemType> virtualItems, long ts) {
		this.accountId = accountId;
		this.virtualItems = virtualItems;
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

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Passes only when the list is non-null and has at least one element.
		return (virtualItems != null && !virtualItems.isEmpty());
	}
}
