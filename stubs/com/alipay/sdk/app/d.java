// 代替支付宝 SDK 的 com.alipay.sdk.app.d（混淆名）：网页 30 秒没加载完时关掉加载框
package com.alipay.sdk.app;

final class d implements Runnable {
	private final H5AuthActivity activity;

	d(H5AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.loadingDialog != null) {
			activity.loadingDialog.b();
			activity.loadingDialog = null;
		}
	}
}
