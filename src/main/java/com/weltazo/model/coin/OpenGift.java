/*
 * Records a named gift being opened and what it yielded: a list of items, a list of currency
 * amounts, or both. The event name is fixed and the lists are stored by reference.
 */
package com.weltazo.model.coin;

import java.util.ArrayList;

public class OpenGift {
	private String event = "openGift";
	private String accountId;
	private String giftName;
	private ArrayList<VirtualItemType> virtualItems;
	private ArrayList<VirtualCoin> vCurrencies;
	private long ts;

	public OpenGift(String accountId, String giftName, ArrayList<VirtualItemType> virtualItems, ArrayList<VirtualCoin> vCurrencies, long ts) {
		this.accountId = accountId;
		this.giftName = giftName;
		this.virtualItems = virtualItems;
		this.vCurrencies = vCurrencies;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getGiftName() {
		return giftName;
	}

	public ArrayList<VirtualItemType> getVirtualItems() {
		return virtualItems;
	}

	public ArrayList<VirtualCoin> getVCurrencies() {
		return vCurrencies;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// The gift name must be non-empty, and at least one of the two lists must be non-empty.
		// Example: empty items with one currency entry passes, while both lists empty or null
		// fails.
		return notEmpty(giftName) && ((virtualItems != null && !virtualItems.isEmpty()) || (vCurrencies != null && !vCurrencies.isEmpty()));
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
