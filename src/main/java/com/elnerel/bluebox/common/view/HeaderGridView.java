/*
 * GridView that can show header views above its items. Each header is wrapped to full width, and
 * the real adapter is wrapped in HeaderAdp, which puts numColumns slots per header before the
 * items. In each header row, the first slot returns the header and the others return blank views
 * of its height. Positions after the header slots map to the inner adapter by subtracting that
 * count.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可添加头部的GridView，每个头部占满一行（占numColumns个位置）
 */
public class HeaderGridView extends GridView {
	/**
	 * A negative view type, which the list recycler does not keep, so header views are never
	 * passed to the inner adapter as convertView.
	 */
	static final int TYPE_HEADER = AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
	ArrayList<View> headers = new ArrayList<>();
	HeaderAdp headerAdp;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		FrameLayout fl = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Forces the wrapper to at least the grid's inner width, because the grid measures
				// it as a single column.
				int w = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(w, MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		fl.addView(v);
		headers.add(fl);
		// Before setAdapter there is no wrapper yet; the header appears once an adapter is set.
		if (headerAdp != null) {
			if (getAdapter() != headerAdp)
				super.setAdapter(headerAdp);// 设适配器时还没有头部，换上带头部的
			headerAdp.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The wrapper is always built, so headers added later can still be shown.
		headerAdp = new HeaderAdp(adapter);
		super.setAdapter(headers.isEmpty() ? adapter : headerAdp);// 没有头部时 getAdapter() 就是原适配器（选规格的弹窗强转它）
	}

	int columns() {
		// getNumColumns can be AUTO_FIT (-1) before layout, so at least 1 is used.
		return Math.max(1, getNumColumns());
	}

	class HeaderAdp extends BaseAdapter {
		ListAdapter adapter;

		HeaderAdp(ListAdapter adapter) {
			this.adapter = adapter;
		}

		int headerCount() {
			// For example, 2 headers in 3 columns take positions 0..5, and position 6 is inner
			// item 0.
			return headers.size() * columns();
		}

		@Override
		public int getCount() {
			return headerCount() + (adapter == null ? 0 : adapter.getCount());
		}

		@Override
		public Object getItem(int position) {
			int n = headerCount();
			return position < n ? null : adapter.getItem(position - n);
		}

		@Override
		public long getItemId(int position) {
			int n = headerCount();
			return position < n ? -1 : adapter.getItemId(position - n);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int n = headerCount();
			// Header slots are disabled, so they cannot be clicked.
			return position >= n && adapter.isEnabled(position - n);
		}

		@Override
		public int getViewTypeCount() {
			return adapter == null ? 1 : adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int n = headerCount();
			return position < n ? TYPE_HEADER : adapter.getItemViewType(position - n);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int n = headerCount();
			if (position >= n) {
				return adapter.getView(position - n, convertView, parent);
			}
			// With 3 columns, position 4 selects header 1, and since 4 % 3 is 1, it returns a
			// placeholder.
			final View header = headers.get(position / columns());
			if (position % columns() == 0) {
				return header;
			}
			// 头部所在行的占位，与头部等高
			return new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
				}
			};
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are also registered on the inner adapter, so its notifyDataSetChanged
			// reaches the grid.
			super.registerDataSetObserver(observer);
			if (adapter != null) {
				adapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			if (adapter != null) {
				adapter.unregisterDataSetObserver(observer);
			}
		}
	}
}
