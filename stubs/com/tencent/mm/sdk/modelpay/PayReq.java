// 代替微信 SDK 的 PayReq：微信支付请求
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Unlike the SDK's PayReq, there is no checkArgs, so empty or missing fields are never rejected.
 */
public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
