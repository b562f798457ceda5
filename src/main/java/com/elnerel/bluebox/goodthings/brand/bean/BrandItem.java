/*
 * Brand list entry: a MallProductBrand plus a namePinyin string kept for the caller to use.
 */
package com.elnerel.bluebox.goodthings.brand.bean;

import com.elnerel.bluebox.common.bean.MallProductBrand;

/**
 * 品牌列表项
 */
public class BrandItem extends MallProductBrand {
	String namePinyin;

	public String getNamePinyin() {
		return namePinyin;
	}
	public void setNamePinyin(String namePinyin) {
		this.namePinyin = namePinyin;
	}
}
