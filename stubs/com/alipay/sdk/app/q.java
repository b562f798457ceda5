// 代替支付宝 SDK 的 com.alipay.sdk.app.q（混淆名）：结果码和说明
package com.alipay.sdk.app;

public enum q {
	SUCCEEDED(9000, "处理成功"),
	FAILED(4000, "系统繁忙，请稍后再试"),
	CANCELED(6001, "用户取消"),
	NETWORK_ERROR(6002, "网络连接异常"),
	PAY_WAITTING(8000, "支付结果确认中");

	private final int code;
	private final String memo;

	q(int code, String memo) {
		this.code = code;
		this.memo = memo;
	}

	public int a() {
		return code;
	}

	public String b() {
		return memo;
	}

	// 未知的码当作失败
	public static q a(int code) {
		for (q r : values()) {
			if (r.code == code) {
				return r;
			}
		}
		return FAILED;
	}
}
