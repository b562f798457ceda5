/*
 * Shows each string of its list as one line of text in a ListView.
 */
package com.elnerel.bluebox.user.address.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.bluebox.common.adapter.AbsListAdapter;

import java.util.ArrayList;

/**
 * 省/市/区名称列表
 */
public class AddressCityAdp extends AbsListAdapter<String> {

	public AddressCityAdp(Context context, ArrayList<String> dataSource) {
		super(context, dataSource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is passed in, and inflates the platform one-line layout
		// only when there is none.
		if (convertView == null) {
			convertView = getInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getDataSource().get(position));
		return convertView;
	}
}
