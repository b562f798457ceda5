/*
 * Shows one story: a blurred background image taken from the intent extras, a ViewPager of the
 * story's images with a row of position dots, and a share action. onCreate reads storyId and
 * bgImgUrl, then init starts the background load and a Volley request. The request's listeners
 * post message codes to handler, which dismisses the loading dialog and then either builds the
 * pager or shows a toast. Sharing downloads the image on a worker thread and hands the result back
 * through the same handler, so share and initViewPager always run on the main thread.
 */
package com.elnerel.bluebox.shesaid.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.ShareObj;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.FileUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ImageUtil;
import com.elnerel.bluebox.common.util.SDUtil;
import com.elnerel.bluebox.common.util.ShareUtil;
import com.elnerel.bluebox.common.util.SharedPreferencesUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.ShareView;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.shesaid.adapter.ImageAdapter;
import com.elnerel.bluebox.shesaid.bean.StoryDetail;
import com.elnerel.bluebox.shesaid.bean.StoryMallSaleDetail;
import com.elnerel.bluebox.shesaid.json.StoryJsonAnaly;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 故事（搭配）详情
 *
 */
public class StoryDetailAty extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Story id from the "storyId" extra; it goes into both the detail request URL and the share
     * link.
     */
    String storyId;
    StoryDetail storyDetail;
    /**
     * Image details of the loaded story; initViewPager runs only after this list is known to be
     * non-empty, which keeps the dot-width division from dividing by zero.
     */
    ArrayList<StoryMallSaleDetail> details;
    DialogUtil dialogUtil;
    RequestQueue queue;
    SharedPreferencesUtil spfUtil;
    Context context;
    //string pic name
    String picName;
    /**
     * Full path of the downloaded share picture, or null when sharing without one; set only by
     * share.
     */
    String localPicPath;
    /**
     * One params object shared by every dot, so all dots get the same slice of the screen width.
     */
    LinearLayout.LayoutParams dotParams;
    ImageView storyDtlBgImg;
    ViewPager storyDtlViewPager;
    LinearLayout storyDtlDotLayout;
    ShareView shareView;
    ShareObj shareObj;
    int screenWidth;
    /**
     * Screen width divided by the detail count, in pixels.
     */
    int dotWidth;
    /**
     * Background image URL from the extras; it is also the source of the share picture.
     */
    String bgImgUrl;
    DisplayImageOptions options;
    ImageLoadingListener listener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
       
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_story_detail);
        findViews();
        setListener();
        // Everything after this depends on the extras; a launch without them leaves the screen
        // empty with no request made, and queue and dialogUtil stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            storyId = bundle.getString("storyId");
            // Reports the viewed story id through GAUtil.
            GAUtil.addToGA(this, "StoryDetailAty_storyId_" + storyId);
            bgImgUrl = bundle.getString("bgImgUrl");
            init();
        }
    }

    void findViews() {
        storyDtlBgImg = (ImageView) findViewById(R.id.storyDtlBgImg);
        storyDtlViewPager = (ViewPager) findViewById(R.id.storyDtlViewPager);
        storyDtlDotLayout = (LinearLayout) findViewById(R.id.storyDtlDotLayout);
    }

    void setListener() {
        storyDtlViewPager.setOnPageChangeListener(this);
    }

    /**
     * Order matters: the queue must exist before network() adds to it, and the dialog shown here
     * is dismissed by handler when the first message arrives.
     */
    void init() {
        screenWidth = AppUtil.getWindowWidth(context);
        queue = Volley.newRequestQueue(context);
        dialogUtil = new DialogUtil(context);
        dialogUtil.showDialog(getString(R.string.loading));
        //initImageLoader
        options = new DisplayImageOptions.Builder()//
        .resetViewBeforeLoading(true)//
        .cacheInMemory(true)//
        .cacheOnDisk(true)//
        .build();
        listener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only the blurred copy is set; if blur returns null, the view is left as the
                // loader set it.
                if (loadedImage != null) {
                    Bitmap bm = ImageUtil.blur(loadedImage, 0.2f, 7);
                    if (bm != null) {
                        ((ImageView) view).setImageBitmap(bm);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
        ImageLoader.getInstance().displayImage(bgImgUrl, storyDtlBgImg, options, listener);

        network();
    }

    void network() {
        String url = "https://rest.shop.example/v3/mall/view-mall-sale.html?mallSaleId=" + storyId
                + "&fields=id,name,describe,displayDate,likeCount,readCount&expand=cover,baseWeather,mallSaleDetail";
        // The retry policy set below gives a 10000 ms timeout with zero retries and a backoff
        // multiplier of 1.0, so a slow server ends in message 68 after about ten seconds.
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Parsing has three outcomes: non-empty details post 65, an empty list posts 66,
                // and a null story or a null list posts 67. Handler has no case for 66, so an
                // empty story only dismisses the dialog.
                Log.i("------shesaiddetails", response);
                storyDetail = StoryJsonAnaly.analyStoryDetail(response);
                if (storyDetail != null) {
                    details = storyDetail.getDetails();
                    if (details != null) {

                    	if(details.size()>0) {
                    		// list loaded
                    		handler.obtainMessage(65).sendToTarget();
                    	}else{
                    		// list empty
                    		handler.obtainMessage(66).sendToTarget();
                    	}
                    } else {//list is null

                        handler.obtainMessage(67).sendToTarget();
                    }
                } else {//detail is null

                    handler.obtainMessage(67).sendToTarget();
                }

            }
        }, new Response.ErrorListener() {

            // Any Volley error, including the timeout, posts 68 so handler shows the network-error
            // toast.
            @Override
            public void onErrorResponse(VolleyError error) {
                //network error
                handler.obtainMessage(68).sendToTarget();
            }
        });
        //set outTime
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        // Every outcome is routed through handler, the single place that dismisses the dialog.
        queue.add(request);
    }

    @SuppressWarnings("deprecation")
    void initViewPager() {
        // Keeps one page on each side of the current page built.
        storyDtlViewPager.setOffscreenPageLimit(1);
        storyDtlViewPager.setAdapter(new ImageAdapter(context, storyDetail));
        // Reached only from message 65, so size is at least 1. For example, a 1080 px screen with
        // 4 details gives 270 px dots, and with 7 details it gives 154 px dots, leaving 2 px
        // empty.
        dotWidth = screenWidth / details.size();
        dotParams = new LinearLayout.LayoutParams(dotWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < details.size(); i++) {
            ImageView dotImg = new ImageView(context);
            dotImg.setLayoutParams(dotParams);
            // The first dot starts green even though page 0 hides the dot row; setCurrentDot
            // repaints the dots on every later page change.
            if (i == 0) {
                dotImg.setBackgroundResource(R.drawable.dot_green);
            } else {
                dotImg.setBackgroundResource(R.drawable.dot_white);
            }
            storyDtlDotLayout.addView(dotImg);
        }
    }

    /* viewpager details img next */
    public void more() {
        // Jumps from the first page to the second, which also makes the dot row appear.
        storyDtlViewPager.setCurrentItem(1);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int current) {
        // Reports each selected page index, then hides the dot row on page 0 and shows it on every
        // other page.
        GAUtil.addToGA(this, getString(R.string.jin_ji_detail_activity) + "pagerIndex"
                + current);
        //first page doesn't show dot
        if (current == 0) {
            storyDtlDotLayout.setVisibility(View.GONE);
        } else {
            storyDtlDotLayout.setVisibility(View.VISIBLE);
            setCurrentDot(current);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * @param current
     *            set the current dot
     */
    void setCurrentDot(int current) {
        // Pages and dots are offset by one: selecting page 3 turns dot 2 green and the rest white.
        // Page 0 never reaches here, and a page index past the last dot leaves all dots white.
        for (int i = 0; i < storyDtlDotLayout.getChildCount(); i++) {
            View child = storyDtlDotLayout.getChildAt(i);
            if (child instanceof ImageView) {
                ImageView img = (ImageView) child;
                // dots are one behind the pages
                if (i == current - 1) {
                    img.setBackgroundResource(R.drawable.dot_green);
                } else {
                    img.setBackgroundResource(R.drawable.dot_white);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Sharing goes through createShareImg, which first tries to fetch the background image.
        case R.id.storyDtlShare://share

            createShareImg();
            break;
        }
    }

    /**
     * 
     * to go goods detail activity
     * 
     * @param productId
     */
    public void buy(String productId) {
        // The "from" extra tells the goods detail screen which screen opened it.
        startActivity(new Intent(context, GoodsDetailAty.class).putExtra("productId", productId)
                .putExtra("from", "StoryDtl"));
        overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
    }

    /**
     * to crate share img
     */
    public void createShareImg() {
        // The dialog stays up until handler receives 257 or 258, or it is dismissed right away
        // below when there is no background URL.
        dialogUtil.showDialog(getString(R.string.loading));
        if (!TextUtils.isEmpty(bgImgUrl)) {
            // Keeps the last slash, so ".../img/a.jpg" gives "/a.jpg", which share appends
            // directly to the share directory path.
            picName = bgImgUrl.substring(bgImgUrl.lastIndexOf("/"));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The download runs off the main thread; success posts 257 and failure posts
                    // 258, so a failed download still shares the text and link.
                    handler.obtainMessage(FileUtil.downloadShareImage(bgImgUrl, picName) ? 257 : 258).sendToTarget();
                }
            }).start();
        } else {
            dialogUtil.cancelDialog();
            share(false);
        }
    }

    void share(boolean hasPic) {
        // picName is set only by createShareImg, so passing true relies on that call having run
        // first.
        localPicPath = hasPic ? SDUtil.getShareDirPath() + picName : null;
        shareObj = new ShareObj();
        shareObj.setTitle(storyDetail.getName());
        shareObj.setDescribe(storyDetail.getDescribe());
        shareObj.setPicPath(localPicPath);
        shareObj.setUrl("http://prd.storefront.example/embed/mall-sale/view.html?id=" + storyId);
        // The share panel is anchored to the pager; the link uses the same storyId as the detail
        // request.
        shareView = ShareUtil.show(this, shareObj, storyDtlViewPager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // close() finishes the activity and applies the right-slide exit animation after the
        // default back handling.
        close();
    }

    public void close() {
        finish();
        overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // queue is null when the activity started without extras; stop() halts Volley's
        // dispatchers, so no queued request is processed after this.
        if (queue != null) {
            queue.stop();
        }
    }

    /******************** handler **************************/

    Handler handler = new Handler() {
        // Created as a field on the main thread, so messages are handled there; every message
        // first dismisses the loading dialog, whichever request or download sent it.
        public void handleMessage(android.os.Message msg) {

            dialogUtil.cancelDialog();
            switch (msg.what) {
            // 65 is sent only with a non-empty detail list, which initViewPager needs.
            case 65: {// list loaded
                initViewPager();

                break;
            }
            case 67:// get data failed

            {
                ToastUtil.showShort(context, getString(R.string.to_get_data_failure));
                break;
            }
            case 68: {// network error

                ToastUtil.showNetError(context);
                break;
            }
            case 257: {// share with image

                share(true);
                break;
            }
            case 258: {// share without image
                share(false);

                break;
            }

            }

        };
    };
}
