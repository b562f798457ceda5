/*
 * Binds a list of collected goods to square product tiles in a RecyclerView. Each tile shows the
 * cover image with a progress bar, the name, a price with the currency prefix and an out-of-stock
 * badge, and opens the goods detail screen on tap. onCreateViewHolder looks up the child views
 * once and stores them in VH. onBindViewHolder fills them from the good at the given position and
 * resets any state a recycled tile may still carry.
 */
package com.elnerel.bluebox.shopcart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.util.StockUtil;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.user.bean.CollectGood;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class RecyCollectAdp extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, read colours and strings, and start the detail screen.
     */
    Context context;
    int picWidth;
    DisplayImageOptions options;
    ArrayList<CollectGood> dataSource;
    /**
     * One picWidth × picWidth params object shared by every tile, so each image box is square; for
     * example, picWidth 300 gives a 300 × 300 box.
     */
    LinearLayout.LayoutParams params;

    public RecyCollectAdp(Context context, int picWidth, DisplayImageOptions options, ArrayList<CollectGood> dataSource) {
        this.context = context;
        this.picWidth = picWidth;
        this.options = options;
        this.dataSource = dataSource;
        this.params = new LinearLayout.LayoutParams(picWidth, picWidth);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's own layout params are dropped and the
        // RecyclerView supplies default ones.
        View view = LayoutInflater.from(context).inflate(R.layout.shopcart_maylikeadp, null);
        VH vh = new VH(view);
        vh.moduleProductItemImgLayout = view.findViewById(R.id.moduleProductItemImgLayout);
        vh.moduleProductItemImg = (ImageView) view.findViewById(R.id.moduleProductItemImg);
        vh.moduleProductItemBar = (ProgressBar) view.findViewById(R.id.moduleProductItemBar);
        vh.moduleProductItemName = (TextView) view.findViewById(R.id.moduleProductItemName);
        vh.moduleProductItemPrice = (TextView) view.findViewById(R.id.moduleProductItemPrice);
        vh.noStockImage = (ImageView) view.findViewById(R.id.noStockImage);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VH vh = (VH) holder;
        // The listener is replaced on every bind and reads dataSource only at click time, so the
        // list must still hold an item at that position when tapped.
        vh.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailAty.class);
                intent.putExtra("from", "shopCartList");
                intent.putExtra("productId", dataSource.get(position).getGood().getId());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // Set on every bind so a recycled tile keeps the square size.
        vh.moduleProductItemImgLayout.setLayoutParams(params);
        Cover cover = dataSource.get(position).getGood().getCover();
        if (cover != null) {
            // The bar appears when loading starts and hides on completion, failure or
            // cancellation; failure and cancellation also paint the image view white.
            ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), vh.moduleProductItemImg, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            vh.moduleProductItemBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.white));
                            vh.moduleProductItemBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            vh.moduleProductItemBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            view.setBackgroundColor(context.getResources().getColor(R.color.white));
                            vh.moduleProductItemBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Cancelling the pending load keeps an earlier row's image from landing in this
            // recycled view, and clearing the drawable removes any image already shown.
            ImageLoader.getInstance().cancelDisplayTask(vh.moduleProductItemImg);
            vh.moduleProductItemImg.setImageDrawable(null);
            vh.moduleProductItemImg.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        // A null or empty name shows as blank text.
        vh.moduleProductItemName.setText(!TextUtils.isEmpty(dataSource.get(position).getGood().getName()) ? dataSource
                .get(position).getGood().getName() : "");
        // The price is the rmb string followed by the raw price text; an empty price leaves the
        // field blank rather than showing the prefix alone.
        vh.moduleProductItemPrice
                .setText(!TextUtils.isEmpty(dataSource.get(position).getGood().getPrice()) ? context.getResources().getString(
                        R.string.rmb)
                        + dataSource.get(position).getGood().getPrice() : "");
        // The stock string goes to StockUtil whatever its content; a count of zero or less shows
        // the out-of-stock badge, and a positive count hides it.
        String mallProductSkuStock = dataSource.get(position).getGood().getMallProductSkuStock();
        // count of stock
        int stockCount = StockUtil.getStockCount(mallProductSkuStock);
        if (stockCount > 0) {
            vh.noStockImage.setVisibility(View.GONE);
        } else {
            vh.noStockImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }


    /**
     * Holds the row's child views so binding skips findViewById; view is the whole row and
     * receives the click listener.
     */
    public class VH extends RecyclerView.ViewHolder {
        View view;
        View moduleProductItemImgLayout;
        ImageView moduleProductItemImg, noStockImage;
        ProgressBar moduleProductItemBar;
        TextView moduleProductItemName, moduleProductItemPrice;

        public VH(View itemView) {
            super(itemView);
            view = itemView;
        }

    }
}
