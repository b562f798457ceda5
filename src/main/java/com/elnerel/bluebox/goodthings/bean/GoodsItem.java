/*
 * Holds one product list entry: id, name, prices, stock and cover image. Prices and stock are
 * strings, so any arithmetic or comparison needs parsing by the caller.
 */
package com.elnerel.bluebox.goodthings.bean;

import com.elnerel.bluebox.common.bean.Cover;

/**
 * 商品列表项
 */
public class GoodsItem {
	String id;
	String name;
	/**
	 * Shared with ModuleProduct, whose getSalePrice and setSalePrice read and write this same
	 * field.
	 */
	String price;// salePrice
	String originalPrice;
	String mallProductSkuStock;
	Cover cover;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOriginalPrice() {
		return originalPrice;
	}
	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}
	public String getMallProductSkuStock() {
		return mallProductSkuStock;
	}
	public void setMallProductSkuStock(String mallProductSkuStock) {
		this.mallProductSkuStock = mallProductSkuStock;
	}
	public Cover getCover() {
		return cover;
	}
	public void setCover(Cover cover) {
		this.cover = cover;
	}
}
