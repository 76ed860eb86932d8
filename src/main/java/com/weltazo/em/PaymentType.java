/*
 * Five payment methods; ordinals follow declaration order, from 0 to 4.
 */
package com.weltazo.em;

/** 支付方式 */
public enum PaymentType {
	ALIPAY, WECHAT, GOOGLE, APPLE, OTHER
}
