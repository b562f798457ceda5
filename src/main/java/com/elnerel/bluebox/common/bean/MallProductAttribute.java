/*
 * One name/value pair that describes a product attribute.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 商品属性
 */
public class MallProductAttribute {
	String name;
	String value;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
