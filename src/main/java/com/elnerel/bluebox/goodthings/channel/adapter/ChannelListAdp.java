/*
 * Binds channel items to list rows, each showing a round image and the channel's name. The image
 * is a square one sixth of the window width, with equal margins. The constructor computes that
 * size once and builds one layout-params object and one image-loading options object, both shared
 * by every row. getView reuses recycled rows through a Holder kept in the view's tag, then asks
 * the holder to fill the row for the item at that position.
 */
package com.elnerel.bluebox.goodthings.channel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.view.CircleImageView;
import com.elnerel.bluebox.goodthings.channel.bean.ChannelItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChannelListAdp extends AbsListAdapter<ChannelItem> {
    DisplayImageOptions options;
    int picWidth;
    int picHeight;
    int margin;
    RelativeLayout.LayoutParams params;
    public ChannelListAdp(Context context, List<ChannelItem> dataSource) {
        super(context, dataSource);
        // Integer division truncates; a 1080 px wide window gives a 180 x 180 px image.
        picWidth = AppUtil.getWindowWidth(context)/6;
        picHeight = picWidth;
        margin = (int)getResources().getDimension(R.dimen.margin_9dp);
        // A single LayoutParams instance serves every row image, so any change to it affects all
        // rows at once.
        params = new RelativeLayout.LayoutParams(picWidth, picHeight);
        params.leftMargin = margin;
        params.topMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        // One placeholder drawable covers loading, an empty URI and a failed load. RGB_565 stores
        // two bytes per pixel instead of four. Resetting before loading clears a recycled row's
        // old picture while the new one arrives.
        options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.load)
                .showImageForEmptyUri(R.drawable.load)
                .showImageOnFail(R.drawable.load)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A row is inflated only when no recycled view is offered; the holder stored as its tag
        // saves repeated view lookups.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.activity_channel_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.update(getDataSource().get(position));
        return convertView;
    }

    /**
     * Caches the two child views of one inflated row and writes an item's data into them.
     */
    class Holder {
        CircleImageView channelListItemImg;
        TextView channelListItemName;
        Holder(View convertView) {
            channelListItemImg = (CircleImageView) convertView.findViewById(R.id.channelListItemImg);
            channelListItemName = (TextView) convertView.findViewById(R.id.channelListItemName);
        }

        public void update(ChannelItem channel) {
            // Applied on every bind, so recycled rows also get the computed size and margins.
            channelListItemImg.setLayoutParams(params);
            Cover icon = channel.getIcon();
            if (icon != null) {
                // Loading runs asynchronously, and both memory and disk caching are enabled, so
                // revisited icons come from cache.
                ImageLoader.getInstance().displayImage(icon.getAbsoluteMediaUrl(), channelListItemImg, options);
            } else {
                // A fixed image replaces whatever a recycled row showed before.
                channelListItemImg.setImageResource(R.mipmap.failed);
            }

            // A null or empty name becomes "", so a recycled row never keeps the previous item's
            // name.
            channelListItemName.setText(
                    TextUtils.isEmpty(channel.getName()) ?
                            "" : channel.getName());
        }
    }
}
