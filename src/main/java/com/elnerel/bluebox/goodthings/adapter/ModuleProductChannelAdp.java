/*
 * Fills a list with product-tag cells from the same item layout as HRecylerViewAdapter: a square
 * cell, a half-size circular icon and a name strip along the bottom. The constructor works out
 * three shared layout-param objects from picWidth so that the icon sits directly on top of the
 * name strip. getView reuses convertView with a Holder kept in its tag, and Holder.update applies
 * the params, loads the icon and sets the name. No click handling is set up here.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.MallProductTag;
import com.elnerel.bluebox.common.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ModuleProductChannelAdp extends AbsListAdapter<MallProductTag> {
    int picWidth;
    DisplayImageOptions options;
    LinearLayout.LayoutParams params;
    RelativeLayout.LayoutParams imgParams;
    RelativeLayout.LayoutParams textParams;

    public ModuleProductChannelAdp(Context context, List<MallProductTag> datas,
                                   int picWidth, DisplayImageOptions options) {
        super(context, datas);
        this.picWidth = picWidth;
        this.options = options;
        this.params = new LinearLayout.LayoutParams(picWidth, picWidth);
        // Icon area is half the cell on each side and centred horizontally.
        this.imgParams = new RelativeLayout.LayoutParams(picWidth / 2, picWidth / 2);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // topMargin plus the icon height equals picWidth minus picWidth/4, the top of the name
        // strip, so the icon ends where the text begins even after integer division: 200 gives
        // margin 50, icon 50 to 150, strip 150 to 200; 201 gives margin 51, icon 51 to 151, strip
        // 151 to 201.
        imgParams.topMargin = picWidth - picWidth / 4 - picWidth / 2;
        // The name strip spans the full width and a quarter of the height, e.g. 200 by 50.
        this.textParams = new RelativeLayout.LayoutParams(picWidth, picWidth / 4);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a missing convertView is inflated and tagged; otherwise its saved Holder is reused.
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

    /**
     * Child views of one tag cell, looked up once; update resets their params and content because
     * the row may be recycled.
     */
    class Holder {
        View moduleProductTagItemLayout;
        View moduleProductTagItemImgLayout;//频道的按钮布局
        CircleImageView moduleProductTagItemImg;//频道的图片
        ProgressBar moduleProductTagItemBar;//加载进度
        TextView moduleProductTagItemName;//频道的名称

        public Holder(View view) {
            moduleProductTagItemLayout = view.findViewById(R.id.moduleProductTagItemLayout);
            moduleProductTagItemImgLayout = view.findViewById(R.id.moduleProductTagItemImgLayout);
            moduleProductTagItemImg = (CircleImageView) view.findViewById(R.id.moduleProductTagItemImg);
            moduleProductTagItemBar = (ProgressBar) view.findViewById(R.id.moduleProductTagItemBar);
            moduleProductTagItemName = (TextView) view.findViewById(R.id.moduleProductTagItemName);
        }

        public void update(MallProductTag mallProductTag) {
            moduleProductTagItemLayout.setLayoutParams(params);
            moduleProductTagItemImgLayout.setLayoutParams(imgParams);
            // textParams is shared by every cell; adding the same rule on each update leaves it
            // unchanged after the first call.
            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            moduleProductTagItemName.setLayoutParams(textParams);
            Cover cover = mallProductTag.getIcon();
            // The bar shows when loading starts and hides when it completes, fails or is
            // cancelled; the last two also paint the icon background white.
            if (cover != null) {
                ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), moduleProductTagItemImg, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        moduleProductTagItemBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        moduleProductTagItemBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        moduleProductTagItemBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        moduleProductTagItemBar.setVisibility(View.GONE);
                    }
                });
            } else {
                ImageLoader.getInstance().displayImage(null, moduleProductTagItemImg);// 取消未完成的加载，清掉上一频道的图片
                moduleProductTagItemImg.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // A null or empty name gives blank text.
            moduleProductTagItemName.setText(TextUtils.isEmpty(mallProductTag.getName()) == false ? mallProductTag.getName() : "");
        }
    }


}
