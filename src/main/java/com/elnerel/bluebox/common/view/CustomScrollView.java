/*
 * ScrollView that reports every change of scroll position to one app listener after the normal
 * handling.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动位置的ScrollView
 */
public class CustomScrollView extends ScrollView {
	// 全名：类内的OnScrollChangeListener指View.OnScrollChangeListener
	com.elnerel.bluebox.common.listener.OnScrollChangeListener listener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(com.elnerel.bluebox.common.listener.OnScrollChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first, so the view's own state is updated before the listener sees the new
		// offsets.
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			listener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
