/*
 * Stores the last pending action and the login and pay results in one preferences file,
 * action_info, opened through the base class. Each setter commits at once, so a value written in
 * one activity can be read right after in another.
 */
package com.elnerel.bluebox.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 微信登录/支付回调结果
 */
public class SharedPreferencesUtil extends BaseSharedPreferencesUtil {

	final String ACTION_INFO = "action_info";
	final String ACTION = "action";
	final String LOGIN_STATUS = "loginStatus";
	final String LOGIN_TOKEN = "loginToken";
	final String PAY_STATUS = "payStatus";
	SharedPreferences actionInfo;

	public SharedPreferencesUtil(Context context) {
		super(context);
		actionInfo = getSharedPreferences(ACTION_INFO);
	}

	public void setAction(String action) {
		actionInfo.edit().putString(ACTION, action).commit();
	}

	public String getAction() {
		// An unset action reads as an empty string.
		return actionInfo.getString(ACTION, "");
	}

	public void setLoginStatus(int status) {
		actionInfo.edit().putInt(LOGIN_STATUS, status).commit();
	}

	public int getLoginStatus() {
		// -1 means no login status has been stored yet; getPayStatus uses the same default.
		return actionInfo.getInt(LOGIN_STATUS, -1);
	}

	public void setLoginToken(String token) {
		actionInfo.edit().putString(LOGIN_TOKEN, token).commit();
	}

	public String getLoginToken() {
		return actionInfo.getString(LOGIN_TOKEN, "");
	}

	public void setPayStatus(int status) {
		actionInfo.edit().putInt(PAY_STATUS, status).commit();
	}

	public int getPayStatus() {
		return actionInfo.getInt(PAY_STATUS, -1);
	}
}
