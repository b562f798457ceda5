/*
 * Reuses all of GoodsListAty and only hides the filter button after the parent's onCreate has run.
 */
package com.elnerel.bluebox.goodthings.ui;

import android.os.Bundle;
import android.view.View;

/**
 * 频道/品牌商品列表：同 GoodsListAty，没有筛选入口
 */
public class GoodsListChannelAty extends GoodsListAty {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodsListFilter.setVisibility(View.GONE);
	}
}
