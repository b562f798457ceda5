/*
 * Backs the product class filter list, showing each class's image, name and optional count, with
 * one row highlighted. The highlighted row is the index field, set by setIndex or by matching a
 * class id in setSelectClass. Either call refreshes the list so that getView repaints every
 * visible row. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.elnerel.bluebox.goodthings.filter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.goodthings.filter.bean.MallProductClassCriteria;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 *商品分类
 */

public class FilterClassifyListAdp extends AbsListAdapter<MallProductClassCriteria>{
	DisplayImageOptions options;
	public FilterClassifyListAdp(Context context, List<MallProductClassCriteria> dataSource, DisplayImageOptions options) {
		super(context, dataSource);
		this.options = options;
	}



	/**
	 * Selected position, 0 by default so the first class starts highlighted; an out-of-range value
	 * leaves no row highlighted.
	 */
	int index = 0;

	public void setIndex(int index)
	{
		this.index = index;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Picks the first row whose class id equals classId, leaving the index unchanged when none
	 * matches. classId must be non-null since equals is called on it.
	 */
	public void setSelectClass(String classId)
	{
		for (int i = 0; i < getDataSource().size(); i++) {
			if(classId.equals(getDataSource().get(i).getMallproductclassid()))
			{
				this.index = i;
				break;
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// Inflates and tags a new row only when nothing is recycled; a recycled row's tag is
		// assumed to hold this adapter's ViewHolder.
		if(view == null)
		{
			view = getInflater().inflate(R.layout.filter_list_item, null);

			holder = new ViewHolder(view);
			
			view.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view.getTag();
		}

		if (this.index == position) {
			holder.update(getDataSource().get(position),true);
		}
		else
		{
			holder.update(getDataSource().get(position),false);
		}
		
		return view;
	}

	class ViewHolder
	{
		TextView filterItemName;
		ImageView logo;
		View view;
		public ViewHolder(View view)
		{
			filterItemName = (TextView) view.findViewById(R.id.filterItemName);
			logo = (ImageView) view.findViewById(R.id.logo);
			this.view = view;
		}
		
		public void update(MallProductClassCriteria classCriteria ,boolean isSelect)
		{
			ImageLoader.getInstance().displayImage(classCriteria.getMallproductclassimage(), logo,options);
			String name = classCriteria.getMallproductclassname();
			int count = classCriteria.getCount();
			if (count == -1) {
				filterItemName.setText(TextUtils.isEmpty(name) ?"" : name );
			}
			else
			{
				// With count 3 and name "Tea", the row reads "Tea/3" plus the piece string. The -1
				// branch above omits the count entirely, and an empty name blanks the text
				// whatever the count.
				filterItemName.setText(TextUtils.isEmpty(name) ?"" : name + "/" + count + getResources().getString(R.string.piece) );
			}

			// The unselected colour is set explicitly so a reused row does not keep a stale
			// highlight.
			if (isSelect) {
				view.setBackgroundColor(getResources().getColor(R.color.light_green));
			}
			else
			{
				view.setBackgroundColor(getResources().getColor(R.color.light_white));
			}
		}

	}

}
