/*
 * Fills list rows from OptionLayout items, each inflated from R.layout.option_layout with the
 * item's icon and the text of its string resource. The constructor flag decides whether the
 * right-hand image shows on all rows or on none. Rows are recycled, and each keeps its Holder as
 * the view tag so the child views are found only once.
 */
package com.elnerel.bluebox.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.OptionLayout;

import java.util.List;

public class OptionLayoutAdp extends AbsListAdapter<OptionLayout> {
    /**
     * Applies to all rows alike; there is no per-item setting.
     */
    boolean showRight;

    public OptionLayoutAdp(Context context, List list, boolean showRight) {
        super(context, list);
        this.showRight = showRight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout attributes from the XML are not
            // applied to the row.
            convertView = getInflater().inflate(R.layout.option_layout, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries a Holder, because only this method creates rows and
            // it tags each one.
            holder = (Holder) convertView.getTag();
        }
        holder.update(getDataSource().get(position));
        return convertView;
    }

    class Holder {
        ImageView optionIcon;
        TextView optionText;
        ImageView optionRight;

        Holder(View v) {
            optionIcon = (ImageView) v.findViewById(R.id.optionIcon);
            optionText = (TextView) v.findViewById(R.id.optionText);
            optionRight = (ImageView) v.findViewById(R.id.optionRight);
        }

        /**
         * Visibility is set on every bind, so a recycled row never keeps a stale state.
         */
        void update(OptionLayout bean) {
            if (showRight) {
                optionRight.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the image's space, so row layout looks the same
                // with either flag.
                optionRight.setVisibility(View.INVISIBLE);
            }
            optionIcon.setImageResource(bean.getImgResId());
            // The text is resolved from a resource id; an id that does not exist makes getString
            // throw Resources.NotFoundException.
            optionText.setText(getContext().getResources().getString(bean.getTextResId()));
        }
    }

}
