/*
 * Immutable pair of a currency code and an amount; the currency lists in the gift-opening record
 * hold these.
 */
package com.weltazo.model.coin;

/**
 * 虚拟货币：货币code与数量
 */
public class VirtualCoin {
	private String cCode;
	private int cAmount;

	public VirtualCoin(String cCode, int cAmount) {
		this.cCode = cCode;
		this.cAmount = cAmount;
	}

	public String getcCode() {
		return cCode;
	}

	public int getcAmount() {
		return cAmount;
	}
}
