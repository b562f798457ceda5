/*
 * Handles the Intent that WeChat sends back after a payment. The SDK passes it to onResp, and the
 * activity finishes without showing a screen.
 */
package com.elnerel.bluebox.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elnerel.bluebox.common.util.SharedPreferencesUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** 微信支付的回调：支付结果码存进 SharedPreferences，OrderDetailAty.onResume 读取 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every response is stored without checking getType, as the raw errCode: 0 means success
		// and -2 means the user cancelled, per BaseResp.ErrCode.
		new SharedPreferencesUtil(this).setPayStatus(resp.errCode);
	}
}
