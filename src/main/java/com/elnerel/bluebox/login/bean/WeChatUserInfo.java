/*
 * Holds a third-party user profile: ids, nickname, numeric sex, location, avatar URL and a
 * privilege list. Every field is set only; no getters exist in this class.
 */
package com.elnerel.bluebox.login.bean;

import org.json.JSONArray;

/**
 * 微信用户信息
 */
public class WeChatUserInfo {
	String openid;
	String nickname;
	/**
	 * sex is the one int field and is 0 until set.
	 */
	int sex;
	String province;
	String city;
	String country;
	String headimgurl;
	/**
	 * Privilege stays a raw JSONArray rather than a typed list.
	 */
	JSONArray privilege;
	String unionid;

	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
	public void setPrivilege(JSONArray privilege) {
		this.privilege = privilege;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
