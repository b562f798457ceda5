package com.elnerel.bluebox.shopcart.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 购物车列表：展开全部高度（嵌在滚动界面中）
 */
public class MListView extends ListView {

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
