/*
 * Records a gift bought with virtual currency, tagged with an order id and payment type. All
 * values come from the constructor and the event name is fixed. checkParams decides whether the
 * record is usable.
 */
package com.weltazo.model.coin;

import com.weltazo.em.PaymentType;
import com.weltazo.em.TypeVirtualCurrency;

public class BuyGift {
	private String event = "buyGift";
	private String accountId;
	private String giftName;
	private TypeVirtualCurrency currencyType;
	private int currencyAmount;
	private long ts;
	private String orderId;
	private PaymentType iapType;

	public BuyGift(String accountId, String giftName, TypeVirtualCurrency currencyType, int currencyAmount, long ts, String orderId, PaymentType iapType) {
		this.accountId = accountId;
		this.giftName = giftName;
		this.currencyType = currencyType;
		this.currencyAmount = currencyAmount;
		this.ts = ts;
		this.orderId = orderId;
		this.iapType = iapType;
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

	public TypeVirtualCurrency getCurrencyType() {
		return currencyType;
	}

	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public long getTs() {
		return ts;
	}

	public String getOrderId() {
		return orderId;
	}

	public PaymentType getIapType() {
		return iapType;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Every field except accountId and ts must be set: giftName and orderId non-empty, both
		// enums non-null, and currencyAmount at least 1. Example: currencyAmount 0 with everything
		// else filled gives false.
		return notEmpty(giftName) && currencyType != null && currencyAmount > 0 && notEmpty(orderId) && iapType != null;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
