/*
 * Lists a product's description as a mix of text rows and image rows. Each item's type key decides
 * its row type, and the two types use separate layouts and holders. For that reason every step in
 * getView switches on the same type: first inflate or reuse, then bind. Image rows are sized from
 * the screen width passed in and load through the shared image loader with the given display
 * options. They report taps to the callback with the item they currently show.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.MallProductDescribe;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class GoodsDetailDescribeListAdp extends AbsListAdapter<MallProductDescribe> {
        /**
         * The two view-type ids must stay between 0 and getViewTypeCount() - 1, since the list
         * uses them to index its recycled-view pools.
         */
        final int TYPE_TEXT = 0;
        final int TYPE_IMAGE = 1;
        /**
         * Width in pixels used by image rows: the card takes nine tenths of it and the image frame
         * takes all of it.
         */
        int screenWidth;
        FrameLayout.LayoutParams imageParams;
        DisplayImageOptions options;
        /**
         * Receives the description item behind a tapped image row.
         */
        DescribeInterFace describeInterFace;
        public GoodsDetailDescribeListAdp(Context context, ArrayList<MallProductDescribe> dataSource, int screenWidth,
                                          DisplayImageOptions options,DescribeInterFace describeInterFace) {
                super(context, dataSource);
                this.screenWidth = screenWidth;
                this.options = options;
                this.describeInterFace=describeInterFace;
        }

        /**
         * Must match the number of distinct values getItemViewType can return. The list then only
         * hands back a recycled row of the same type, which keeps the holder casts below valid.
         */
        public int getViewTypeCount() {
                return 2;
        }

        /**
         * Any key other than "10", including null, yields an image row, since "10".equals(null) is
         * false.
         */
        public int getItemViewType(int position) {
                // describe type key "10" marks a text entry
                return "10".equals(getDataSource().get(position).getMallProductDescribeTypeKey()) ? TYPE_TEXT : TYPE_IMAGE;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

                TextHolder textHolder = null;
                ImageHolder imageHolder = null;
                int type = getItemViewType(position);
                // On a fresh row the layout, the holder and any click listener are set up once;
                // recycled rows keep them.
                if (convertView == null) {
                        switch (type) {
                                case TYPE_TEXT:
                                        convertView = getInflater().inflate(R.layout.activity_goods_detail_describe_text, null);
                                        textHolder = new TextHolder(convertView);
                                        convertView.setTag(textHolder);
                                        break;
                                case TYPE_IMAGE:
                                        convertView = getInflater().inflate(R.layout.activity_goods_detail_describe_image, null);
                                        CardView cardView = (CardView) convertView.findViewById(R.id.cardview);
                                        // With a 1080 pixel screen the card is 1080 * 9 / 10 = 972
                                        // pixels wide, and its height wraps its content.
                                        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(screenWidth * 9 / 10,LinearLayout.LayoutParams.WRAP_CONTENT);
                                        // These margins are raw pixels, five above and five below,
                                        // not scaled by density.
                                        cardParams.setMargins(0, 5, 0, 5);
                                        cardView.setLayoutParams(cardParams);
                                        imageHolder = new ImageHolder(convertView);
                                        convertView.setTag(imageHolder);
                                        // The listener is attached once per inflated image row and
                                        // stays with the row when it is reused for other items.
                                        convertView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        describeInterFace.describeCallBack(((ImageHolder) v.getTag()).describe);// rows are reused: the item this row shows now
                                                }
                                        });
                                        break;
                        }
                } else {
                        // A recycled view is assumed to carry the holder of the same type, which
                        // holds as long as getViewTypeCount and getItemViewType agree.
                        switch (type) {
                                case TYPE_TEXT:
                                        textHolder = (TextHolder) convertView.getTag();
                                        break;
                                case TYPE_IMAGE:
                                        imageHolder = (ImageHolder) convertView.getTag();
                                        break;
                        }
                }

                // Binding runs for both fresh and recycled rows, so every call refreshes the row
                // with the item at this position.
                switch (type) {
                        case TYPE_TEXT:
                                textHolder.update(getDataSource().get(position));
                                break;
                        case TYPE_IMAGE:
                                imageHolder.update(getDataSource().get(position));
                                break;
                }
                return convertView;
        }

        class TextHolder {
                TextView goodDtlDescribeText;

                TextHolder(View view) {
                        goodDtlDescribeText = (TextView) view.findViewById(R.id.goodDtlDescribeText);
                }

                void update(MallProductDescribe productDescribe) {
                        goodDtlDescribeText.setText(TextUtils.isEmpty(productDescribe.getText()) ? "" : productDescribe.getText());
                }
        }

        class ImageHolder {
                View goodDtlDescribeLayout;
                ImageView goodDtlDescribeImage;
                ProgressBar goodDtlDescribeBar;
                /**
                 * The item last bound to this row; the row's click listener passes it to the
                 * callback.
                 */
                MallProductDescribe describe;

                ImageHolder(View view) {
                        goodDtlDescribeLayout = view.findViewById(R.id.goodDtlDescribeLayout);
                        goodDtlDescribeImage = (ImageView) view.findViewById(R.id.goodDtlDescribeImage);
                        goodDtlDescribeBar = (ProgressBar) view.findViewById(R.id.goodDtlDescribeBar);
                }

                public void update(MallProductDescribe productDescribe) {
                        // Stored before anything else, so the row reports the new item even when
                        // that item has no cover.
                        describe = productDescribe;
                        Cover image = productDescribe.getCover();
                        if (image != null) {
                                // A missing or empty width makes the frame a square, screenWidth
                                // by screenWidth.
                                if (TextUtils.isEmpty(image.getMediaWidth())) {
                                        imageParams = new FrameLayout.LayoutParams(
                                                screenWidth, screenWidth);
                                } else {
                                        int picHeight = Integer.parseInt(image.getMediaHeight());
                                        int picWidth = Integer.parseInt(image.getMediaWidth());
                                        // Scales the height so the picture keeps its aspect ratio
                                        // at full screen width: an 800 by 600 picture on a 1080
                                        // pixel screen gives 1080 * 600 / 800 = 810. Multiplying
                                        // before dividing keeps the integer division from losing
                                        // precision.
                                        int newHeight = screenWidth* picHeight / picWidth;
                                        imageParams = new FrameLayout.LayoutParams(
                                                screenWidth, newHeight);
                                }
                                goodDtlDescribeLayout.setLayoutParams(imageParams);

                                // Every "dev" in the absolute media URL is replaced with "prd"
                                // before loading. The listener below shows the row's bar while
                                // loading and hides it however the load ends.
                                ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl().replace("dev", "prd"), goodDtlDescribeImage,options,new ImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                                goodDtlDescribeBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                // On failure the image view gets a white background,
                                                // and the same happens on cancel below.
                                                view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                                                goodDtlDescribeBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                goodDtlDescribeBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onLoadingCancelled(String imageUri, View view) {
                                                view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                                                goodDtlDescribeBar.setVisibility(View.GONE);
                                        }
                                });
                        } else {
                                // With no cover, no load starts and only the image background is
                                // set to white.
                                goodDtlDescribeImage.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                        }
                }
        }
        /**
         * Implemented by the caller to handle taps on image rows; text rows get no click listener.
         */
        public interface DescribeInterFace{
                 void describeCallBack(MallProductDescribe mallProductDescribe);
        }
}
