/*
 * Displays one ordered product as a row with an image, name, color, size, price and quantity, and
 * up to three optional parts: a status label and two action buttons. Callers fill the row through
 * setters after construction. Each optional part is either shown with its text and click handler
 * or removed from the layout.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.DataUtil;

/**
 * Every constructor inflates order_good_view into this view and binds the children, so the setters
 * work right after construction.
 */
public class OrderGoodView extends RelativeLayout {
    TextView odrGoodName, odrGoodColor, odrGoodSize, odrGoodPrice, odrGoodCount;
    private TextView status, refunds, terms;

    ImageView odrGoodImg;

    public OrderGoodView(Context context) {
        super(context);
        init(context);
    }

    public OrderGoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OrderGoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.order_good_view, this);

        odrGoodImg = (ImageView) findViewById(R.id.odrGoodImg);
        odrGoodName = (TextView) findViewById(R.id.odrGoodName);
        odrGoodColor = (TextView) findViewById(R.id.odrGoodColor);
        odrGoodSize = (TextView) findViewById(R.id.odrGoodSize);
        odrGoodPrice = (TextView) findViewById(R.id.odrGoodPrice);
        odrGoodCount = (TextView) findViewById(R.id.odrGoodCount);
        status = (TextView) findViewById(R.id.status);
        refunds = (TextView) findViewById(R.id.refunds);
        terms = (TextView) findViewById(R.id.terms);
    }

    /**
     * The image is exposed so callers can load into it. This view sets no picture itself.
     */
    public ImageView getOdrGoodImg() {
        return odrGoodImg;
    }

    public void setName(String name) {
        odrGoodName.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    /**
     * Prefixes the rmb string resource to DataUtil's formatted price.
     */
    public void setPrice(double price) {
        odrGoodPrice.setText(getResources().getString(R.string.rmb) + DataUtil.formatDouble(price));
    }

    public void setColor(String color) {
        odrGoodColor.setText(TextUtils.isEmpty(color) ? "" : color);
    }

    public void setSize(String size) {
        odrGoodSize.setText(TextUtils.isEmpty(size) ? "" : size);
    }

    /**
     * The count is followed by the piece string resource with no separator.
     */
    public void setCount(int count) {
        odrGoodCount.setText(count + getResources().getString(R.string.piece));
    }

    public void setOdrGoodImgClickListener(OnClickListener listener) {
        odrGoodImg.setOnClickListener(listener);
    }

    /**
     * When show is false, the view is set to GONE, so it takes no space, and any earlier text
     * stays unused.
     */
    public void setStatus(String status, boolean show) {
        if (show) {
            this.status.setVisibility(View.VISIBLE);
            this.status.setText(status);
        } else {
            this.status.setVisibility(View.GONE);
        }
    }

    /**
     * When shown, the outlined rect_hollow_delivered background and the given listener are applied
     * each time. When hidden, the earlier listener is left attached but cannot be tapped.
     */
    public void setRefunds(boolean show, OnClickListener listener, String text) {
        if (show) {
            refunds.setVisibility(View.VISIBLE);
            refunds.setText(text);
            refunds.setBackgroundResource(R.drawable.rect_hollow_delivered);
            refunds.setOnClickListener(listener);
        } else {
            refunds.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same way as setRefunds, for the terms button.
     */
    public void setTerms(boolean show, OnClickListener listener, String text) {
        if (show) {
            terms.setVisibility(View.VISIBLE);
            terms.setText(text);
            terms.setBackgroundResource(R.drawable.rect_hollow_delivered);
            terms.setOnClickListener(listener);
        } else {
            terms.setVisibility(View.GONE);
        }
    }

}
