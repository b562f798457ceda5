// 代替支付宝 SDK 的 com.alipay.sdk.app.b（混淆名）：网页里的下载交给系统打开
package com.alipay.sdk.app;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

class b implements DownloadListener {
	private final H5AuthActivity activity;

	b(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Throwable e) {
		}
	}
}
