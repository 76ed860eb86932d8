/*
 * Records that a quantity of one item, identified by vid, was consumed, together with its
 * TypeVirtualItem category. The event name is fixed.
 */
package com.weltazo.model.coin;

import com.weltazo.em.TypeVirtualItem;

public class ConsumeVirtualItem {
	private String event = "consumeVirtualItem";
	private String accountId;
	/**
	 * Although it is named currencyType, this field holds a TypeVirtualItem, not a currency enum.
	 */
	private TypeVirtualItem currencyType;
	private String vid;
	private int cyquantity;
	private long ts;

	public ConsumeVirtualItem(String accountId, TypeVirtualItem currencyType, String vid, int cyquantity, long ts) {
		this.accountId = accountId;
		this.currencyType = currencyType;
		this.vid = vid;
		this.cyquantity = cyquantity;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public TypeVirtualItem getCurrencyType() {
		return currencyType;
	}

	public String getVid() {
		return vid;
	}

	public int getCyquantity() {
		return cyquantity;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Requires a non-null type, a non-empty vid and cyquantity of at least 1. Example:
		// cyquantity 0 gives false even when the other two are set.
		return currencyType != null && notEmpty(vid) && cyquantity > 0;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
