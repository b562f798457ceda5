// 代替支付宝 SDK 的 com.alipay.sdk.app.c（混淆名）：同 b，网页里的下载交给系统打开
package com.alipay.sdk.app;

final class c extends b {
	c(H5AuthActivity activity) {
		super(activity);
	}
}
