/*
 * Adapter for a detail list whose rows are either an image block or a product card, chosen per
 * item by whether mallProductId is empty. getView inflates a row and tags it with a holder once
 * per type, then reuses that holder for recycled rows. Each holder's update fills the views from a
 * MallSaleDetail and resets state left by the previous item. Image rows load still pictures
 * through Universal Image Loader and GIFs through MyAsyncTask, which downloads the bytes for a
 * GifView. Product cards show stock, prices, description and cover, and open GoodsDetailAty on
 * tap, with pictures in both holders sized to screenWidth at the source aspect ratio.
 */
package com.elnerel.bluebox.jinji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ant.liao.GifView;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.jinji.bean.MallSaleDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class JinJiDetailListAdp extends AbsListAdapter<MallSaleDetail> {

    /**
     * Both type values must stay within 0 to getViewTypeCount()-1, because ListView uses them as
     * indices of its recycle pools.
     */
    final int TYPE_IMAGE = 0;
    final int TYPE_PRODUCT = 1;

    RequestQueue queue;
    /**
     * Captured once at construction; every picture is scaled to this width, and product cards take
     * 9/10 of it.
     */
    int screenWidth;
    /**
     * Scratch layout params shared by all holders, rebuilt in each update and used right away.
     */
    RelativeLayout.LayoutParams picParams;
    LinearLayout.LayoutParams layoutParams;
    /**
     * RGB_565 decoding, clear-before-load, and memory plus disk caching apply to every image this
     * adapter loads.
     */
    DisplayImageOptions options;

    public JinJiDetailListAdp(Context context, List<MallSaleDetail> dataSource, RequestQueue queue) {
        super(context, dataSource);
        this.queue = queue;
        screenWidth = AppUtil.getWindowWidth(context); // 设置屏幕宽度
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
        // With two types, ListView only hands back a convertView from a row of the same type, so
        // the tag casts below match.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        String mallProductId = getDataSource().get(position).getMallProductId();
        // An empty or null product id makes an image row; any other value makes a product card.
        if (TextUtils.isEmpty(mallProductId)) {
            return TYPE_IMAGE;
        } else {
            return TYPE_PRODUCT;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHolder imageHolder = null;
        ProductHolder productHolder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_IMAGE:
                    convertView = getInflater().inflate(R.layout.activity_jin_ji_detail_list_item_img, null);
                    imageHolder = new ImageHolder(convertView);
                    convertView.setTag(imageHolder);
                    break;
                case TYPE_PRODUCT:
                    convertView = getInflater().inflate(R.layout.activity_jin_ji_detail_list_item_product, null);
                    View cardView = convertView.findViewById(R.id.cardview);
                    // Card width is 9/10 of screenWidth, so 1080 gives 972, and margins are 5 px
                    // top and bottom.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 5, 0, 5);
                    cardView.setLayoutParams(params);
                    productHolder = new ProductHolder(convertView);
                    convertView.setTag(productHolder);
                    break;
            }
        } else {
            switch (type) {
                case TYPE_IMAGE:
                    imageHolder = (ImageHolder) convertView.getTag();
                    break;
                case TYPE_PRODUCT:
                    productHolder = (ProductHolder) convertView.getTag();
                    break;

            }
        }

        // Exactly one holder was set above, matching type, so only that one is updated.
        switch (type) {
            case TYPE_IMAGE:
                imageHolder.update(getDataSource().get(position));
                break;
            case TYPE_PRODUCT:
                productHolder.update(getDataSource().get(position));
                break;
        }
        return convertView;
    }


    /**
     * Redraws after the caller has changed the shared data source.
     */
    public void update() {
        notifyDataSetChanged();
    }

    /**
     * Holder for an image row, with an ImageView for still pictures and a GifView for animated
     * ones; at most one is visible at a time.
     */
    class ImageHolder {
        ImageView jinJiDetailItemImgImg;
        TextView jinJiDetailItemImgDescribe;
        GifView gifView;
        MyAsyncTask task;// 正在下载的动图，行被复用时取消

        public ImageHolder(View view) {
            jinJiDetailItemImgImg = (ImageView) view.findViewById(R.id.jinJiDetailItemImgImg);
            jinJiDetailItemImgDescribe = (TextView) view.findViewById(R.id.jinJiDetailItemImgDescribe);
            gifView = (GifView) view.findViewById(R.id.gifview);
        }

        public void update(MallSaleDetail item) {
            // cancel(true) stops a GIF download that may still be running for the item this row
            // showed before; a cancelled AsyncTask skips onPostExecute, so it cannot paint the old
            // GIF here.
            if (task != null) {
                task.cancel(true);
            }
            String describe = item.getDescribe();
            Cover img = item.getImage();
            if (img != null) {
                jinJiDetailItemImgImg.setVisibility(View.VISIBLE);

                // Without mediaWidth the picture area is square; otherwise height = screenWidth *
                // mediaHeight / mediaWidth, so 1080 wide with an 800x600 source gives 810.
                // Multiplying first keeps integer division from truncating the ratio to 0 or 1.
                if (TextUtils.isEmpty(img.getMediaWidth())) {
                    picParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
                } else {
                    int mediaHeight = Integer.parseInt(img.getMediaHeight());
                    int mediaWidth = Integer.parseInt(img.getMediaWidth());
                    int height = screenWidth * mediaHeight / mediaWidth;

                    picParams = new RelativeLayout.LayoutParams(screenWidth, height);
                }

                jinJiDetailItemImgImg.setLayoutParams(picParams);
                gifView.setLayoutParams(picParams);
                // The GifView is given the same width and height as its box.
                gifView.setShowDimension(screenWidth, picParams.height);
                Log.i("gifiamge", img.getAbsoluteMediaUrl());

                // The check is a case-sensitive test of the URL suffix: only URLs ending in
                // lowercase "gif" take the download path.
                if (!img.getAbsoluteMediaUrl().endsWith("gif")) {
                    gifView.setVisibility(View.GONE);
                    jinJiDetailItemImgImg.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(img.getAbsoluteMediaUrl(), jinJiDetailItemImgImg, options);
                } else {
                    gifView.setVisibility(View.VISIBLE);
                    jinJiDetailItemImgImg.setVisibility(View.GONE);
                    task = new MyAsyncTask(gifView);
                    task.execute(img.getAbsoluteMediaUrl());

                }
            } else {
                jinJiDetailItemImgImg.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
            }

            // An empty description hides its text view, so a recycled row shows no stale text.
            if (!TextUtils.isEmpty(describe)) {
                jinJiDetailItemImgDescribe.setVisibility(View.VISIBLE);
                jinJiDetailItemImgDescribe.setText(describe);
                jinJiDetailItemImgDescribe.getPaint();
            } else {
                jinJiDetailItemImgDescribe.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for a product card; update reads every field through getMallProduct(), so the
     * detail's mallProduct must not be null.
     */
    class ProductHolder {
        View jinJiDetailItemProductLayout;
        View jinJiDetailItemProductImgLayout;
        ImageView jinJiDetailItemProductImg;
        TextView oldPrice;
        TextView jinJiDetailItemProductName, jinJiDetailItemProductPrice;
        ProgressBar jinJiDetailItemProductBar;
        TextView jinJiDetailItemProductDescribe;
        ImageView noStockImage;

        public ProductHolder(View view) {
            jinJiDetailItemProductLayout = view.findViewById(R.id.jinJiDetailItemProductLayout);
            jinJiDetailItemProductImgLayout = view.findViewById(R.id.jinJiDetailItemProductImgLayout);
            jinJiDetailItemProductBar = (ProgressBar) view.findViewById(R.id.jinJiDetailItemProductBar);
            jinJiDetailItemProductImg = (ImageView) view.findViewById(R.id.jinJiDetailItemProductImg);
            jinJiDetailItemProductName = (TextView) view.findViewById(R.id.jinJiDetailItemProductName);
            jinJiDetailItemProductPrice = (TextView) view.findViewById(R.id.jinJiDetailItemProductPrice);
            jinJiDetailItemProductDescribe = (TextView) view.findViewById(R.id.jinJiDetailItemProductDescribe);
            noStockImage = (ImageView) view.findViewById(R.id.noStockImage);
            oldPrice = (TextView) view.findViewById(R.id.oldPrice);
        }

        public void update(final MallSaleDetail detail) {
            String countStock = detail.getMallProduct().getMallProductSkuStock();
            // An empty stock string leaves noStockImage as the row last had it. A positive number
            // hides it, zero or negative shows it, and unparsable text hides it.
            if (!TextUtils.isEmpty(countStock)) {
                try {
                    int stock = Integer.parseInt(countStock);
                    if (stock > 0) {
                        noStockImage.setVisibility(View.GONE);
                    } else {
                        noStockImage.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    noStockImage.setVisibility(View.GONE);
                }
            }

            oldPrice.setVisibility(View.GONE);// 复用的行：没有原价时不留上一件商品的原价
            if(detail.getMallProduct().getOriginalPrice()!=null)
            try {
                double xianPrice =detail. getMallProduct().getSalePrice();
                double yuanPrice =Double.parseDouble(detail.getMallProduct().getOriginalPrice());
               // Discount share of the original price: original 100 with sale 90 gives 0.1, so the
               // struck-through original shows, while sale 97 gives 0.03 and it stays hidden. An
               // original of 0 yields -Infinity or NaN, which fails the test. Parse errors are
               // swallowed with the view already hidden.
               double  disRate =(yuanPrice-xianPrice)/yuanPrice;
                boolean discounted =disRate > 0.05;
                if (discounted) {
                    oldPrice.setVisibility(View.VISIBLE);
                    // The original price is shown truncated to an int, after the rmb string
                    // resource.
                    oldPrice.setText(getResources().getString(R.string.rmb) + (int) yuanPrice);
                    //中划线
                    oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    oldPrice.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }


            if (TextUtils.isEmpty(detail.getDescribe())) {
                jinJiDetailItemProductDescribe.setVisibility(View.GONE);
            } else {
                // The description uses the same 9/10 width as the card.
                jinJiDetailItemProductDescribe.setLayoutParams(new LinearLayout.LayoutParams(screenWidth * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));
                jinJiDetailItemProductDescribe.setVisibility(View.VISIBLE);
                jinJiDetailItemProductDescribe.setText(detail.getDescribe());
            }
            Cover img = detail.getMallProduct().getCover();
            if (img != null) {
                if (TextUtils.isEmpty(img.getMediaWidth())) {
                    layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                } else {
                    int mediaHeight = Integer.parseInt(img.getMediaHeight());
                    int mediaWidth = Integer.parseInt(img.getMediaWidth());
                    int height = screenWidth * mediaHeight / mediaWidth;
                    layoutParams = new LinearLayout.LayoutParams(screenWidth, height);
                }
                jinJiDetailItemProductImgLayout.setLayoutParams(layoutParams);
                String imagurl = img.getAbsoluteMediaUrl();
                // Cover URLs that point at the dev image host are rewritten to the prd host before
                // loading.
                imagurl = imagurl.replace("image.dev.elnerel",
                        "image.prd.elnerel");
                // The progress bar shows while each load runs; on failure or cancellation the
                // image view gets a white background.
                ImageLoader.getInstance().displayImage(
                        imagurl, jinJiDetailItemProductImg, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                jinJiDetailItemProductBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                jinJiDetailItemProductBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                                jinJiDetailItemProductBar.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                view.setBackgroundColor(getResources().getColor(R.color.white));
                                jinJiDetailItemProductBar.setVisibility(View.GONE);
                            }
                        });
            } else {
                ImageLoader.getInstance().cancelDisplayTask(jinJiDetailItemProductImg);// 复用的行：不让上一件商品的图晚到
                jinJiDetailItemProductImg.setImageResource(R.mipmap.failed);
            }

            String productName = detail.getMallProduct().getName();
            jinJiDetailItemProductName.setText(TextUtils.isEmpty(productName) ? "" : productName);
            double salePrice = detail.getMallProduct().getSalePrice();
            // The sale price is formatted by DataUtil and wrapped in the rmb and yuan resources,
            // plus two trailing spaces.
            jinJiDetailItemProductPrice.setText(getResources().getString(R.string.rmb) + DataUtil.formatDouble(salePrice) + getResources().getString(R.string.yuan) + "  ");
            // The listener is replaced on each update, so a reused card opens the product it now
            // shows.
            jinJiDetailItemProductLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String clickID = detail.getMallProductId();
                    Log.i("--------clickID", clickID);
                    // Opens GoodsDetailAty with from=JinJiDtl and the row's product id; the
                    // transition override needs getContext() to be an Activity.
                    getContext().startActivity(new Intent(getContext(), GoodsDetailAty.class).putExtra("from", "JinJiDtl").putExtra("productId", clickID).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
                }
            });
        }
    }

    /**
     * Downloads one GIF URL into memory off the main thread and hands the bytes to the GifView on
     * the main thread.
     */
    class MyAsyncTask extends AsyncTask<String,GifView,byte[]>{

        GifView gifview;

        public MyAsyncTask(GifView gif) {

            gifview=gif;

        }

        @Override
        protected byte[] doInBackground(String... params) {

            String imgUrl=params[0];
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                URL url=new URL(imgUrl);
                HttpURLConnection conn=(HttpURLConnection)url.openConnection();
                conn.connect();
                InputStream is=conn.getInputStream();
                byte[] b=new byte[1024];
                int len;
                // Reads in 1 KB chunks until read returns -1 at end of stream.
                while((len=is.read(b))>0){
                    os.write(b, 0, len);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On a bad URL or I/O error the trace is printed, and the bytes read so far, possibly
            // none, are still returned.
            return os.toByteArray();
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);

            // Runs on the main thread, and only if the task was not cancelled.
            gifview.setGifImage(bytes);
        }
    }

}
