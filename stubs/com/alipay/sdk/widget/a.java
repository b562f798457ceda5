// 代替支付宝 SDK 的 com.alipay.sdk.widget.a（混淆名）：加载中的对话框
package com.alipay.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class a {
	private final ProgressDialog dialog;

	public a(Activity activity, String message) {
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
	}

	public void a() {
		dialog.show();
	}

	public void b() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
