/*
 * One block of a product description, holding either text or an image.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 商品描述：10 文字，20 图片
 */
public class MallProductDescribe {
	/**
	 * The type key decides whether text or cover is the content of this block, and it is compared
	 * as a string.
	 */
	String mallProductDescribeTypeKey;
	String text;
	Cover cover;

	public String getMallProductDescribeTypeKey() {
		return mallProductDescribeTypeKey;
	}
	public void setMallProductDescribeTypeKey(String mallProductDescribeTypeKey) {
		this.mallProductDescribeTypeKey = mallProductDescribeTypeKey;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Cover getCover() {
		return cover;
	}
	public void setCover(Cover cover) {
		this.cover = cover;
	}
}
