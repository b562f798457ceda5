/*
 * Turns JSON response strings from the login flow into a token string or into authorization and
 * user-profile beans. Each method reads named top-level fields, logs any parse failure and returns
 * null instead of throwing.
 */
package com.elnerel.bluebox.login.json;

import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.login.bean.WeChatAuthorize;
import com.elnerel.bluebox.login.bean.WeChatUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginJsonAnaly extends BaseJsonAnaly {
	/*
	解析token
	 */
	public static String analyToken(String response) {
		// Stays null when the input is not a JSON object or has no "data" key; org.json's
		// getString also turns a non-string "data" value into its text.
		String data =  null;
		try {
			JSONObject returnObject = new JSONObject(response);
			if(returnObject.has("data")){
				data = returnObject.getString("data");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	/**
	* 解析微信授权回调
	* */
	public static WeChatAuthorize analyWeChatAuthorize(String response) {
		// Every listed field is required: getString throws on a missing key, and the catch turns a
		// partial response into null rather than a half-filled bean. Numeric values such as
		// expires_in come back as strings.
		WeChatAuthorize weChatAuthorize = new WeChatAuthorize();
		try {
			JSONObject returnObject = new JSONObject(response);
			String access_token = returnObject.getString("access_token");
			String expires_in = returnObject.getString("expires_in");
			String refresh_token = returnObject.getString("refresh_token");
			String openid = returnObject.getString("openid");
			String scope = returnObject.getString("scope");
			String unionid = returnObject.getString("unionid");
			weChatAuthorize.setAccess_token(access_token);
			weChatAuthorize.setExpires_in(expires_in);
			weChatAuthorize.setRefresh_token(refresh_token);
			weChatAuthorize.setOpenid(openid);
			weChatAuthorize.setScope(scope);
			weChatAuthorize.setUnionid(unionid);
		} catch (JSONException e) {
			e.printStackTrace();
			weChatAuthorize = null;
		}
		return weChatAuthorize;
	}

	/**
	* 解析微信用户信息
	* */
	public static WeChatUserInfo analyWeChatUserInfo(String response) {
		WeChatUserInfo weChatUserInfo = new WeChatUserInfo();
		try {
			JSONObject returnObject = new JSONObject(response);
			String openid = returnObject.getString("openid");
			String nickname = returnObject.getString("nickname");
			// getInt also accepts a numeric string, and privilege must be a JSON array; any
			// missing or mistyped field makes the method return null.
			int sex = returnObject.getInt("sex");
			String province = returnObject.getString("province");
			String city = returnObject.getString("city");
			String country = returnObject.getString("country");
			String headimgurl = returnObject.getString("headimgurl");
			JSONArray privilege = returnObject.getJSONArray("privilege");
			String unionid = returnObject.getString("unionid");

			weChatUserInfo.setOpenid(openid);
			weChatUserInfo.setNickname(nickname);
			weChatUserInfo.setSex(sex);
			weChatUserInfo.setProvince(province);
			weChatUserInfo.setCity(city);
			weChatUserInfo.setCountry(country);
			weChatUserInfo.setHeadimgurl(headimgurl);
			weChatUserInfo.setPrivilege(privilege);
			weChatUserInfo.setUnionid(unionid);
		} catch (JSONException e) {
			e.printStackTrace();
			weChatUserInfo = null;
		}
		return weChatUserInfo;
	}
}
