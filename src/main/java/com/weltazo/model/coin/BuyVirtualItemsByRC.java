/*
 * Records items bought with a given currency type, together with the currency amount, item list,
 * order id and payment type. The event name is fixed and all values come from the constructor.
 */
package com.weltazo.model.coin;

import com.weltazo.em.PaymentType;
import com.weltazo.em.TypeVirtualCurrency;
import java.util.ArrayList;

public class BuyVirtualItemsByRC {
	private String event = "buyVirtualItemsByRC";
	private String accountId;
	private TypeVirtualCurrency currencyType;
	private int currencyAmount;
	/**
	 * The constructor stores the caller's list reference itself, so later changes to that list
	 * show through getVirtualItems.
	 */
	private ArrayList<VirtualItemType> virtualItems;
	private long ts;
	private String orderId;
	private PaymentType iapType;

	public BuyVirtualItemsByRC(String accountId, TypeVirtualCurrency currencyType, int currencyAmount, ArrayList<VirtualItemType> virtualItems, long ts, String orderId, PaymentType iapType) {
		this.accountId = accountId;
		this.currencyType = currencyType;
		this.currencyAmount = currencyAmount;
		this.virtualItems = virtualItems;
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

	public TypeVirtualCurrency getCurrencyType() {
		return currencyType;
	}

	public int getCurrencyAmount() {
		return currencyAmount;
	}

	public ArrayList<VirtualItemType> getVirtualItems() {
		return virtualItems;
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
		// Needs a non-null currency type, currencyAmount of at least 1, a non-null and non-empty
		// item list, a non-empty orderId and a non-null payment type. The items inside the list
		// are not inspected, so a list holding one null element still passes.
		return currencyType != null && currencyAmount > 0 && (virtualItems != null && !virtualItems.isEmpty()) && notEmpty(orderId) && iapType != null;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
