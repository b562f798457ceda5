// 代替微信 SDK 的 PayResp：微信支付的回答
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Unlike the SDK's PayResp, this stub has no prepayId, returnKey or extData fields.
 */
public class PayResp extends BaseResp {
	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
