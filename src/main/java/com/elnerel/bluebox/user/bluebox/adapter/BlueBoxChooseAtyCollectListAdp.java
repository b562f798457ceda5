/*
 * List adapter that shows a user's collected goods, each row with a cover image, a name and a
 * price. Rows are recycled: getView inflates a row only when none is passed in and stores a
 * CollectHolder in the view's tag, so later calls only rebind that holder. Covers load through the
 * shared ImageLoader with one options object built in the constructor.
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
import com.elnerel.bluebox.user.bean.CollectGood;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class BlueBoxChooseAtyCollectListAdp extends BaseAdapter {
	ArrayList<CollectGood> collectGoods;
	Context context;
	private final DisplayImageOptions options;
	private final int windowWidth;
	public BlueBoxChooseAtyCollectListAdp(ArrayList<CollectGood> collectGoods,
			Context context) {
		super();
		this.collectGoods = collectGoods;
		this.context = context;
		// Images are scaled exactly to the view and decoded as RGB_565, two bytes per pixel
		// against four for ARGB_8888. They are cleared before loading so a recycled row does not
		// show its old picture, and cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Screen width, used to make each cover a square a quarter of it wide, e.g. 1080 px gives
		// 270 x 270.
		windowWidth = AppUtil.getWindowWidth(context);
	}

	@Override
	public int getCount() {
		return collectGoods.size();
	}

	@Override
	public Object getItem(int position) {
		return collectGoods.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.bluebox_list_adp, null);
			convertView.setTag(new CollectHolder(convertView));
		}
		CollectHolder holder = (CollectHolder) convertView.getTag();
		holder.updata(collectGoods.get(position));
		return convertView;
	}
	
	/**
	 * Holds one row's views, looked up once when the row is inflated and then reused with that
	 * row.
	 */
	class CollectHolder{
		ImageView goodListItemImage;
		TextView goodListItemName;
		TextView goodListItemPrice;
		 private final ProgressBar bar;
		CollectHolder(View convertView){
			goodListItemImage = (ImageView) convertView.findViewById(R.id.goodListItemImage);
			goodListItemImage.setLayoutParams(new FrameLayout.LayoutParams(windowWidth/4, windowWidth/4));
			goodListItemName = (TextView) convertView.findViewById(R.id.goodListItemName);
			goodListItemPrice = (TextView) convertView.findViewById(R.id.goodListItemPrice);
			 bar = (ProgressBar) convertView.findViewById(R.id.goodListItemBar);
		}
		
		/**
		 * Sets the name and the price with the currency string in front, then loads the cover if
		 * the good has one. The progress bar shows while loading and hides on completion, failure
		 * or cancellation; failure and cancellation also paint the view white.
		 */
		void updata(CollectGood collectGood){
			goodListItemName.setText(collectGood.getGood().getName());
			goodListItemPrice.setText(context.getString(R.string.rmb)+collectGood.getGood().getPrice());
			if(collectGood.getGood().getCover()!=null){
			ImageLoader.getInstance()
				.displayImage(
						collectGood.getGood().getCover().getAbsoluteMediaUrl(),
						goodListItemImage, options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								bar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								view.setBackgroundColor(context.getResources()
										.getColor(R.color.white));
								bar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap bitmap) {
								bar.setVisibility(View.GONE);
								// The decoded bitmap is also set directly on the row's image view.
								goodListItemImage.setImageBitmap(bitmap);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								// 设置背景
								view.setBackgroundColor(context.getResources()
										.getColor(R.color.white));
								bar.setVisibility(View.GONE);
							}
						});
			}else
				ImageLoader.getInstance().displayImage(null, goodListItemImage, options);// 撤下复用行上一件的图
		}
		
	}
}
