/*
 * Binds collected goods to list rows, each showing a square cover image, the name, the price and
 * an out-of-stock marker. The constructor computes one square size and one set of image options
 * that every row reuses. getView recycles row views through a Holder kept in the view's tag, and
 * Holder.update fills the widgets from one CollectGood, starting an asynchronous image load when a
 * cover exists. update appends more items and refreshes the list.
 */
package com.elnerel.bluebox.user.collect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.elnerel.bluebox.common.util.StockUtil;
import com.elnerel.bluebox.user.bean.CollectGood;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 收藏列表
 * 
 * @ClassName: CollectGoodListAdp
 */
public class CollectGoodListAdp extends AbsListAdapter<CollectGood> {
	int width;
	/**
	 * One LayoutParams instance is shared by every row's image layout, so all images share the
	 * same square size.
	 */
	RelativeLayout.LayoutParams params;
	DisplayImageOptions options;

	public CollectGoodListAdp(Context context, ArrayList<CollectGood> dataSource) {
		super(context, dataSource);
		// The square side is half the window width minus 10 pixels; for example, a 1080-wide
		// window gives 540 - 10 = 530.
		width = AppUtil.getWindowWidth(context) / 2 - 10;
		params = new RelativeLayout.LayoutParams(width, width);
		// RGB_565 uses two bytes per pixel, which keeps bitmaps small. resetViewBeforeLoading
		// clears a recycled ImageView before its new image arrives, and both caches let rows
		// scrolled back into view reuse loaded images.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A row is inflated only when no recycled view is supplied, and the Holder stored in the
		// tag spares repeated findViewById calls on reuse.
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

	/**
	 * Appends to the current data rather than replacing it, so items passed twice appear twice.
	 */
	public void update(ArrayList<CollectGood> dataSource) {
		getDataSource().addAll(dataSource);
		notifyDataSetChanged();
	}

	class Holder {
		View goodListItemImageLayout;
		ImageView goodListItemImage;
		ProgressBar goodListItemBar;
		TextView goodListItemName, goodListItemPrice;
        ImageView isHasStockImage;

		Holder(View view) {
			goodListItemImageLayout = view.findViewById(R.id.goodListItemImageLayout);
			goodListItemImage = (ImageView) view.findViewById(R.id.goodListItemImage);
			goodListItemBar = (ProgressBar) view.findViewById(R.id.goodListItemBar);
			goodListItemName = (TextView) view.findViewById(R.id.goodListItemName);
			goodListItemPrice = (TextView) view.findViewById(R.id.goodListItemPrice);
            isHasStockImage=(ImageView)view.findViewById(R.id.isHasStockImage);

		}

		/**
		 * Each widget is set on every call, and the marker's visibility is set in all branches,
		 * because a recycled row still holds the previous item's state.
		 */
		void update(CollectGood item) {
			goodListItemImageLayout.setLayoutParams(params);
			String name = item.getGood().getName();
			String price = item.getGood().getPrice();
			Cover cover = item.getGood().getCover();
			goodListItemName.setText(TextUtils.isEmpty(name) ? "" : name);
			goodListItemPrice.setText(TextUtils.isEmpty(price) ? "" : price);

            // The marker shows only when stock data exists and its count is zero or less; with no
            // stock data it stays hidden.
            if (item.getGood().getMallProductSkuStock() != null) {
                int stockCount = StockUtil.getStockCount(item.getGood().getMallProductSkuStock());
                if (stockCount > 0) {
                    isHasStockImage.setVisibility(View.GONE);
                } else {
                    isHasStockImage.setVisibility(View.VISIBLE);
                }
            } else {
                isHasStockImage.setVisibility(View.GONE);
            }


			// The listener shows the progress bar while the image loads and hides it afterwards,
			// painting a white background when loading fails or is cancelled.
			if (cover != null)
				ImageLoader.getInstance().displayImage(
						cover.getAbsoluteMediaUrl(), goodListItemImage, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								goodListItemBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								view.setBackgroundColor(getResources().getColor(R.color.white));
								goodListItemBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap bitmap) {
								goodListItemBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								view.setBackgroundColor(getResources().getColor(R.color.white));
								goodListItemBar.setVisibility(View.GONE);
							}
						});
			else {
				ImageLoader.getInstance().displayImage(null, goodListItemImage, options);// 撤下复用行上一件的图
				goodListItemImage.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}

}
