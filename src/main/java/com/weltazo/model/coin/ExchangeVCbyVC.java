package com.weltazo.model.coin;

/**
 * Records one currency exchanged for another: a code and amount given up ("Sell" fields) and a
 * code and amount received ("Bye" fields). The event name is fixed.
 */
public class ExchangeVCbyVC {
	private String event = "exchangeVCbyVC";
	private String accountId;
	private String cCodeSell;
	private int cAmountSell;
	private String cCodeBye;
	private int cAmountBye;
	private long ts;

	public ExchangeVCbyVC(String accountId, String cCodeSell, int cAmountSell, String cCodeBye, int cAmountBye, long ts) {
		this.accountId = accountId;
		this.cCodeSell = cCodeSell;
		this.cAmountSell = cAmountSell;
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

	public String getCCodeSell() {
		return cCodeSell;
	}

	public int getCAmountSell() {
		return cAmountSell;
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
		// Both sides must be complete: each code non-empty and each amount at least 1. The two
		// codes may be equal, because nothing compares them.
		return notEmpty(cCodeSell) && cAmountSell > 0 && notEmpty(cCodeBye) && cAmountBye > 0;
	}

	private static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
