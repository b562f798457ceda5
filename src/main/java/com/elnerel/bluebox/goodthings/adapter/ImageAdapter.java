/*
 * Pager adapter that shows one center-cropped image per Cover and asks the detail screen to show
 * it large when tapped. Each page is a fresh ImageView that also serves as the page key: it is
 * added in instantiateItem and removed in destroyItem.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商品详情顶部图片轮播，点击查看大图
 */
public class ImageAdapter extends PagerAdapter {
	Context context;
	ArrayList<Cover> images;

	public ImageAdapter(Context context, ArrayList<Cover> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		// A null list means no pages rather than an error.
		return images == null ? 0 : images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as its key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final Cover cover = images.get(position);
		ImageView iv = new ImageView(context);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl().replace("image.dev.shop", "image.prd.shop"), iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps only open the large image when the adapter was built with a GoodsDetailAty
				// context; any other context ignores them.
				if (context instanceof GoodsDetailAty) {
					((GoodsDetailAty) context).showImage(cover);
				}
			}
		});
		container.addView(iv);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
