/*
 * Plain data holder for one sale entry of a detail, filled by JinJiJsonAnaly: a description, an
 * optional image, and a product id whose product object is set only when the id is present.
 */
package com.elnerel.bluebox.jinji.bean;

import com.elnerel.bluebox.common.bean.Cover;

public class MallSaleDetail {
	String mallProductId;
	String describe;
	Cover image;
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getMallProductId() {
		return mallProductId;
	}
	public void setMallProductId(String mallProductId) {
		this.mallProductId = mallProductId;
	}
	public Cover getImage() {
		return image;
	}
	public void setImage(Cover image) {
		this.image = image;
	}
	public MallProduct getMallProduct() {
		return mallProduct;
	}
	public void setMallProduct(MallProduct mallProduct) {
		this.mallProduct = mallProduct;
	}
	MallProduct mallProduct;
}
