/*
 * Adds only the two-argument constructor that XML inflation needs; all list behaviour comes from
 * CustomListView.
 */
package com.elnerel.bluebox.shopcart.adapter;

import android.content.Context;
import android.util.AttributeSet;

import com.elnerel.bluebox.common.view.CustomListView;

/**
 * 购物车列表：展开全部高度（嵌在滚动界面中）
 */
public class MListView extends CustomListView {

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
