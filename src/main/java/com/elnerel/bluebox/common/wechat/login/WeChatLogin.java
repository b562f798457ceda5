/*
 * Starts a WeChat authorization. If the WeChat app is missing it only shows a short toast;
 * otherwise it sends an auth request, and this class does not handle the reply.
 */
package com.elnerel.bluebox.common.wechat.login;

import android.app.Activity;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.wechat.WeChatBase;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WeChatLogin extends WeChatBase {


    public WeChatLogin(Activity activity) {
        super(activity);
    }

    public void weChatLogin() {
        // Nothing is sent when WeChat is missing, so the caller gets no result in that case.
        if (!isWXAppInstalled()) {
            ToastUtil.showShort(getActivity(),
                    getActivity().getResources().getString(R.string.please_install_the_we_chat));
        } else {
            // send oauth request
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            getWeChatApi().sendReq(req);
        }
    }
}
