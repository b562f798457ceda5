/*
 * Lays out goods as tiles with a square picture, a name, a price and, for large enough discounts,
 * a struck-through original price. The tile size is computed once in the constructor from the
 * window width and shared by every row. getView reuses each row's holder. The holder's update
 * rebinds the row and starts an image load with the given display options, showing a progress bar
 * until the load ends.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.goodthings.bean.GoodsItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class GoodsListAdp extends AbsListAdapter<GoodsItem> {
        /**
         * Tile side in pixels: half the window width minus 10, so a 1080 pixel window gives 1080 /
         * 2 - 10 = 530.
         */
        int width;
        /**
         * A single square params object, applied to the image layout of every row.
         */
        RelativeLayout.LayoutParams params;
        DisplayImageOptions options;

        public GoodsListAdp(Context context, ArrayList<GoodsItem> dataSource,DisplayImageOptions options) {
                super(context, dataSource);
                this.width = AppUtil.getWindowWidth(context) / 2 - 10;
                this.params = new RelativeLayout.LayoutParams(width, width);
                this.options=options;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // Each row is inflated and given a holder once; recycled rows read the holder back
                // from the tag.
                if (convertView == null) {
                        convertView = getInflater().inflate(R.layout.fragment_good_list_item, null);
                        holder = new Holder(convertView);
                        convertView.setTag(holder);
                } else {
                        holder = (Holder) convertView.getTag();
                }
                holder.update(getDataSource().get(position));

                return convertView;
        }

        class Holder {
                View goodListItemImageLayout;
                ImageView goodListItemImage;
                ProgressBar goodListItemBar;
                TextView goodListItemName;
                TextView goodListItemPrice;
                TextView goodListItemOldPrice;
                ImageView isHasStockImage;

                Holder(View view) {
                        goodListItemImageLayout = view.findViewById(R.id.goodListItemImageLayout);
                        goodListItemImage = (ImageView) view.findViewById(R.id.goodListItemImage);
                        goodListItemBar = (ProgressBar) view.findViewById(R.id.goodListItemBar);
                        goodListItemName = (TextView) view.findViewById(R.id.goodListItemName);
                        goodListItemPrice = (TextView) view.findViewById(R.id.goodListItemPrice);
                        goodListItemOldPrice = (TextView) view.findViewById(R.id.goodListItemOldPrice);
                        isHasStockImage=(ImageView) view.findViewById(R.id.isHasStockImage);
                }

                void update(GoodsItem goodsItem) {
                        // Reapplied on every bind, so each row's image area is the same square
                        // tile.
                        goodListItemImageLayout.setLayoutParams(params);
                        goodListItemName.setText(TextUtils.isEmpty(goodsItem.getName()) ? "" : goodsItem.getName());
                        // The price is cut to its whole part, not rounded, so "12.9" shows as
                        // "￥12". A null or empty price shows as an empty string.
                        goodListItemPrice.setText(TextUtils.isEmpty(goodsItem.getPrice()) ? "" : "￥" + (int) Double.parseDouble(goodsItem.getPrice()));


                        goodListItemOldPrice.setVisibility(View.GONE);// a reused row may still show the previous item's old price
                        Cover image = goodsItem.getCover();
                        // The image load and the original-price check both run only when the item
                        // has a cover; without one, only the image background turns white.
                        if (image != null) {
                                // The listener shows the bar when loading starts and hides it on
                                // completion, failure or cancellation; failure and cancellation
                                // also paint the image view white.
                                ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl(), goodListItemImage, options,new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                                goodListItemBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                                goodListItemBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                goodListItemBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                                goodListItemBar.setVisibility(View.GONE);
                                        }
                                });

                                // A null original price leaves the old price hidden, as set above.
                                if (goodsItem.getOriginalPrice()!=null) {
                                        // A parse failure of either price is swallowed below and
                                        // leaves the old price hidden, since it was hidden before
                                        // this block.
                                        try {
                                                double nowPrice=Double.parseDouble(goodsItem.getPrice());
                                                double oldPrice=Double.parseDouble(goodsItem.getOriginalPrice());
                                                // Relative discount from the original price: an old
                                                // price of 100 and a current price of 90 give (100 -
                                                // 90) / 100 = 0.10, so the old price shows, while a
                                                // current price of 96 gives 0.04 and it stays
                                                // hidden. An original price of 0 gives -Infinity or
                                                // NaN instead of throwing, and neither passes the
                                                // test.
                                                double cha=(oldPrice-nowPrice)/oldPrice;
                                                // show the struck-through original price only for discounts above 5%
                                                boolean isShowOldPrice=cha > 0.05;
                                                if (isShowOldPrice) {
                                                        goodListItemOldPrice.setVisibility(View.VISIBLE);
                                                        // Shown as a whole number after the currency string,
                                                        // then struck through through the paint flags.
                                                        goodListItemOldPrice.setText(getResources().getString(R.string.rmb) + (int) oldPrice);
                                                        goodListItemOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                                } else {
                                                        goodListItemOldPrice.setVisibility(View.GONE);
                                                }
                                        } catch (Exception e) {
                                        }
                                }
                        } else {
                                goodListItemImage.setBackgroundColor(getResources().getColor(R.color.white));
                        }

                }
        }


}
