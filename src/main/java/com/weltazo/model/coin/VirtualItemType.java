/*
 * Immutable pair of an item id and a quantity; the item lists in the purchase, exchange and gift
 * records hold these.
 */
package com.weltazo.model.coin;

/**
 * 虚拟物品：物品id与数量
 */
public class VirtualItemType {
	private String vid;
	private int quantity;

	public VirtualItemType(String vid, int quantity) {
		this.vid = vid;
		this.quantity = quantity;
	}

	public String getVid() {
		return vid;
	}

	public int getQuantity() {
		return quantity;
	}
}
