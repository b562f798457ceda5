// 代替支付宝 SDK 的 com.alipay.sdk.app.p（混淆名）：拼出结果串 resultStatus={..};memo={..};result={..}，a 存最近一次授权的结果
package com.alipay.sdk.app;

public class p {
	public static String a;

	public static String a(int code, String memo, String result) {
		return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
	}

	// 用户取消
	public static String a() {
		return a(q.CANCELED.a(), q.CANCELED.b(), "");
	}

	// 结果解析失败
	public static String b() {
		return a(q.FAILED.a(), q.FAILED.b(), "");
	}
}
