/*
 * Seven currency codes; ordinals follow declaration order, CNY 0 to KRW 6.
 */
package com.weltazo.em;

/** 真实货币类型 */
public enum TypeVirtualCurrency {
	CNY, USD, HKD, TWD, EUR, JPY, KRW
}
