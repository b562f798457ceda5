/*
 * Wraps one ProgressDialog made for the given context. show and cancel both check isShowing, so
 * calling either twice in a row has no extra effect.
 */
package com.elnerel.bluebox.common.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载进度对话框
 */
public class DialogUtil {
	ProgressDialog dialog;

	public DialogUtil(Context context) {
		dialog = new ProgressDialog(context);
	}

	public void showDialog(String msg) {
		// The message is updated even when the dialog is already visible.
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void cancelDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	// 点击外部不消失
	public void notCanceledonTouchOutside() {
		dialog.setCanceledOnTouchOutside(false);
	}
}
