// 代替微信 SDK 的 SendAuth：微信登录授权的请求和回答
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
	}

	/**
	 * Only code is kept; the SDK's Resp also carries state.
	 */
	public static class Resp extends BaseResp {
		public String code;

		@Override
		public int getType() {
			return ConstantsAPI.COMMAND_SENDAUTH;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("_wxapi_sendauth_resp_token", code);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			code = bundle.getString("_wxapi_sendauth_resp_token");
		}
	}
}
