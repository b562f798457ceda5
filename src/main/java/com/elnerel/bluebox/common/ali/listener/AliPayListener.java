/*
 * Callbacks that AlipayUtil calls on the main thread, one for each payment outcome.
 */
package com.elnerel.bluebox.common.ali.listener;

/** 支付宝支付结果 */
public interface AliPayListener {
	// 支付结果确认中（8000）
	void payWaiting();

	// 支付成功（9000）
	void paySuccess();

	/**
	 * Any other status code.
	 */
	void payFail();
}
