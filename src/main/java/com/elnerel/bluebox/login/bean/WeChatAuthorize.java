/*
 * Holds an authorization response's tokens, expiry, openid, scope and unionid, all as strings. It
 * has setters only, so values can be filled in but not read back from this class.
 */
package com.elnerel.bluebox.login.bean;

/**
 * 微信授权结果
 */
public class WeChatAuthorize {
	String access_token;
	String expires_in;
	String refresh_token;
	String openid;
	String scope;
	String unionid;

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}
	public void setOpenid(String openid) {
		this.openid = openid;
	}
	public void setScope(String scope) {
		this.scope = scope;
	}
	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
