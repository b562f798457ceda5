/*
 * Holds one keyword filter option as an id and a name, both plain strings with no checks.
 */
package com.elnerel.bluebox.goodthings.filter.bean;

/**
 * 筛选条件：关键字（id 为商品 id）
 */
public class MallProductKeywordCriteria {
	String id;
	String name;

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
}
