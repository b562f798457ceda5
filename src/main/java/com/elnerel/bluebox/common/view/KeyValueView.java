/*
 * Horizontal row showing a label and its value, built in code; callers fill the two text views
 * through setKey and setValue.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一行 属性名：属性值
 */
public class KeyValueView extends LinearLayout {
	TextView key, value;

	public KeyValueView(Context context) {
		super(context);
		// 5dp converted to pixels (e.g. 10 at density 2), used as top and bottom padding and,
		// doubled, as the gap after the key.
		int p = (int) (5 * getResources().getDisplayMetrics().density);
		setPadding(0, p, 0, p);
		key = new TextView(context);
		key.setPadding(0, 0, 2 * p, 0);
		value = new TextView(context);
		addView(key);
		// Width 0 with weight 1 lets the value take all the width left after the key, so long
		// values wrap instead of pushing the key aside.
		addView(value, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setKey(String k) {
		key.setText(k);
	}

	public void setValue(String v) {
		value.setText(v);
	}
}
