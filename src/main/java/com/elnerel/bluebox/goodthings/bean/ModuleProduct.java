/*
 * Adds salePrice accessors that alias GoodsItem's price field, so either name reads and writes one
 * value.
 */
package com.elnerel.bluebox.goodthings.bean;

/**
 * 好物首页的商品：与列表项同一商品对象，售价按 salePrice 取
 */
public class ModuleProduct extends GoodsItem {
	public String getSalePrice() {
		return price;
	}
	public void setSalePrice(String salePrice) {
		this.price = salePrice;
	}
}
