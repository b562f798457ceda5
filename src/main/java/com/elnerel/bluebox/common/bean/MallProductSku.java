/*
 * One stock-keeping unit of a product: a colour and size variant with its SKU code, stock and
 * sellable inventory, pointing back to the MallProduct it belongs to.
 */
package com.elnerel.bluebox.common.bean;

import org.json.JSONObject;

/**
 * 商品库存单位（颜色+尺码）
 */
public class MallProductSku {
	String id;
	String sku;
	String size;
	String baseColor;
	/**
	 * Stock is kept as text, not as a number.
	 */
	String stock;
	/**
	 * Inventory is kept as a raw JSONObject, so callers read its keys themselves.
	 */
	JSONObject wmsSellableInventory;
	MallProduct product;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSku(String sku) {
		this.sku = sku;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getBaseColor() {
		return baseColor;
	}
	public void setBaseColor(String baseColor) {
		this.baseColor = baseColor;
	}
	public String getStock() {
		return stock;
	}
	public void setStock(String stock) {
		this.stock = stock;
	}
	public JSONObject getWmsSellableInventory() {
		return wmsSellableInventory;
	}
	public void setWmsSellableInventory(JSONObject wmsSellableInventory) {
		this.wmsSellableInventory = wmsSellableInventory;
	}
	public MallProduct getProduct() {
		return product;
	}
	public void setProduct(MallProduct product) {
		this.product = product;
	}
}
