/*
 * Builds a bottom popup in code with three full-width rows (camera, gallery, cancel), each calling
 * the matching listener method. The rows do not dismiss the popup, so the caller gets the
 * PopupWindow back and closes it.
 */
package com.elnerel.bluebox.common.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.bluebox.common.listener.SelectPictureListener;

/**
 * 选择图片弹窗：拍照 / 从相册选择 / 取消
 */
public class SelectPictureUtil {

	public static PopupWindow showPicSelect(Activity activity, final SelectPictureListener listener, View parent) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		addItem(layout, "拍照", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCamera();
			}
		});
		addItem(layout, "从相册选择", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLocal();
			}
		});
		addItem(layout, "取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancel();
			}
		});
		// A focusable popup as wide as its window and as tall as its rows.
		PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Setting a background together with outside-touchable lets a tap outside the popup close
		// it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Anchored to the bottom of the window that parent belongs to.
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		return popupWindow;
	}

	static void addItem(LinearLayout layout, String text, View.OnClickListener l) {
		TextView tv = new TextView(layout.getContext());
		// 15dp converted to pixels; for example, density 2.0 gives 30px.
		int p = (int) (15 * layout.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p, p);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setOnClickListener(l);
		layout.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
