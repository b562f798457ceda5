// 代替支付宝 SDK 的 com.alipay.sdk.app.statistic.a（混淆名）：统计事件只写日志
package com.alipay.sdk.app.statistic;

import android.util.Log;

public class a {
	public static void a(String type, String name, String value) {
		Log.w("AlipaySDK", type + " " + name + " " + value);
	}
}
