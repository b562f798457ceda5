/*
 * List adapter that shows cart entries (order details) with a cover image, product name, sale
 * price, SKU color and SKU size. Each getView call inflates a fresh row, looks up its views and
 * starts an image load through the shared ImageLoader, with no reuse of convertView.
 */
package com.elnerel.bluebox.user.bluebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class BlueBoxChooseAtyShopCartList extends BaseAdapter {
	ArrayList<OrderDetail> orderDetails;
	Context context;
	private final DisplayImageOptions options;
	private final int windowWidth;

	public BlueBoxChooseAtyShopCartList(ArrayList<OrderDetail> orderDetails,
			Context context) {
		super();
		this.orderDetails = orderDetails;
		this.context = context;
		// Same image options as the collect list: exact scaling, RGB_565, view reset before
		// loading, memory and disk cache.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).build();
		windowWidth = AppUtil.getWindowWidth(context);
	}

	@Override
	public int getCount() {
		return orderDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return orderDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so a row scrolled back into view repeats the layout
		// inflation, the view lookups and the image load.
		View view = LayoutInflater.from(context).inflate(
				R.layout.bluebox_list_adp, null);
		ImageView itemImage = (ImageView) view
				.findViewById(R.id.goodListItemImage);
		// The cover is a square a quarter of the screen width wide, e.g. 1080 px gives 270 x 270.
		itemImage.setLayoutParams(new FrameLayout.LayoutParams(
				windowWidth / 4, windowWidth / 4));
		final ProgressBar bar = (ProgressBar) view
				.findViewById(R.id.goodListItemBar);
		TextView name = (TextView) view.findViewById(R.id.goodListItemName);
		TextView price = (TextView) view.findViewById(R.id.goodListItemPrice);
		TextView color = (TextView) view.findViewById(R.id.color);
		TextView size = (TextView) view.findViewById(R.id.size);

		// When the product has no cover the loader gets a null URI instead of the cover URL.
		ImageLoader.getInstance()
				.displayImage(
						orderDetails.get(position).getProductSku().getProduct().getCover() == null ? null : orderDetails
								.get(position).getProductSku().getProduct()
								.getCover().getAbsoluteMediaUrl(),
						itemImage, options, new ImageLoadingListener() {
							// The bar shows while loading and hides on completion, failure or
							// cancellation; failure and cancellation also paint the view white.
							@Override
							public void onLoadingStarted(String imageUri, View loadingView) {
								bar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View loadingView, FailReason failReason) {
								loadingView.setBackgroundColor(context.getResources()
										.getColor(R.color.white));
								bar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View loadingView, Bitmap bitmap) {
								bar.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View loadingView) {
								// 设置背景
								loadingView.setBackgroundColor(context.getResources()
										.getColor(R.color.white));
								bar.setVisibility(View.GONE);
							}
						});
		name.setText(orderDetails.get(position).getProductSku().getProduct()
				.getName());
		// The price is the product's sale price with the currency string in front; color and size
		// come from the SKU, not from the product.
		price.setText(context.getString(R.string.rmb)+orderDetails.get(position)
				.getProductSku().getProduct().getSalePrice());

		color.setText(orderDetails
				.get(position).getProductSku().getBaseColor());
		size.setText(orderDetails
				.get(position).getProductSku().getSize());
		return view;
	}

}
