// 代替支付宝 SDK 的 AuthTask：只有 H5AuthActivity 结束时通知的锁
package com.alipay.sdk.app;

public class AuthTask {
	public static final Object a_4 = new Object();
}
