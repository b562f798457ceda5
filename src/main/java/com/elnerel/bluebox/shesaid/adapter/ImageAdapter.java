/*
 * Supplies the pages of a ViewPager for one StoryDetail. Page 0 is a cover with the story's name,
 * description, and read and like counts. Each later page shows one detail paragraph: its text, its
 * image loaded through Universal Image Loader, and back, share and buy controls. Every button
 * forwards to the hosting activity, so the Context must be a StoryDetailAty; the casts happen only
 * when a button is tapped. A fresh view is inflated for each page on every instantiateItem call,
 * removed again in destroyItem, and the view itself serves as the page key.
 */
package com.elnerel.bluebox.shesaid.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.shesaid.bean.StoryDetail;
import com.elnerel.bluebox.shesaid.bean.StoryMallSaleDetail;
import com.elnerel.bluebox.shesaid.ui.StoryDetailAty;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageAdapter extends PagerAdapter {

    Context context;
    StoryDetail storyDetail;
    LayoutInflater inflater;
    DisplayImageOptions options;

    /**
     * The Context is kept for inflating layouts, reading string resources and casting to the host
     * activity in click handlers; storyDetail may be null, in which case getCount reports no
     * pages.
     */
    public ImageAdapter(Context context, StoryDetail storyDetail) {

        this.context = context;
        this.storyDetail = storyDetail;

        inflater = LayoutInflater.from(context);


        // Options shared by every detail image: a 300 ms fade-in, exact scaling to the view,
        // RGB_565 bitmaps at two bytes per pixel instead of four, the ImageView cleared before
        // each load, EXIF orientation honoured, and disk caching; memory caching is not turned on
        // here.
        options = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(300))
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .considerExifParams(true)
                .cacheOnDisk(true)
                .build();

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page view itself as the key, so casting the key back to View
        // removes exactly that page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // With no story or no detail list there are no pages at all, not even the cover.
        if (storyDetail == null || storyDetail.getDetails() == null) {
            return 0;
        }
        // One cover page plus one page per detail, e.g. 3 details give 4 pages at positions 0 to
        // 3.
        return storyDetail.getDetails().size() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        View view;
        // Position 0 is the cover; any other position p shows detail p - 1, so position 1 is the
        // first paragraph.
        if (position == 0) {
            view = inflater.inflate(R.layout.activity_story_detail_cover, parent, false);
            assert view != null;

            View storyDtlCoverBackLayout = view.findViewById(R.id.storyDtlCoverBackLayout);

            ImageView storyDtlCoverBack = (ImageView) view.findViewById(R.id.storyDtlCoverBack);

            TextView storyDtlCoverName = (TextView) view.findViewById(R.id.storyDtlCoverName);
            TextView storyDtlCoverDescribe = (TextView) view.findViewById(R.id.storyDtlCoverDescribe);
            ImageView storyDtlCoverMore = (ImageView) view.findViewById(R.id.storyDtlCoverMore);
            TextView storyDtlCoverReadNo = (TextView) view.findViewById(R.id.storyDtlCoverReadNo);
            TextView storyDtlCoverLikeNo = (TextView) view.findViewById(R.id.storyDtlCoverLikeNo);

            // The "more" arrow appears only when there is at least one detail page after the
            // cover; INVISIBLE keeps its space in the layout so the cover does not shift.
            if (storyDetail.getDetails() != null && storyDetail.getDetails().size() > 0) {
                storyDtlCoverMore.setVisibility(View.VISIBLE);
            } else {
                storyDtlCoverMore.setVisibility(View.INVISIBLE);
            }
            storyDtlCoverName.setText(TextUtils.isEmpty(storyDetail.getName()) ? "" : storyDetail.getName());
            storyDtlCoverDescribe.setText(TextUtils.isEmpty(storyDetail.getDescribe()) ? "" : storyDetail.getDescribe());
            // Counts are strings; the localized suffix is added only to a non-empty count, so a
            // missing count leaves the field blank rather than showing the suffix alone.
            storyDtlCoverReadNo.setText(TextUtils.isEmpty(storyDetail.getReadCount()) ? "" : storyDetail.getReadCount() + context.getResources().getString(R.string.read_count));
            storyDtlCoverLikeNo.setText(TextUtils.isEmpty(storyDetail.getLikeCount()) ? "" : storyDetail.getLikeCount() + context.getResources().getString(R.string.like_count));
            storyDtlCoverMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StoryDetailAty) context).more();
                }
            });
            // The back layout and the back icon both call the activity's close(), so tapping
            // either area has the same effect.
            storyDtlCoverBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StoryDetailAty) context).close();
                }
            });
            storyDtlCoverBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((StoryDetailAty) context).close();
                }
            });


            parent.addView(view, 0);

        } else {
            if (position < 0) {
                view = inflater.inflate(R.layout.activity_story_detail_img, parent, false);
            } else {
                view = inflater.inflate(R.layout.activity_story_detail_img, parent, false);
                assert view != null;
                final ImageView storyDtlImg = (ImageView) view.findViewById(R.id.storyDtlImg);
                TextView detailText = (TextView) view.findViewById(R.id.detail);

                // The detail text is set before the image load starts, so it shows even while the
                // image is still loading or if it fails.
                detailText.setText(storyDetail.getDetails().get(position - 1).getDescribe());

                final ProgressBar storyDtlBar = (ProgressBar) view.findViewById(R.id.storyDtlBar);
                Cover image = storyDetail.getDetails().get(position - 1).getImage();// 只有文字的段落没有图
                // The progress bar is shown when loading starts and hidden on completion, failure
                // or cancellation; failure and cancellation also paint the image view's background
                // white.
                ImageLoader.getInstance().displayImage(image == null ? null : image.getAbsoluteMediaUrl(), storyDtlImg, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        storyDtlBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Here view is the ImageView handed back by the loader, not the page view,
                        // so only the image area turns white.
                        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
                        storyDtlBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        storyDtlBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        view.setBackgroundColor(view.getContext().getResources().getColor(R.color.white));
                        storyDtlBar.setVisibility(View.GONE);

                    }
                });

                ImageView storyDtlBack = (ImageView) view.findViewById(R.id.storyDtlBack);
                ImageView storyDtlShare = (ImageView) view.findViewById(R.id.storyDtlShare);
                TextView storyDtlBuy = (TextView) view.findViewById(R.id.storyDtlBuy);

                // Unlike the cover page, which calls close(), this back button finishes the
                // activity directly, so it needs only an Activity context.
                storyDtlBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Activity) context).finish();
                    }
                });
                // Read once per page and captured by both buy listeners below, so each page buys
                // the product of its own paragraph.
                final String productId = storyDetail.getDetails().get(position - 1).getMallProductId();
                storyDtlShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StoryDetailAty) context).createShareImg();
                    }
                });
                // The buy text calls buy even when productId is empty, whereas tapping the image
                // below does so only when an id is present.
                storyDtlBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((StoryDetailAty) context).buy(productId);
                    }
                });

                storyDtlImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(productId)) {
                            ((StoryDetailAty) context).buy(productId);
                        }
                    }
                });
            }
            parent.addView(view, 0);
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by the same view object that instantiateItem returned.
        return view.equals(object);
    }

    /**
     * No adapter state is restored, so the pages are rebuilt from storyDetail alone.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null tells the pager that the adapter has no state to save.
        return null;
    }

}
