/*
 * Binds a horizontally scrolling RecyclerView of product tags, each drawn as a square cell with a
 * circular icon centred at the top and the tag name near the bottom. The constructor works out
 * three layout-param objects from picWidth once, and every bind applies those same shared objects
 * to the cell's views. onCreateViewHolder inflates a cell and caches its child views in a VH.
 * onBindViewHolder reads the tag at that position, loads its icon through the image loader while a
 * progress bar tracks the load, and sets up a click that opens GoodsListAty filtered by the tag's
 * id. The context passed in has to be an Activity, because the click handler casts it to one.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.MallProductTag;
import com.elnerel.bluebox.common.view.CircleImageView;
import com.elnerel.bluebox.goodthings.ui.GoodsListAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.json.JSONArray;

/**
 * Description  横向滑动的RecyclerView的适配器
 */
public class HRecylerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int picWidth;
    DisplayImageOptions options;
    LinearLayout.LayoutParams params;
    RelativeLayout.LayoutParams imgParams;
    RelativeLayout.LayoutParams textParams;
    /**
     * Held by reference and not copied, so getItemCount and every bind read the caller's list as
     * it is at that moment.
     */
    List<MallProductTag> dataSource;
    Context context;
    String from;

    public HRecylerViewAdapter(Context context, List<MallProductTag> dataSource, int picWidth, DisplayImageOptions options, String from) {
        super();
        this.picWidth = picWidth;
        this.options = options;
        // Outer cell is a picWidth square, e.g. 200 by 200.
        this.params = new LinearLayout.LayoutParams(picWidth, picWidth);
        // Icon area is half the cell on each side and centred horizontally, e.g. 100 by 100 inside
        // a 200 cell.
        this.imgParams = new RelativeLayout.LayoutParams(picWidth / 2, picWidth / 2);
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Name text wraps its content and sits a quarter of picWidth above the cell's bottom edge
        // (50 for 200), once ALIGN_PARENT_BOTTOM is added during binding.
        textParams.bottomMargin = picWidth / 4;
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.dataSource = dataSource;
        this.context = context;
        this.from = from;
    }

    /**
     * Caches the child views of one cell; they are filled in by onCreateViewHolder, not by this
     * constructor.
     */
    public class VH extends RecyclerView.ViewHolder {
        View view;
        View moduleProductTagItemLayout;
        View moduleProductTagItemImgLayout;//频道的按钮布局
        CircleImageView moduleProductTagItemImg;//频道的图片
        ProgressBar moduleProductTagItemBar;//加载进度
        TextView moduleProductTagItemName;//频道的名称


        public VH(View itemView) {
            super(itemView);
            view = itemView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so layout attributes on the XML root are not applied; sizes
        // come from the params set in onBindViewHolder.
        View v = LayoutInflater.from(context).inflate(R.layout.module_product_tag_item, null);
        VH vh = new VH(v);
        vh.moduleProductTagItemLayout = v.findViewById(R.id.moduleProductTagItemLayout);
        vh.moduleProductTagItemImgLayout = v.findViewById(R.id.moduleProductTagItemImgLayout);
        vh.moduleProductTagItemImg = (CircleImageView) v.findViewById(R.id.moduleProductTagItemImg);
        vh.moduleProductTagItemBar = (ProgressBar) v.findViewById(R.id.moduleProductTagItemBar);
        vh.moduleProductTagItemName = (TextView) v.findViewById(R.id.moduleProductTagItemName);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHoler, final int position) {
        final VH holder = (VH) viewHoler;
        // A new listener is set on every bind, replacing the one left from the item this recycled
        // view showed before.
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter is a one-element JSON array, e.g. a numeric id 7 gives the extra
                // &mallProductTagIds=[7], passed to GoodsListAty as searchTerms.
                JSONArray mallProductTagIds = new JSONArray();
                mallProductTagIds.put(dataSource.get(position).getId()); //id
                String searchTerms = "&mallProductTagIds=" + mallProductTagIds.toString();
                Intent i = new Intent();
                i.putExtra("searchTerms", searchTerms);
                i.putExtra("showBrand", false);
                i.setClass(context, GoodsListAty.class);
                // The transition override that follows casts context to Activity, so a
                // non-Activity context throws ClassCastException on tap after the activity has
                // already been started.
                context.startActivity(i);
                ((Activity) context).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);


            }
        });


        holder.moduleProductTagItemLayout.setLayoutParams(params);
        holder.moduleProductTagItemImgLayout.setLayoutParams(imgParams);
        // textParams is one object shared by all cells; adding the same rule on every bind leaves
        // it unchanged after the first call.
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.moduleProductTagItemName.setLayoutParams(textParams);
        MallProductTag mallProductTag = dataSource.get(position);
        Cover icon = mallProductTag.getIcon();
        // Without an icon no load starts; only the image background is set to white.
        if (icon != null) {
            // The bar shows when loading begins and hides on completion, failure or cancellation;
            // failure and cancellation also paint the image view's background white.
            ImageLoader.getInstance().displayImage(icon.getAbsoluteMediaUrl(), holder.moduleProductTagItemImg, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.moduleProductTagItemBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.moduleProductTagItemBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.moduleProductTagItemBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.white));
                    holder.moduleProductTagItemBar.setVisibility(View.GONE);
                }
            });
        } else {
            holder.moduleProductTagItemImg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        // A null or empty name shows as blank text.
        holder.moduleProductTagItemName.setText(TextUtils.isEmpty(mallProductTag.getName()) == false ? mallProductTag.getName() : "");
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

}
