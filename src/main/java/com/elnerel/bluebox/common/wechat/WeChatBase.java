/*
 * Holds one WeChat API handle per activity, created and registered with the same app id in the
 * constructor. It exposes that handle, the activity and an installed check to the login, pay and
 * share subclasses.
 */
package com.elnerel.bluebox.common.wechat;

import android.app.Activity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeChatBase {
    private Activity activity;
    private IWXAPI weChatApi;

    public WeChatBase(Activity activity) {
        this.activity = activity;
        weChatApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        weChatApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    protected boolean isWXAppInstalled(){
        return weChatApi.isWXAppInstalled();
    }
    protected IWXAPI getWeChatApi(){
        return weChatApi;
    }
    protected Activity getActivity(){
        return activity;
    }
}
