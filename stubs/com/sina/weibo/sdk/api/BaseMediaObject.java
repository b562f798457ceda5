// 代替新浪微博 SDK 的 BaseMediaObject：分享内容的公共字段，缩略图压成 JPEG 字节
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
	public String actionUrl;
	public String identify;
	public String title;
	public String description;
	public byte[] thumbData;

	public final void setThumbImage(Bitmap bitmap) {
		thumbData = jpeg(bitmap);
	}

	static byte[] jpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}
