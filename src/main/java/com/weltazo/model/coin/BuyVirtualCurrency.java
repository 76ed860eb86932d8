/*
 * Records a purchase of virtual currency: a transaction name, a paid amount, the currency type and
 * quantity, the payment type and an order id. Fields are set once in the constructor. The
 * constructor takes iapType before orderId, which is the reverse of the gift-purchase record's
 * order.
 */
package com.weltazo.model.coin;

import com.weltazo.em.PaymentType;
import com.weltazo.em.TypeVirtualCurrency;

public class BuyVirtualCurrency {
	private String event = "buyVirtualCurrency";
	private String accountId;
	private String txName;
	private int amount;
	private TypeVirtualCurrency currencyType;
	private int currencyAmount;
	private long ts;
	private PaymentType iapType;
	private String orderId;

	public BuyVirtualCurrency(String accountId, String txName, int amount, TypeVirtualCurrency currencyType, int currencyAmount, long ts, PaymentType iapType, String orderId) {
		this.accountId = accountId;
		this.txName = txName;
		this.amount = amount;
		this.currencyType = currencyType;
		this.currencyAmount = currencyAmount;
		this.ts = ts;
		this.iapType = iapType;
		this.orderId = orderId;
	}

	public String getEvent() {
		return event;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getTxName() {
		return txName;
	}

	public int getAmount() {
		return amount;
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

	public PaymentType getIapType() {
		return iapType;
	}

	public String getOrderId() {
		return orderId;
	}

	/** 校验参数，不合格的事件不记录 */
	public boolean checkParams() {
		// Requires txName and orderId non-empty, amount and currencyAmount both above 0, and both
		// enums non-null; accountId and ts are not checked. Example: amount 6 and currencyAmount
		// 60 with the rest filled passes.
		return notEmpty(txName) && amount > 0 && currencyType != null && currencyAmount > 0 && iapType != null && notEmpty(orderId);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
