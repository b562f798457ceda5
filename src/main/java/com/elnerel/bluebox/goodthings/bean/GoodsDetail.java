/*
 * Holds one product's detail as parsed data: text, price, brand, attribute and description lists,
 * cover and gallery images, option lists and per-SKU data. It does no work itself; fields are set
 * and read through plain accessors, and id and productId have setters only.
 */
package com.elnerel.bluebox.goodthings.bean;

import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.MallProductAttribute;
import com.elnerel.bluebox.common.bean.MallProductBrand;
import com.elnerel.bluebox.common.bean.MallProductDescribe;
import com.elnerel.bluebox.common.bean.MallProductTag;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 宝贝详情
 */
public class GoodsDetail {
	String id;
	String name;
	String brief;
	String productId;
	/**
	 * Unlike GoodsItem, whose price is a String, the sale price here is a double.
	 */
	double salePrice;
	MallProductBrand brand;
	ArrayList<MallProductAttribute> attributes;
	ArrayList<MallProductDescribe> describes;
	Cover cover;
	/**
	 * Gallery images, kept apart from the single cover above.
	 */
	ArrayList<Cover> images;
	/**
	 * Colors and sizes are plain strings; nothing in this class ties them to the SKU entries.
	 */
	ArrayList<String> colors;
	ArrayList<String> sizes;
	/**
	 * SKU mapping and stock are kept as raw JSONObject, so their keys and shape are checked by
	 * whatever code reads them, not here.
	 */
	JSONObject mallProductSkuMap;
	JSONObject mallProductSkuStock;
	ArrayList<MallProductTag> productTags;

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public double getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}
	public MallProductBrand getBrand() {
		return brand;
	}
	public void setBrand(MallProductBrand brand) {
		this.brand = brand;
	}
	public ArrayList<MallProductAttribute> getAttributes() {
		return attributes;
	}
	public void setAttributes(ArrayList<MallProductAttribute> attributes) {
		this.attributes = attributes;
	}
	public ArrayList<MallProductDescribe> getDescribes() {
		return describes;
	}
	public void setDescribes(ArrayList<MallProductDescribe> describes) {
		this.describes = describes;
	}
	public Cover getCover() {
		return cover;
	}
	public void setCover(Cover cover) {
		this.cover = cover;
	}
	public ArrayList<Cover> getImages() {
		return images;
	}
	public void setImages(ArrayList<Cover> images) {
		this.images = images;
	}
	public ArrayList<String> getColors() {
		return colors;
	}
	public void setColors(ArrayList<String> colors) {
		this.colors = colors;
	}
	public ArrayList<String> getSizes() {
		return sizes;
	}
	public void setSizes(ArrayList<String> sizes) {
		this.sizes = sizes;
	}
	public JSONObject getMallProductSkuMap() {
		return mallProductSkuMap;
	}
	public void setMallProductSkuMap(JSONObject mallProductSkuMap) {
		this.mallProductSkuMap = mallProductSkuMap;
	}
	public JSONObject getMallProductSkuStock() {
		return mallProductSkuStock;
	}
	public void setMallProductSkuStock(JSONObject mallProductSkuStock) {
		this.mallProductSkuStock = mallProductSkuStock;
	}
	public ArrayList<MallProductTag> getProductTags() {
		return productTags;
	}
	public void setProductTags(ArrayList<MallProductTag> productTags) {
		this.productTags = productTags;
	}
}
