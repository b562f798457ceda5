/*
 * Fills a list with brand cells, each a square logo with the brand name. getView reuses
 * convertView with a Holder stored in its tag. Holder.update applies the shared square params,
 * loads the logo through the image loader while a progress bar tracks the load, and sets the name.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.goodthings.bean.ModuleProductBrand;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ModuleProductBrandAdp extends AbsListAdapter<ModuleProductBrand> {
    int picWidth;
    DisplayImageOptions options;
    LinearLayout.LayoutParams params;

    public ModuleProductBrandAdp(Context context, List<ModuleProductBrand> datas,
                                 int picWidth, DisplayImageOptions options) {
        super(context, datas);
        this.picWidth = picWidth;
        this.options = options;
        // The shared params are picWidth on each side plus 5 pixels of margin left and right, so
        // each cell takes picWidth plus 10 pixels of width; these margins are raw pixels, not
        // scaled by screen density.
        this.params = new LinearLayout.LayoutParams(picWidth, picWidth);
        params.leftMargin = 5;
        params.rightMargin = 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a missing convertView is inflated and tagged; otherwise its saved Holder is reused.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.module_product_brand_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.update(getDataSource().get(position));
        return convertView;
    }

    /**
     * Child views of one brand cell, looked up once; update rewrites all of them because the row
     * may be recycled.
     */
    class Holder {
        View moduleProductBrandItemImgLayout;
        ImageView moduleProductBrandItemImg;
        ProgressBar moduleProductBrandItemBar;
        TextView moduleProductBrandItemName;

        public Holder(View view) {
            moduleProductBrandItemImgLayout = view.findViewById(R.id.moduleProductBrandItemImgLayout);
            moduleProductBrandItemImg = (ImageView) view.findViewById(R.id.moduleProductBrandItemImg);
            moduleProductBrandItemBar = (ProgressBar) view.findViewById(R.id.moduleProductBrandItemBar);
            moduleProductBrandItemName = (TextView) view.findViewById(R.id.moduleProductBrandItemName);
        }

        public void update(ModuleProductBrand moduleProductBrand) {
            moduleProductBrandItemImgLayout.setLayoutParams(params);
            Cover cover = moduleProductBrand.getLogo();
            if (cover != null) {
                // The bar shows when loading starts and hides when it completes, fails or is
                // cancelled; the last two also paint the image background white.
                ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), moduleProductBrandItemImg, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        moduleProductBrandItemBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        moduleProductBrandItemBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        moduleProductBrandItemBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        moduleProductBrandItemBar.setVisibility(View.GONE);
                    }
                });
            } else {
                ImageLoader.getInstance().displayImage(null, moduleProductBrandItemImg);// 取消未完成的加载，清掉上一品牌的logo
                moduleProductBrandItemImg.setBackgroundColor(getResources().getColor(R.color.white));
            }
            // A null or empty name gives blank text.
            moduleProductBrandItemName.setText(TextUtils.isEmpty(moduleProductBrand.getName()) == false ? moduleProductBrand.getName() : "");
        }
    }


}
