// 代替微信 SDK 的 BaseResp：回答的基类，放进 Intent 的 Bundle 里交给回调 Activity
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	public int errCode;
	public String transaction;

	/**
	 * Only two codes here; the SDK also defines others, such as ERR_AUTH_DENIED.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
		bundle.putString("_wxapi_baseresp_transaction", transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
		transaction = bundle.getString("_wxapi_baseresp_transaction");
	}
}
