/*
 * Top-level product category, holding only an id and a name.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 商品大类
 */
public class MallProductCategory {
	String id;
	String name;

	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
}
