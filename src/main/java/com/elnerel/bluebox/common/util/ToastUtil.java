/*
 * Thin wrappers around Toast.makeText that show a message, given as a string or a string resource,
 * for the short or the long duration, plus a fixed network-failure message.
 */
package com.elnerel.bluebox.common.util;

import android.content.Context;
import android.widget.Toast;

import com.elnerel.bluebox.R;

/**
 * 显示提示
 * 
 */
public class ToastUtil {

	// 默认短时间显示
	public static void showShort(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
	}

	// 默认短时间显示
	public static void showShort(Context c, int resId) {
		Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
	}

	// 显示网络错误
	public static void showNetError(Context c) {
		// Uses the shared network_request_failure string, so every caller shows the same text.
		Toast.makeText(c, R.string.network_request_failure, Toast.LENGTH_SHORT)
				.show();
	}

	// 默认长时间显示
	public static void showLong(Context c, String msg) {
		Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
	}

	// 默认长时间显示
	public static void showLong(Context c, int resId) {
		Toast.makeText(c, resId, Toast.LENGTH_LONG).show();
	}
}
