/*
 * Base list adapter that keeps a context, a layout inflater made from it and a replaceable data
 * list. It answers count, item and id from that list, so subclasses only have to build rows in
 * getView.
 */
package com.elnerel.bluebox.common.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类只需实现getView
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<T> dataSource;

	public AbsListAdapter(Context context, List<T> dataSource) {
		this.context = context;
		// The inflater is made once from the constructor's context and is reused by subclasses
		// through getInflater.
		this.inflater = LayoutInflater.from(context);
		this.dataSource = dataSource;
	}

	public Context getContext() {
		return context;
	}

	public Resources getResources() {
		return context.getResources();
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	public List<T> getDataSource() {
		return dataSource;
	}

	// 更换数据并刷新，可为null
	public void setDataSource(List<T> dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until a real list is set.
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public T getItem(int position) {
		return dataSource.get(position);
	}

	// 列表页用id作数据下标
	@Override
	public long getItemId(int position) {
		return position;
	}
}
