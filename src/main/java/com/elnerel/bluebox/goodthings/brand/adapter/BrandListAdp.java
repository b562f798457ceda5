/*
 * Binds BrandItem entries to list rows, each row as wide as the window and a quarter of that in
 * height, with name and description placed by margins derived from the row height. Layout params
 * and image options are built once in the constructor and shared by every row. getView reuses rows
 * through a Holder kept in the view tag, and Holder.update resets layout, text and image on each
 * bind. A loaded image is replaced by its ImageUtil.greyImage result at 10% opacity, while a
 * failed or cancelled load leaves a white background.
 */
package com.elnerel.bluebox.goodthings.brand.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.ImageUtil;
import com.elnerel.bluebox.goodthings.brand.bean.BrandItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class BrandListAdp extends AbsListAdapter<BrandItem> {
	
	int picWidth;
	int picHeight;
	AbsListView.LayoutParams params;
	RelativeLayout.LayoutParams nameParams;
	RelativeLayout.LayoutParams describeParams;
	DisplayImageOptions options;

	public BrandListAdp(Context c, List<BrandItem> dataSource) {
		super(c, dataSource);
		picWidth = AppUtil.getWindowWidth(c);
		// Worked example: a 1080 px window gives rows of 1080 x 270.
		picHeight = picWidth / 4;
		
		params = new AbsListView.LayoutParams(picWidth, picHeight);
		nameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		describeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With picHeight 270 and int division, the margins come to 30 left, 45 top and 38 bottom,
		// and the description's right margin to 33.
		nameParams.leftMargin = picHeight / 9;
		nameParams.topMargin = picHeight / 6;
		nameParams.bottomMargin = picHeight / 7;
		describeParams.rightMargin = picHeight / 8;
		// Puts the description under the name, starting at the same left edge, so the row layout
		// must contain a view with the brandListItemName id.
		describeParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.brandListItemName);
		describeParams.addRule(RelativeLayout.BELOW, R.id.brandListItemName);
		
		// RGB_565 uses two bytes per pixel and drops alpha. resetViewBeforeLoading clears a
		// recycled ImageView so the previous brand's picture is not shown while the new one loads.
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
		// Only a newly inflated row gets a new Holder; a recycled row reuses the one stored in its
		// tag.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.activity_brand_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.update(getDataSource().get(position));
		return convertView;
	}
	
	class Holder{
		View brandListItemLayout;
		ImageView brandListItemImg;
		ProgressBar brandListItemBar;
		TextView brandListItemName;
		TextView brandListItemDescribe;
		
		public Holder(View v) {
			brandListItemLayout = v.findViewById(R.id.brandListItemLayout);
			brandListItemImg = (ImageView) v.findViewById(R.id.brandListItemImg);
			brandListItemBar = (ProgressBar) v.findViewById(R.id.brandListItemBar);
			brandListItemName = (TextView) v.findViewById(R.id.brandListItemName);
			brandListItemDescribe = (TextView) v.findViewById(R.id.brandListItemDescribe);
		}
		
		public void update(BrandItem brandItem){
			// The shared params are set again on every bind because a row inflated with a null
			// parent carries no list layout params of its own.
			brandListItemLayout.setLayoutParams(params);
			brandListItemName.setLayoutParams(nameParams);
			brandListItemDescribe.setLayoutParams(describeParams);
			
			// Null or empty text becomes "", so a recycled row never keeps the previous brand's
			// name or description.
			brandListItemName.setText(TextUtils.isEmpty(brandItem.getName()) ? "" : brandItem.getName());
			brandListItemDescribe.setText(TextUtils.isEmpty(brandItem.getDescribe()) ? "" : brandItem.getDescribe());
			
			Cover image = brandItem.getImage();
			if (image != null) {
				ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl(),
						brandListItemImg, options, 
						new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String s, View v) {
								brandListItemBar.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onLoadingFailed(String s, View v, FailReason f) {
								// v here is the image view; each of the three end callbacks hides
								// the progress bar.
								v.setBackgroundColor(getResources().getColor(R.color.white));
								brandListItemBar.setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingComplete(String s, View v, Bitmap b) {
								Bitmap bm = ImageUtil.greyImage(b);
								((ImageView)v).setImageBitmap(bm);
								// Makes the greyed bitmap almost transparent, at one tenth
								// opacity.
								v.setAlpha(0.1f);
								brandListItemBar.setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingCancelled(String s, View v) {
								v.setBackgroundColor(getResources().getColor(R.color.white));
								brandListItemBar.setVisibility(View.GONE);
							}
						});
			}else{
				ImageLoader.getInstance().displayImage(null, brandListItemImg);// 取消本行未完成的加载，清掉上一品牌的灰图
				// Opacity is reset because a recycled row may still carry the 0.1 set by an
				// earlier completed load.
				brandListItemImg.setAlpha(1f);
				brandListItemImg.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
	}
}
