/*
 * Runs one Alipay payment for a prepared order string and reports the outcome to a listener.
 * setPayListener has to be called before pay(), because the posted result callback calls the
 * listener directly.
 */
package com.elnerel.bluebox.common.ali.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.elnerel.bluebox.common.ali.listener.AliPayListener;

/** 支付宝支付：子线程里调支付，主线程里按 resultStatus 通知监听 */
public class AlipayUtil {
	private final Activity activity;
	private final String payInfo;
	private AliPayListener payListener;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AlipayUtil(Activity activity, String payInfo) {
		this.activity = activity;
		this.payInfo = payInfo;
	}

	public void setPayListener(AliPayListener payListener) {
		this.payListener = payListener;
	}

	public void pay() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment UI returns, which is why it runs on a
				// worker thread.
				String result = new PayTask(activity).pay(payInfo);
				// 结果形如 resultStatus={9000};memo={...};result={...}
				String status = result.replaceAll("(?s).*resultStatus=\\{(\\d*)\\}.*", "$1");
				handler.post(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(status)) {
							payListener.paySuccess();
						} else if ("8000".equals(status)) {
							payListener.payWaiting();
						} else {
							payListener.payFail();
						}
					}
				});
			}
		}).start();
	}
}
