// 代替新浪微博 SDK 的 ImageObject：图片内容
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public final void setImageObject(Bitmap bitmap) {
		imageData = bitmap == null ? null : jpeg(bitmap);
	}
}
