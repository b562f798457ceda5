// 代替支付宝 SDK 的 com.alipay.sdk.app.e（混淆名）：证书错误时不继续加载
package com.alipay.sdk.app;

import android.webkit.SslErrorHandler;

final class e implements Runnable {
	private final SslErrorHandler handler;

	e(H5AuthActivity.AuthWebViewClient client, SslErrorHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.cancel();
	}
}
