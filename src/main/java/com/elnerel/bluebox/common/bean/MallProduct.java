/*
 * Product record with id, name, sale price, cover image and the class it belongs to, which in turn
 * links to its category.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 商品
 */
public class MallProduct {
	String id;
	String name;
	/**
	 * Kept as a double, unlike the text fields around it.
	 */
	double salePrice;
	Cover cover;
	MallProductClass productClass;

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
	public double getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}
	public Cover getCover() {
		return cover;
	}
	public void setCover(Cover cover) {
		this.cover = cover;
	}
	public void setProductClass(MallProductClass productClass) {
		this.productClass = productClass;
	}
}
