/*
 * Product tag or channel with an id, a name and a Cover used as its icon.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 商品标签（频道）
 */
public class MallProductTag {
	String id;
	String name;
	Cover icon;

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
	public Cover getIcon() {
		return icon;
	}
	public void setIcon(Cover icon) {
		this.icon = icon;
	}
}
