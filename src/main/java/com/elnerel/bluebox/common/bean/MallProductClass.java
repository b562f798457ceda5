/*
 * Product class with an id and a name that points up to its MallProductCategory, linking a
 * MallProduct to its category.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 商品分类
 */
public class MallProductClass {
	String id;
	String name;
	MallProductCategory category;

	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setCategory(MallProductCategory category) {
		this.category = category;
	}
}
