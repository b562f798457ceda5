/*
 * Adapts a list of product tags into rows that show a round icon and a name. When the list passes
 * back a recycled view, getView reuses the holder stored in that view's tag. The holder then
 * rebinds the icon and name for the new position. The progress bar is hidden on every bind, and a
 * tag without an icon gets a cleared image on a white background.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.MallProductTag;
import com.elnerel.bluebox.common.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodDetailChannelListAdp extends AbsListAdapter<MallProductTag> {


    public GoodDetailChannelListAdp(Context context, List<MallProductTag> dataSource) {
        super(context, dataSource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its holder stored as the tag only once; later calls with the
        // same row read the holder back instead of finding the views again.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.module_product_tag_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.update(getDataSource().get(position));
        return convertView;
    }

    class Holder {
        View moduleProductTagItemLayout;
        View moduleProductTagItemImgLayout;
        CircleImageView moduleProductTagItemImg;
        ProgressBar moduleProductTagItemBar;
        TextView moduleProductTagItemName;

        public Holder(View view) {
            moduleProductTagItemLayout = view.findViewById(R.id.moduleProductTagItemLayout);
            moduleProductTagItemImgLayout = view.findViewById(R.id.moduleProductTagItemImgLayout);
            moduleProductTagItemImg = (CircleImageView) view.findViewById(R.id.moduleProductTagItemImg);
            moduleProductTagItemBar = (ProgressBar) view.findViewById(R.id.moduleProductTagItemBar);
            moduleProductTagItemName = (TextView) view.findViewById(R.id.moduleProductTagItemName);
        }

        public void update(MallProductTag productTag) {
            // Hidden on each bind, since nothing in this adapter shows load progress.
            moduleProductTagItemBar.setVisibility(View.GONE);
            Cover image = productTag.getIcon();
            if (image != null) {
                ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl(), moduleProductTagItemImg);

            } else {
                ImageLoader.getInstance().displayImage(null, moduleProductTagItemImg);// 取消未完成的加载，清掉上一频道的图片
                moduleProductTagItemImg.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // A null or empty name shows as an empty string.
            moduleProductTagItemName.setText(!TextUtils.isEmpty(productTag.getName()) ? productTag.getName() : "");
        }
    }

}
