/*
 * Content for one share action: title, description, local picture path and link. ShareUtil passes
 * it to each share target.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 分享内容
 */
public class ShareObj {
	String title;
	String describe;
	String picPath;
	String url;

	public String getTitle() {
		return title;
	}
	public String getDescribe() {
		return describe;
	}
	public String getPicPath() {
		return picPath;
	}
	public String getUrl() {
		return url;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
