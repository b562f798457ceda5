/*
 * Plain container for a brand-list response: a _meta object and the list of BrandItem entries,
 * stored as given.
 */
package com.elnerel.bluebox.goodthings.brand.bean;

import com.elnerel.bluebox.common.bean._meta;

import java.util.ArrayList;

public class Brand {
	
	_meta meta;
	ArrayList<BrandItem> brandItems;
	public _meta getMeta() {
		return meta;
	}
	public void setMeta(_meta meta) {
		this.meta = meta;
	}
	public ArrayList<BrandItem> getBrandItems() {
		return brandItems;
	}
	public void setBrandItems(ArrayList<BrandItem> brandItems) {
		this.brandItems = brandItems;
	}
}
