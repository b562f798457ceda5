/*
 * Builds Weibo SDK share payloads: plain text, an image, or a web page card. The activity given to
 * the constructor is used only for its resources, which supply the app icon whenever
 * FileUtil.getLocalPic returns no bitmap for the given path. Each getter creates a new SDK object
 * on every call and shares no other state.
 */
package com.elnerel.bluebox.common.sina.share.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.ShareObj;
import com.elnerel.bluebox.common.util.FileUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪微博的分享处理类
 */
public class SinaShareUtil {

    /**
     * Source of resources for the fallback icon; it must be non-null whenever no local picture can
     * be loaded.
     */
    Activity activity;

    public SinaShareUtil(Activity activity) {
        this.activity = activity;
    }

    // 文字内容
    public TextObject getTextObj(String text) {
        //TextObject,只包含文字，不含多媒体
        TextObject textObject = new TextObject();
        textObject.text=text;
        return textObject;
    }

    // 图片内容
    public  ImageObject getImageObj(String picPath) {
        ImageObject imageObject = new ImageObject();

        Bitmap bitmap = FileUtil.getLocalPic(picPath);
        if (bitmap != null) {
            imageObject.setThumbImage(bitmap);
        } else {
            //返回图片资源
            bitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.mipmap.app_icon);
            imageObject.setThumbImage(bitmap);
        }
        // The same bitmap, whether the local picture or the fallback icon, serves as both
        // thumbnail and full image.
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    // 网页内容
    public WebpageObject getWebpageObj(ShareObj shareObj) {
        // The title is also reused as defaultText, and the share URL becomes actionUrl.
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID on each call gives every shared page its own identifier.
        mediaObject.identify = Utility.generateGUID();
        //标题
        mediaObject.title = shareObj.getTitle();
        //描述
        mediaObject.description = shareObj.getDescribe();

        // 设置缩略图，本地图片不存在时使用应用图标
        String localPic=shareObj.getPicPath();
        Bitmap bitmap = FileUtil.getLocalPic(localPic);
        if (bitmap != null) {
            mediaObject.setThumbImage(bitmap);
        } else {
            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(),
                    R.mipmap.app_icon);
            mediaObject.setThumbImage(bm);
        }

        //链接
        mediaObject.actionUrl = shareObj.getUrl();
        //默认文字
        mediaObject.defaultText = shareObj.getTitle();

        return mediaObject;
    }
}
