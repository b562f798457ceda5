/*
 * Holds one home-screen entry: its own id, a referenced table and id, and slots for a product, a
 * tag or a brand. Only referenceTable and the three payload slots have getters; id and referenceId
 * can be set but not read back here.
 */
package com.elnerel.bluebox.goodthings.bean;

import com.elnerel.bluebox.common.bean.MallProductTag;

/**
 * 好物首页一项：商品、标签或品牌
 */
public class GoodThings {
	String id;
	String referenceTable;
	String referenceId;
	/**
	 * Products here are ModuleProduct, whose price is read through salePrice.
	 */
	ModuleProduct popular;
	MallProductTag tag;
	ModuleProductBrand brand;

	public void setId(String id) {
		this.id = id;
	}
	public String getReferenceTable() {
		return referenceTable;
	}
	public void setReferenceTable(String referenceTable) {
		this.referenceTable = referenceTable;
	}
	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}
	public ModuleProduct getPopular() {
		return popular;
	}
	public void setPopular(ModuleProduct popular) {
		this.popular = popular;
	}
	public MallProductTag getTag() {
		return tag;
	}
	public void setTag(MallProductTag tag) {
		this.tag = tag;
	}
	public ModuleProductBrand getBrand() {
		return brand;
	}
	public void setBrand(ModuleProductBrand brand) {
		this.brand = brand;
	}
}
