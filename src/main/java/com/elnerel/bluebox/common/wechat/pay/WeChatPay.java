/*
 * Sends a WeChat payment request built from an order bean. When the WeChat app is missing it shows
 * a short toast and sends nothing; otherwise it copies the bean's seven fields into a PayReq and
 * dispatches it.
 */
package com.elnerel.bluebox.common.wechat.pay;

import android.app.Activity;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.WeChatPayInfo;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.wechat.WeChatBase;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WeChatPay extends WeChatBase {

    public WeChatPay(Activity activity) {
        super(activity);
    }

    public void pay(WeChatPayInfo weChatPayInfo) {
        if (!isWXAppInstalled()) {
            ToastUtil.showShort(getActivity(),
                    getActivity().getResources().getString(R.string.please_install_the_we_chat));
        } else {
            // Values are copied unchanged and nothing here computes or checks the signature, so
            // the bean must already carry the complete signed order.
            PayReq request = new PayReq();
            request.appId = weChatPayInfo.getAppid();
            request.nonceStr = weChatPayInfo.getNoncestr();
            request.packageValue = weChatPayInfo.getPackageValue();
            request.partnerId = weChatPayInfo.getPartnerid();
            request.prepayId = weChatPayInfo.getPrepayid();
            request.timeStamp = weChatPayInfo.getTimestamp();
            request.sign = weChatPayInfo.getSign();
            getWeChatApi().sendReq(request);
        }
    }

}
