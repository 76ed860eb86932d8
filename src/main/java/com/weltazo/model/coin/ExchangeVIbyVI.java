/*
 * Records one item list exchanged for another. Both lists are stored as the caller's references,
 * with a fixed event name.
 */
package com.weltazo.model.coin;

import java.util.ArrayList;

public class ExchangeVIbyVI {
	private String event = "exchangeVIbyVI";
	private String accountId;
	private ArrayList<VirtualItemType> sell;
	private ArrayList<VirtualItemType> buy;
	private long ts;

	public ExchangeVIbyVI(String accountId, ArrayList<VirtualItemType> sell, ArrayList<VirtualItemType> buy, long ts) {
		this.accountId = accountId;
		this.sell = sell;
		this.buy = buy;
		this.ts = ts;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public ArrayList<VirtualItemType> getSell() {
		return sell;
	}

	public ArrayList<VirtualItemType> getBuy() {
		return buy;
	}

	public long getTs() {
		return ts;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Both sell and buy must be non-null and hold at least one element. The contents of the
		// lists are not inspected.
		return (sell != null && !sell.isEmpty()) && (buy != null && !buy.isEmpty());
	}
}
