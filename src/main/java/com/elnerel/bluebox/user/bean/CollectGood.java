/*
 * Pairs a collection entry id with the GoodsItem it points to; the id can be set but not read
 * back.
 */
package com.elnerel.bluebox.user.bean;

import com.elnerel.bluebox.goodthings.bean.GoodsItem;

/**
 * 收藏的商品
 */
public class CollectGood {
	String id;
	GoodsItem good;

	public void setId(String id) {
		this.id = id;
	}
	public GoodsItem getGood() {
		return good;
	}
	public void setGood(GoodsItem good) {
		this.good = good;
	}
}
