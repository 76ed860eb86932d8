/*
 * Four item kinds; ordinals follow declaration order, PROP 0 to OTHER 3.
 */
package com.weltazo.em;

/** 虚拟物品类型 */
public enum TypeVirtualItem {
	PROP, EQUIP, MATERIAL, OTHER
}
