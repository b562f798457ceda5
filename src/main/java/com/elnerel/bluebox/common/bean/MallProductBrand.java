/*
 * Brand record: id, name and description text, plus two Cover images, a logo and a larger image.
 */
package com.elnerel.bluebox.common.bean;

/**
 * 品牌
 */
public class MallProductBrand {
	String id;
	String name;
	String describe;
	Cover logo;
	Cover image;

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
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public Cover getLogo() {
		return logo;
	}
	public void setLogo(Cover logo) {
		this.logo = logo;
	}
	public Cover getImage() {
		return image;
	}
	public void setImage(Cover image) {
		this.image = image;
	}
}
