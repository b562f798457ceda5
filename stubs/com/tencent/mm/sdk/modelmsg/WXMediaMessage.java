// 代替微信 SDK 的 WXMediaMessage：分享的消息，缩略图压成 JPEG 字节
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Unlike the WeChat SDK class, this has no checkArgs, so title, description and thumbData sizes
 * are never limited.
 */
public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}

	/**
	 * The SDK also has a no-argument constructor, which this stub lacks.
	 */
	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public final void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
