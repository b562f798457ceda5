/*
 * Fills a list with product rows: a square image, the name, a whole-number sale price, a
 * struck-through original price and an out-of-stock badge. getView reuses convertView when one is
 * given, keeping a Holder in the view's tag so child lookups happen once per inflated row, then
 * calls Holder.update with the product at that position. update sets each view in every branch,
 * because a recycled row still carries the previous product's state. The original price shows only
 * when it is more than 5 % above the sale price.
 */
package com.elnerel.bluebox.goodthings.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.util.StockUtil;
import com.elnerel.bluebox.goodthings.bean.ModuleProduct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ModuleProductAdp extends AbsListAdapter<ModuleProduct> {
    int picWidth;
    DisplayImageOptions options;
    LinearLayout.LayoutParams params;

    public ModuleProductAdp(Context context, List<ModuleProduct> datas, int picWidth, DisplayImageOptions options) {
        super(context, datas);
        this.picWidth = picWidth;
        this.options = options;
        // One square params object, picWidth by picWidth, is shared by the image layout of every
        // row.
        this.params = new LinearLayout.LayoutParams(picWidth, picWidth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // A fresh row is inflated and tagged with its Holder only when there is no view to reuse;
        // otherwise the Holder saved in the tag is taken back.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.module_product_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.update(getDataSource().get(position));
        return convertView;
    }

    /**
     * Holds the child views of one row, looked up once in the constructor, and binds a
     * ModuleProduct to them in update.
     */
    class Holder {
        View moduleProductItemImgLayout;
        ImageView moduleProductItemImg;
        ProgressBar moduleProductItemBar;
        TextView moduleProductItemName;
        TextView moduleProductItemPrice;
        TextView moduleProductItemOldPrice;
        ImageView noStockImage;


        public Holder(View view) {
            moduleProductItemImgLayout = view.findViewById(R.id.moduleProductItemImgLayout);
            moduleProductItemImg = (ImageView) view.findViewById(R.id.moduleProductItemImg);
            moduleProductItemBar = (ProgressBar) view.findViewById(R.id.moduleProductItemBar);
            moduleProductItemName = (TextView) view.findViewById(R.id.moduleProductItemName);
            moduleProductItemPrice = (TextView) view.findViewById(R.id.moduleProductItemPrice);
            moduleProductItemOldPrice = (TextView) view.findViewById(R.id.moduleProductItemOldPrice);
            noStockImage = (ImageView) view.findViewById(R.id.noStockImage);
        }

        public void update(ModuleProduct moduleProduct) {
            moduleProductItemImgLayout.setLayoutParams(params);
            Cover cover = moduleProduct.getCover();


            // The badge appears when StockUtil reports zero or fewer units, and stays hidden when
            // the product carries no stock data at all.
            if (moduleProduct.getMallProductSkuStock() != null) {
                int stockCount = StockUtil.getStockCount(moduleProduct.getMallProductSkuStock());
                if (stockCount > 0) {
                    noStockImage.setVisibility(View.GONE);
                } else {
                    noStockImage.setVisibility(View.VISIBLE);
                }
            } else {
                noStockImage.setVisibility(View.GONE);
            }


            // With a cover, the listener shows the bar while the image loads and hides it however
            // loading ends, painting the background white on failure or cancellation; without one,
            // only the white background is set.
            if (cover != null) {
                ImageLoader.getInstance().displayImage(cover.getAbsoluteMediaUrl(), moduleProductItemImg, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        moduleProductItemBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        moduleProductItemBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        moduleProductItemBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        view.setBackgroundColor(getResources().getColor(R.color.white));
                        moduleProductItemBar.setVisibility(View.GONE);
                    }
                });
            } else {
                moduleProductItemImg.setBackgroundColor(getResources().getColor(R.color.white));
            }
            //售价
            double saleprice = TextUtils.isEmpty(moduleProduct.getSalePrice()) ? 0 : Double.parseDouble(moduleProduct.getSalePrice());
            moduleProductItemName.setText(TextUtils.isEmpty(moduleProduct.getName()) == false ? moduleProduct.getName() : "");
            // saleprice is 0 when the sale price is empty, and the cast to int drops any fraction,
            // e.g. a sale price of "99.9" shows the rmb sign followed by 99.
            moduleProductItemPrice.setText(TextUtils.isEmpty(moduleProduct.getSalePrice()) == false ? getResources().getString(R.string.rmb) + (int) saleprice : "");
            //原价
            if (TextUtils.isEmpty(moduleProduct.getSalePrice()) && TextUtils.isEmpty(moduleProduct.getOriginalPrice())) {
                // Hidden only when both prices are empty; an empty sale price alone still reaches
                // the comparison below with saleprice at 0.
                moduleProductItemOldPrice.setVisibility(View.GONE);
            } else {
                // A null or non-numeric original price makes parseDouble throw, and the catch
                // below hides the old price.
                try {
                    double oldprice = Double.parseDouble(moduleProduct.getOriginalPrice());
                    // The discount ratio must exceed 0.05: old 100 and sale 90 give 0.10 and show,
                    // old 100 and sale 96 give 0.04 and hide; an old price of 0 gives NaN or
                    // negative infinity, which fails the test.
                    boolean showMarkPrice = ((oldprice - saleprice) / oldprice > 0.05) ? true : false;
                    if (showMarkPrice) {
                        moduleProductItemOldPrice.setVisibility(View.VISIBLE);
                        moduleProductItemOldPrice.setText(getResources().getString(R.string.rmb) + (int) oldprice);
                        // setFlags replaces the paint's whole flag set with only the
                        // strike-through flag.
                        moduleProductItemOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
                    } else {
                        moduleProductItemOldPrice.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    moduleProductItemOldPrice.setVisibility(View.GONE);
                }
            }

        }
    }
}
