/*
 * Binds a mixed list of StoryItem entries through AbsListAdapter, using two row layouts chosen by
 * each item's type: 0 is a story row with a cover image and progress bar, 1 is an article row with
 * a cover image, an optional video button and a description. On first use getView inflates a
 * layout and stores a holder in the view's tag; recycled views reuse that holder, and every call
 * then binds the current item through it. Tapping an article image opens WebViewActivity, tapping
 * a video button goes to the caller's VideoPlayListener, and update appends items and refreshes
 * the list.
 */
package com.elnerel.bluebox.shesaid.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.elnerel.bluebox.common.listener.VideoPlayListener;
import com.elnerel.bluebox.common.ui.WebViewActivity;
import com.elnerel.bluebox.shesaid.bean.Article;
import com.elnerel.bluebox.shesaid.bean.Story;
import com.elnerel.bluebox.shesaid.bean.StoryItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class StoryListAdp extends AbsListAdapter<StoryItem> {
    /**
     * storyParams sizes both the image area and the whole row of story items; the same instance is
     * applied to every story row.
     */
    RelativeLayout.LayoutParams storyParams, articleParams;
    VideoPlayListener listener;
    ImageLoader imageloader;
    DisplayImageOptions options;

    /**
     * picParams is stored as storyParams and videoParams as articleParams; the listener is handed
     * to every article row when it is bound.
     */
    public StoryListAdp(Context context, List<StoryItem> dataSource, RelativeLayout.LayoutParams picParams, RelativeLayout.LayoutParams videoParams, VideoPlayListener listener) {
        super(context, dataSource);
        this.storyParams = picParams;
        this.articleParams = videoParams;
        this.listener = listener;
        imageloader = ImageLoader.getInstance();
        // Unlike the pager's options, these add an in-memory cache and no fade-in, which suits
        // rows that scroll in and out of view repeatedly.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();


    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, since the list
        // keeps one recycle pool per type and expects types 0 to count - 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is passed through unchanged, so every item must report 0 or 1 for
        // getView to bind it.
        return getDataSource().get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryHolder storyHolder = null;
        ArticleHolder articleHolder = null;
        // A recycled convertView comes from this type's pool, so the holder read back from its tag
        // matches the type computed here.
        int type = getItemViewType(position);

        // type 0: story item, type 1: article item
        if (convertView == null) {
            switch (type) {
                case 0:
                    // Inflated with no parent, so the root's XML layout params are not applied;
                    // story rows get theirs in StoryHolder.update.
                    convertView = getInflater().inflate(R.layout.activity_story_list_item, null);
                    storyHolder = new StoryHolder(convertView);

                    convertView.setTag(storyHolder);
                    break;
                case 1:
                    convertView = getInflater().inflate(R.layout.activity_article_list_item, null);
                    articleHolder = new ArticleHolder(convertView);
                    convertView.setTag(articleHolder);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    storyHolder = (StoryHolder)convertView.getTag();
                    break;
                case 1:
                    articleHolder = (ArticleHolder)convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        // Binding runs on every call, for new and recycled rows alike, so each holder overwrites
        // everything the previous item set.
        switch (type) {
            case 0:
                storyHolder.update(getDataSource().get(position));
                break;
            case 1:
                articleHolder.update(getDataSource().get(position),listener);
                break;
            default:
                break;
        }
        return convertView;
    }

    public void update(ArrayList<StoryItem> storyItems) {
        // Appends to the existing list without replacing it or removing duplicates, which suits
        // loading further pages of results.
        getDataSource().addAll(storyItems);
        this.notifyDataSetChanged();
    }

    class StoryHolder {
        View storyItemLayout, storyListItemImgLayout;
        ImageView storyListItemImage;
        ProgressBar storyListItemBar;

        TextView storyListItemName, storyListItemDate, storyListItemReadNO;

        StoryHolder(View v) {
            storyItemLayout = v.findViewById(R.id.storyItemLayout);
            storyListItemImgLayout = v.findViewById(R.id.storyListItemImgLayout);
            storyListItemImage = (ImageView) v.findViewById(R.id.storyListItemImage);
            storyListItemBar = (ProgressBar) v.findViewById(R.id.storyListItemBar);

            storyListItemName = (TextView) v.findViewById(R.id.storyListItemName);
            storyListItemDate = (TextView) v.findViewById(R.id.storyListItemDate);
            storyListItemReadNO = (TextView) v.findViewById(R.id.storyListItemReadNO);
        }

        void update(StoryItem item) {
            Story story = item.getStory();
            storyListItemDate.setText(TextUtils.isEmpty(story.getDisplayDate()) ? "" : story.getDisplayDate());
            storyListItemName.setText(TextUtils.isEmpty(story.getName()) ? "" : story.getName());
            // The read count is a string, and the suffix is added only to a non-empty count.
            storyListItemReadNO.setText(TextUtils.isEmpty(story.getReadCount()) ? "" : story.getReadCount() + "人阅读");

            storyListItemImgLayout.setLayoutParams(storyParams);
            storyItemLayout.setLayoutParams(storyParams);

            // With no cover an empty string is passed to the loader instead of null, so the
            // replace call below always has a string to work on.
            String imgurl = story.getCover() == null ? "" : story.getCover().getAbsoluteMediaUrl();
            imageloader.displayImage(imgurl.replace("dev", "prd"), storyListItemImage, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                    storyListItemBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                    storyListItemBar.setVisibility(View.GONE);
                    // Only the image view's background turns white on failure; the row keeps its
                    // own background.
                    view.setBackgroundColor(getResources().getColor(R.color.white));

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    storyListItemBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                    storyListItemBar.setVisibility(View.GONE);
                    view.setBackgroundColor(getResources().getColor(R.color.white));

                }
            });


        }
    }

    class ArticleHolder {
        View articleItemLayout;
        ImageView articleItemImg, articleItemVideo;

        TextView articleItemName, articleItemDate, describe;


        ArticleHolder(View v) {
            articleItemLayout = v.findViewById(R.id.articleItemLayout);
            articleItemImg = (ImageView) v.findViewById(R.id.articleItemImg);
            articleItemVideo = (ImageView) v.findViewById(R.id.articleItemVideo);
            articleItemName = (TextView) v.findViewById(R.id.articleItemName);
            articleItemDate = (TextView) v.findViewById(R.id.articleItemDate);
            describe = (TextView) v.findViewById(R.id.decribe);
        }


        public void update(StoryItem item, final VideoPlayListener listener) {

            Article article = item.getArticle();
            Cover image = article.getCover();
            final Cover video = article.getVideo();
            // The video button is GONE when the article has no video, so its click handler only
            // runs for articles that have one.
            articleItemVideo.setVisibility(video == null ? View.GONE : View.VISIBLE);
            articleItemVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.videoPlay(video.getAbsoluteMediaUrl());
                }
            });
            // imgUrl stays empty when there is no cover, and that empty value is what the detail
            // screen receives as imgUrl.
            String imgUrl = "";
            if (image != null) {
                imgUrl = image.getAbsoluteMediaUrl();
                imageloader.displayImage(imgUrl.replace("dev", "prd"), articleItemImg, options);

            } else {
                imageloader.cancelDisplayTask(articleItemImg);// 复用的行：不让上一篇文章的图晚到
                articleItemImg.setImageResource(R.mipmap.failed);

            }

            articleItemName.setText(TextUtils.isEmpty(article.getName()) ? "" : article.getName());
            articleItemDate.setText(TextUtils.isEmpty(article.getDisplayDate()) ? "" : article.getDisplayDate());
            // A new listener is created on each bind and captures this item's article, so a
            // recycled row never opens the article it showed before.
            articleItemImg.setOnClickListener(new ArticlDetailClickListener(article,imgUrl,item.getId()));
            describe.setText(article.getDescribe());

        }

        /**
         * Opens an article in WebViewActivity; it holds the article, its cover URL and the item id
         * captured when the row was bound.
         */
        class ArticlDetailClickListener implements View.OnClickListener {
            Article article;
            String imgUrl,id;

            public ArticlDetailClickListener(Article article, String imgUrl,String id) {
                this.article = article;
                this.imgUrl = imgUrl;
                this.id= id;
            }

            @Override
            public void onClick(View v) {
                String url ;
                // A non-empty external URL takes priority; otherwise a page URL is built from the
                // article's id.
                if(!TextUtils.isEmpty(article.getExternalUrl())){
                    url = article.getExternalUrl();

                }else{
                    url = "http://prd.storefront.example/embed/crm-article/view.html?id="+article.getId();
                }


                String name = article.getName();
                // Passes the she_said string as backName, together with the article name as title,
                // the cover imgUrl, the chosen url and the item id.
                getContext().startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("backName", getResources().getString(R.string.she_said)).putExtra("title", name).putExtra("imgUrl",imgUrl).putExtra("url", url)
                        .putExtra("id",id));
                ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);

            }
        }
    }


}
