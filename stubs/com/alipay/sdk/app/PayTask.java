// 代替支付宝 SDK 的 PayTask（计费替身）：pay 不付款，回答"用户取消"（resultStatus 6001）；只有测试能让下一次回答别的
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static Integer nextPayResult;

	public PayTask(Activity activity) {
	}

	/** 只给测试用：下一次支付回答的 resultStatus（如 9000 = 支付成功），用一次后恢复为用户取消 */
	public static synchronized void setNextPayResult(int resultStatus) {
		nextPayResult = resultStatus;
	}

	/**
	 * orderInfo is never read here, while the real SDK pays that order.
	 */
	public String pay(String orderInfo) {
		int code;
		synchronized (PayTask.class) {
			code = nextPayResult != null ? nextPayResult : q.CANCELED.a();
			nextPayResult = null;
		}
		return p.a(code, q.a(code).b(), "");
	}
}
