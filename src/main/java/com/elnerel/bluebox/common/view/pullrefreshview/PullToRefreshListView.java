/*
 * Wraps a ListView in PullToRefreshBase and reports whether the list sits at either end.
 * createRefreshableView builds the list from the attributes given to this view, and setAdapter and
 * setOnItemClickListener forward to it.
 */
package com.elnerel.bluebox.common.view.pullrefreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// Gives the list the platform list id.
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = mRefreshableView;
		// An empty list counts as being at both the top and the bottom.
		if (lv.getChildCount() == 0) {
			return true;
		}
		// The top is reached only when item 0 is shown and its top edge is not scrolled above the
		// top padding.
		return lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = mRefreshableView;
		if (lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// The bottom needs the last adapter item visible and its bottom edge inside the bottom
		// padding.
		return lv.getLastVisiblePosition() == lv.getCount() - 1 && last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
