// 代替微信 SDK 的 WXAPIFactory 和微信 App：已安装；sendReq 把回答（一律"用户取消"）放进 Intent 交给 wxapi.WXEntryActivity（登录、分享）或 WXPayEntryActivity（支付）
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static Integer nextPayResult;

	/** 只给测试用：下一次微信支付回答的 errCode（如 0 = 支付成功），用一次后恢复为用户取消 */
	public static void setNextPayResult(int errCode) {
		nextPayResult = errCode;
	}

	/**
	 * appId and checkSignature are ignored, unlike the SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			// Always true here, even when WeChat is not installed.
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			String target = ".wxapi.WXEntryActivity";
			if (req instanceof PayReq) {
				resp = new PayResp();
				// Unlike WeChat, no payment happens: the answer is the code from setNextPayResult,
				// used once.
				resp.errCode = nextPayResult != null ? nextPayResult : BaseResp.ErrCode.ERR_USER_CANCEL;
				nextPayResult = null;
				target = ".wxapi.WXPayEntryActivity";
			} else {
				resp = req instanceof SendAuth.Req ? new SendAuth.Resp() : new SendMessageToWX.Resp();
				// Always user cancel here; real WeChat returns the user's actual outcome.
				resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
			}
			resp.transaction = req.transaction;
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			Intent intent = new Intent().setClassName(context, context.getPackageName() + target).putExtras(bundle);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle bundle = intent.getExtras();
			if (bundle == null || !bundle.containsKey("_wxapi_command_type")) {
				return false;
			}
			BaseResp resp;
			switch (bundle.getInt("_wxapi_command_type")) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				resp = new SendAuth.Resp();
				break;
			case ConstantsAPI.COMMAND_PAY_BY_WX:
				resp = new PayResp();
				break;
			default:
				resp = new SendMessageToWX.Resp();
			}
			resp.fromBundle(bundle);
			handler.onResp(resp);
			return true;
		}
	}
}
