/*
 * Carries one module of a listing as plain data: a type, title and "more" string, plus separate
 * lists of products, product tags and product brands.
 */
package com.elnerel.bluebox.goodthings.bean;

import com.elnerel.bluebox.common.bean.MallProductTag;

import java.util.ArrayList;

public class ModuleListItem {
	
	/**
	 * Kept as a free string; nothing here checks its value or ties it to which of the three lists
	 * is filled, so every unset list reads back as null and callers must check.
	 */
	String type;
	String moduleTitle;
	String moduleMore;
	ArrayList<ModuleProduct> products;
	ArrayList<MallProductTag> productTags;
	ArrayList<ModuleProductBrand> productBrands;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getModuleTitle() {
		return moduleTitle;
	}
	public void setModuleTitle(String moduleTitle) {
		this.moduleTitle = moduleTitle;
	}
	public String getModuleMore() {
		return moduleMore;
	}
	public void setModuleMore(String moduleMore) {
		this.moduleMore = moduleMore;
	}
	public ArrayList<ModuleProduct> getProducts() {
		return products;
	}
	public void setProducts(ArrayList<ModuleProduct> products) {
		this.products = products;
	}
	public ArrayList<MallProductTag> getProductTags() {
		return productTags;
	}
	public void setProductTags(ArrayList<MallProductTag> productTags) {
		this.productTags = productTags;
	}
	public ArrayList<ModuleProductBrand> getProductBrands() {
		return productBrands;
	}
	public void setProductBrands(ArrayList<ModuleProductBrand> productBrands) {
		this.productBrands = productBrands;
	}
}
