/*
 * ListView that measures itself tall enough for all its rows, so the outer scrolling view does the
 * scrolling.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部高度的ListView（嵌在滚动界面中）
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge size makes ListView measure every row. The >> 2 keeps the value
		// within the 30 bits a MeasureSpec has for size.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
