/*
 * Shows each keyword filter as a single text row, with no image and no selection state. getView
 * reuses the Holder found in a recycled row's tag, or inflates the keyword layout and attaches a
 * new Holder. It then writes that position's keyword name into the row.
 */
package com.elnerel.bluebox.goodthings.filter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductKeywordCriteria;

import java.util.List;

/**
 *关键词
 */

public class FilterKeyWordListAdp extends AbsListAdapter<MallProductKeywordCriteria>{

	public FilterKeyWordListAdp(Context context, List<MallProductKeywordCriteria> dataSource) {
		super(context, dataSource);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		Holder holder;
		if (null == view) {
			view = getInflater().inflate(R.layout.filter_list_world, null);

			holder = new Holder(view);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.update(getDataSource().get(position));

		return view;
	}

	class Holder {
		TextView filterItemName;
		public Holder(View view)
		{
			filterItemName = (TextView) view.findViewById(R.id.filterItemName);
		}

		public void update(MallProductKeywordCriteria keywordCriteria)
		{
			String name = keywordCriteria.getName();
			// A null or empty name is shown as empty text.
			filterItemName.setText(TextUtils.isEmpty(name) ?"" : name );
		}

	}

}
