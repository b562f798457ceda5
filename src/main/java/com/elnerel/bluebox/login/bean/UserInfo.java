/*
 * Holds the signed-in user's profile: token, id, contact details, avatar, gender, counts and
 * current box state. It has no logic; each field has a getter and a setter.
 */
package com.elnerel.bluebox.login.bean;

/**
 * 登录用户信息
 */
public class UserInfo {
	String token;
	String id;
	String email;
	String name;
	String params;
	String mobile;
	String birthday;
	/**
	 * Avatar size and URL are flat fields rather than a nested object, and width and height are
	 * strings that need parsing before use as numbers.
	 */
	String avatar_width;
	String avatar_height;
	String avatar_url;
	String baseGender;
	/**
	 * These three counts are strings, while blueBoxNum below is an int; read each by its own type.
	 */
	String omSaleOrderCount;
	String crmCouponCount;
	String crmUserLikeMallProductCount;
	/**
	 * The only numeric field; it stays 0 when never set.
	 */
	int blueBoxNum;
	String currentMallBlueBox;// 当前蓝盒子状态

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getAvatar_width() {
		return avatar_width;
	}
	public void setAvatar_width(String avatar_width) {
		this.avatar_width = avatar_width;
	}
	public String getAvatar_height() {
		return avatar_height;
	}
	public void setAvatar_height(String avatar_height) {
		this.avatar_height = avatar_height;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public String getBaseGender() {
		return baseGender;
	}
	public void setBaseGender(String baseGender) {
		this.baseGender = baseGender;
	}
	public String getOmSaleOrderCount() {
		return omSaleOrderCount;
	}
	public void setOmSaleOrderCount(String omSaleOrderCount) {
		this.omSaleOrderCount = omSaleOrderCount;
	}
	public String getCrmCouponCount() {
		return crmCouponCount;
	}
	public void setCrmCouponCount(String crmCouponCount) {
		this.crmCouponCount = crmCouponCount;
	}
	public String getCrmUserLikeMallProductCount() {
		return crmUserLikeMallProductCount;
	}
	public void setCrmUserLikeMallProductCount(String crmUserLikeMallProductCount) {
		this.crmUserLikeMallProductCount = crmUserLikeMallProductCount;
	}
	public int getBlueBoxNum() {
		return blueBoxNum;
	}
	public String getCurrentMallBlueBox() {
		return currentMallBlueBox;
	}
	public void setBlueBoxNum(int blueBoxNum) {
		this.blueBoxNum = blueBoxNum;
	}
	public void setCurrentMallBlueBox(String currentMallBlueBox) {
		this.currentMallBlueBox = currentMallBlueBox;
	}
}
