// 代替支付宝 SDK 的 com.alipay.sdk.app.h（混淆名）：授权结果拿到后关掉这个 WebViewClient 所在的 H5AuthActivity
package com.alipay.sdk.app;

import java.lang.reflect.Field;

final class h implements Runnable {
	private final H5AuthActivity.AuthWebViewClient client;

	h(H5AuthActivity.AuthWebViewClient client) {
		this.client = client;
	}

	// 内部类的外层 Activity 只能从它的合成字段取
	@Override
	public void run() {
		try {
			for (Field f : client.getClass().getDeclaredFields()) {
				if (f.getType() == H5AuthActivity.class) {
					f.setAccessible(true);
					((H5AuthActivity) f.get(client)).finish();
				}
			}
		} catch (IllegalAccessException e) {
		}
	}
}
