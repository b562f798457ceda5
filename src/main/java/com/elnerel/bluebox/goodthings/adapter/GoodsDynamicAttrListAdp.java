/*
 * Shows a list of attribute strings as centered tag labels, with one of them highlighted. The
 * highlighted position starts at 0, and setIndex moves it and redraws the list. Each getView call
 * builds a new TextView and ignores any recycled view.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;

import java.util.List;

public class GoodsDynamicAttrListAdp extends AbsListAdapter<String> {
    /**
     * Highlighted position; a value outside the list, such as -1, leaves every tag unhighlighted.
     */
    int index = 0;


    public GoodsDynamicAttrListAdp(Context context, List<String> dataSource) {
        super(context, dataSource);
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        // Size 12 is in scaled pixels, the default unit of this setter.
        tv.setTextSize(12);
        String attr = getDataSource().get(position);
        tv.setText(attr);
        if (index == position) {
            tv.setTextColor(getContext().getResources().getColor(R.color.white));
            tv.setBackgroundResource(R.drawable.choose_tag_selected);
        } else {
            tv.setTextColor(getContext().getResources().getColor(R.color.black_text));
            tv.setBackgroundResource(R.drawable.choose_tag_default);
        }
        return tv;
    }
}
