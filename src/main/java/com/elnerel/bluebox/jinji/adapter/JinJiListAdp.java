/*
 * Binds a list of StoryItem objects to recycled list rows, one row per item. Each row shows a
 * square cover image plus a header or description chosen by the story's type code. getView takes
 * the row's StoryHolder from the view tag and calls its update. That update hides every
 * type-dependent section before showing the ones that match, so a recycled row never keeps another
 * item's header. Cover images load asynchronously through the shared ImageLoader with the options
 * built in the constructor, a progress bar tracks each load, and update(ArrayList) appends a page
 * of items and refreshes the list.
 */
package com.elnerel.bluebox.jinji.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.view.CircleImageView;
import com.elnerel.bluebox.shesaid.bean.StoryItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class JinJiListAdp extends AbsListAdapter<StoryItem> {

    /**
     * One instance is shared by every row: a square of screen width by screen width, e.g.
     * 1080x1080 pixels on a 1080-wide screen, applied to each cover container in
     * StoryHolder.update.
     */
    RelativeLayout.LayoutParams picParams;
    ImageLoader imageloader;
    DisplayImageOptions options;
    int screenWidth;

    public JinJiListAdp(Context context, List<StoryItem> dataSource) {
        super(context, dataSource);
        screenWidth = AppUtil.getWindowWidth(context);
        picParams = new RelativeLayout.LayoutParams(
                screenWidth,
                screenWidth);
        imageloader = ImageLoader.getInstance();

        // EXACTLY scales the decoded bitmap to the target view size, and RGB_565 takes two bytes
        // per pixel instead of four. resetViewBeforeLoading blanks a recycled ImageView so the
        // previous row's cover doesn't show while the new one loads, and results are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryHolder storyHolder;
        // View-holder pattern: findViewById runs only when a row is first inflated; recycled rows
        // get their holder back from the tag set here.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.activity_jin_ji_list_item, null);
            storyHolder = new StoryHolder(convertView);
            convertView.setTag(storyHolder);
        } else {
            storyHolder = (StoryHolder) convertView.getTag();
        }
        storyHolder.update(getDataSource().get(position));
        return convertView;
    }

    /**
     * Appends rather than replaces, so passing the same page twice shows those items twice;
     * notifyDataSetChanged makes the list rebind its visible rows.
     */
    public void update(ArrayList<StoryItem> storyItems) {
        getDataSource().addAll(storyItems);
        notifyDataSetChanged();
    }

    /**
     * Holds a row's child views, found once per inflated row, and rebinds them for whichever item
     * the row currently shows.
     */
    class StoryHolder {
        View jinJiListItemImgLayout,dll,view;
        RelativeLayout crmUser;
        ImageView jinJiListItemImg;
        ProgressBar jinJiListItemBar;

        StoryHolder(View itemView) {
            jinJiListItemImgLayout = itemView.findViewById(R.id.jinJiListItemImgLayout);
            jinJiListItemImg = (ImageView) itemView.findViewById(R.id.jinJiListItemImg);
            jinJiListItemBar = (ProgressBar) itemView.findViewById(R.id.jinJiListItemBar);
            crmUser = (RelativeLayout) itemView.findViewById(R.id.crmUserRL);
            dll=itemView.findViewById(R.id.dll);
            view=itemView.findViewById(R.id.jinjilistRL);

        }

        /**
         * The header and description sections are hidden first because the row may be recycled
         * from an item of another type; the type checks below turn on only what the current story
         * needs. A type of "10" gets a full-size layout with no margins, while any other value
         * gets margins on the left, top and right.
         */
        void update(StoryItem storyItem) {
            crmUser.setVisibility(View.GONE);
            dll.setVisibility(View.GONE);
            FrameLayout.LayoutParams params;
            if (!storyItem.getStory().getType().equals("10")) {
                params= new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                // setMargins takes raw pixels, not density-independent units, so the 40-pixel
                // margins look smaller on denser screens.
                params.setMargins(40,40,40,0);
                view.setLayoutParams(params);
            }else {
                params= new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                view.setLayoutParams(params);
            }
            //类型30：显示用户头像、用户名和标题
            if (storyItem.getStory().getType().equals("30")) {
                crmUser.setVisibility(View.VISIBLE);
                CircleImageView crmUserImage = (CircleImageView) crmUser.findViewById(R.id.crmUserImage);
                TextView crmTitle = (TextView) crmUser.findViewById(R.id.crmTitle);
                TextView crmLittleTitle = (TextView) crmUser.findViewById(R.id.crmLittleTitle);
                // The avatar URL has its host rewritten from image.dev.example to
                // image.prd.example before loading, and this call uses the loader's default
                // options rather than the adapter's options.
                imageloader.displayImage(storyItem.getStory().getCrmUser().getAvatar().getAbsoluteMediaUrl().replace("image.dev.example", "image.prd.example"), crmUserImage);//用户头像
                crmTitle.setText(storyItem.getStory().getCrmUser().getName());
                crmLittleTitle.setText(storyItem.getStory().getName());

            }
            //类型20：显示话题图标、标题和简介
            if (storyItem.getStory().getType().equals("20")){
                crmUser.setVisibility(View.VISIBLE);
                CircleImageView crmUserImage = (CircleImageView) crmUser.findViewById(R.id.crmUserImage);
                TextView crmTitle = (TextView) crmUser.findViewById(R.id.crmTitle);
                TextView crmLittleTitle = (TextView) crmUser.findViewById(R.id.crmLittleTitle);
                // Type 20 puts a fixed local icon in the avatar slot instead of loading a network
                // image.
                crmUserImage.setImageResource(R.mipmap.huati);
                crmTitle.setText(storyItem.getStory().getName());
                crmLittleTitle.setText(storyItem.getStory().getDescribe());
            }
            //类型40：显示简介
            if (storyItem.getStory().getType().equals("40")){
                dll.setVisibility(View.VISIBLE);
                TextView crmTitle = (TextView) dll.findViewById(R.id.description);
                crmTitle.setVisibility(View.VISIBLE);
                crmTitle.setText(storyItem.getStory().getDescribe());
            }

            jinJiListItemImgLayout.setLayoutParams(picParams);
            String name=storyItem.getStory().getName();
            // 异步加载封面图片
            Cover cover = storyItem.getStory().getCover();
            if (cover != null) {
                String url = cover.getAbsoluteMediaUrl().replace("image.dev.example", "image.prd.example");
                // The listener drives the progress bar: shown when a load starts, hidden when it
                // completes, fails or is cancelled. On failure or cancellation the image view's
                // background turns white.
                imageloader.displayImage(url, jinJiListItemImg, options,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                jinJiListItemBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                jinJiListItemBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                jinJiListItemBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                jinJiListItemBar.setVisibility(View.GONE);
                            }

                        });
            } else {
                imageloader.displayImage(null, jinJiListItemImg, options);// 没有封面：取消复用行未完成的加载，清掉旧图
                jinJiListItemImg.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }
}
