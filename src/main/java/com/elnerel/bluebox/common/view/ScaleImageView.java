/*
 * Full-size image view that scales itself with a two-finger pinch and reports plain taps to a
 * callback. onTouchEvent feeds every event to the scale detector before the normal view handling,
 * so pinch and click both work on the same view.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;

/**
 * 查看大图：双指缩放，单击回调
 */
public class ScaleImageView extends ImageView {
	GoodsDetailAty.MClickCallBack callBack;
	ScaleGestureDetector detector;
	/**
	 * Current zoom kept across gestures; starts at 1 so the image begins unscaled.
	 */
	float scale = 1;

	public ScaleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Multiplies in each step's factor and clamps to 1..3, e.g. 2.5 × 1.4 = 3.5
				// becomes 3.
				scale = Math.max(1f, Math.min(3f, scale * d.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does nothing until setCallBack has been called.
				if (callBack != null) {
					callBack.click();
				}
			}
		});
	}

	public void setCallBack(GoodsDetailAty.MClickCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
