/*
 * Shares a web page to WeChat, either to a chat or to the timeline. Both public methods first run
 * the installed check, which shows a toast and stops when WeChat is missing. They then build one
 * message holding the page link, title, description and a thumbnail. The thumbnail comes from a
 * local picture or, failing that, from the app icon.
 */
package com.elnerel.bluebox.common.wechat.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.ShareObj;
import com.elnerel.bluebox.common.util.FileUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.wechat.WeChatBase;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WeChatShare extends WeChatBase {

    public WeChatShare(Activity activity) {
        super(activity);
    }

    /**
     * Returns false after showing the install toast, so callers only need to test the result.
     */
    boolean isWeChatInstalled() {
        if (!isWXAppInstalled()) {
            ToastUtil.showShort(getActivity(),
                    getActivity().getResources().getString(R.string.please_install_the_we_chat));
            return false;
        }
        return true;
    }

    public void shareFriend(ShareObj shareObj) {
        if (isWeChatInstalled())
            wxShare(shareObj, false);
    }

    public void shareTimeLine(ShareObj shareObj) {
        if (isWeChatInstalled())
            wxShare(shareObj, true);
    }

    private void wxShare(ShareObj shareObj, boolean isTimeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareObj.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareObj.getTitle();
        msg.description = shareObj.getDescribe();
        String localPic = shareObj.getPicPath();
        // A null bitmap, whatever the cause, falls back to the bundled app icon, so both branches
        // give the message a thumbnail.
        Bitmap bitmap = FileUtil.getLocalPic(localPic);
        if (bitmap != null) {
            msg.setThumbImage(bitmap);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.app_icon);
            msg.setThumbImage(bm);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Uses the send time in milliseconds as the transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getWeChatApi().sendReq(req);
    }
}
