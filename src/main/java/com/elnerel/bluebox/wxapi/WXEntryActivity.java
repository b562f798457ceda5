/*
 * Handles the Intent that WeChat sends back after login or sharing, without showing any screen.
 * onCreate hands the Intent to the SDK, which passes a response to onResp, and the activity then
 * finishes.
 */
package com.elnerel.bluebox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elnerel.bluebox.common.util.SharedPreferencesUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 微信登录、分享的回调：登录结果存进 SharedPreferences，LoginActivity.onResume 读取 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(getIntent(), this);
		// Finished right after handling so the activity never stays on screen.
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only login responses are stored; sharing results also reach this method and are dropped.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(this);
			spfUtil.setLoginStatus(resp.errCode);
			// On failure the token is set to an empty string, overwriting any code left from an
			// earlier login. The cast relies on COMMAND_SENDAUTH responses being SendAuth.Resp.
			spfUtil.setLoginToken(resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : "");
		}
	}
}
