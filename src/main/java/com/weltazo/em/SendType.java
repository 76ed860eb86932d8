/*
 * Ordinals follow declaration order: WAIT 0, FAIL 1, SUCCESSS 2.
 */
package com.weltazo.em;

/** 数据发送状态：待发送、发送失败、发送成功 */
public enum SendType {
	WAIT, FAIL, SUCCESSS
}
