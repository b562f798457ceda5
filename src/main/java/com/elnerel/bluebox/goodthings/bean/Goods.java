/*
 * Holds one goods response as plain data: a scheme string, a _meta object and a list of GoodsItem,
 * stored and returned as given, with no checks or defaults.
 */
package com.elnerel.bluebox.goodthings.bean;

import com.elnerel.bluebox.common.bean._meta;

import java.util.ArrayList;

public class Goods {
	
	String scheme;
	_meta meta;
	ArrayList<GoodsItem> items;
	
	public String getScheme() {
		return scheme;
	}
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	public _meta getMeta() {
		return meta;
	}
	public void setMeta(_meta meta) {
		this.meta = meta;
	}
	public ArrayList<GoodsItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<GoodsItem> items) {
		this.items = items;
	}
}
