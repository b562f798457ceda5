/*
 * One row of a settings list, given as Android resource ids for its icon and its label text.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 设置列表的一项
 */
public class OptionLayout {
	int imgResId;
	int textResId;

	public int getImgResId() {
		return imgResId;
	}
	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}
	public int getTextResId() {
		return textResId;
	}
	public void setTextResId(int textResId) {
		this.textResId = textResId;
	}
}
