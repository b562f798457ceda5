/*
 * Draws a two-thumb range slider with five labelled stops and reports the chosen low and high
 * label values. setData fills the label values, onLayout works out the thumb travel and step
 * width, and onDraw paints the track, the filled range, both thumbs and the labels below them.
 * onTouchEvent moves the thumbs by pixel offsets that it shares with getAreaFlag and the draw
 * methods. It keeps the thumbs at least one step apart, snaps both to the nearest stop on release,
 * and only then calls the listener. setData must run before anything is drawn, and a layout pass
 * must set the widths before touches give sensible offsets.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elnerel.bluebox.R;

import java.math.BigDecimal;

public class DoubleSeekBar extends View {

	// 点击区域标志
	static final int CLICK_INVALID = 0;
	static final int CLICK_ON_LOW = 1;
	static final int CLICK_ON_HIGH = 2;
	/**
	 * A tap on empty track nearer the low thumb makes it jump to the tap, but unlike CLICK_ON_LOW
	 * it does not follow a later drag.
	 */
	static final int CLICK_IN_LOW_AREA = 3;
	static final int CLICK_IN_HIGH_AREA = 4;

	/**
	 * Both thumbs are sized from the low thumb's intrinsic size, which loadRes reads.
	 */
	int mThumbWidth;
	int mThumbHeight;
	/**
	 * This holds the area found on ACTION_DOWN, and ACTION_MOVE drags a thumb only when it is
	 * CLICK_ON_LOW or CLICK_ON_HIGH.
	 */
	int mFlag;
	/**
	 * Each offset is the left-edge x of its thumb in pixels, kept between 0 and mDistance.
	 */
	int mOffsetLow = 0;
	int mOffsetHigh = 0;
	/**
	 * mDistance is how far a thumb's left edge can travel (bar width minus thumb width), and
	 * mDuration is one step between stops, mDistance / (count - 1).
	 */
	int mDistance = 0;
	int mDuration = 0;
	int mMin;
	int mMax;

	/**
	 * This is the number of stops and labels; setData assigns values by fixed indexes 0 to 3 plus
	 * the last one.
	 */
	int count = 5;

	public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		loadRes();
	}

	public DoubleSeekBar(Context context) {
		this(context, null);
	}

	public DoubleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	void loadRes() {
		Resources res = getResources();
		// getDrawable has no theme argument before Lollipop, so the two-argument form is used only
		// from Lollipop on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mScrollBarBgNormal = res.getDrawable(R.drawable.seek_bar_bg);
			mScrollBarProgress = res.getDrawable(R.drawable.seek_bar_fg);
			mThumbLow = res.getDrawable(R.drawable.circle_price_low);
			mThumbHigh = res.getDrawable(R.drawable.circle_price_high);
		} else {
			mScrollBarBgNormal = res
					.getDrawable(R.drawable.seek_bar_bg, null);
			mScrollBarProgress = res.getDrawable(R.drawable.seek_bar_fg, null);
			mThumbLow = res.getDrawable(R.drawable.circle_price_low, null);
			mThumbHigh = res.getDrawable(R.drawable.circle_price_high, null);
		}
		mThumbLow.setState(STATE_NORMAL);
		mThumbHigh.setState(STATE_NORMAL);
		mThumbWidth = mThumbLow.getIntrinsicWidth();
		mThumbHeight = mThumbLow.getIntrinsicHeight();
	}

	/**
	 * Resets both offsets to 0, after which onDraw puts the high thumb at the right end, and
	 * builds the labels with integer steps. With min 0 and max 400, dis is 100, so the labels are
	 * 0, 50, 100, 200, 400: the first two gaps are half a step, the third a full step, and the
	 * last takes what remains.
	 */
	public void setData(int min, int max) {
		mMin = min;
		mMax = max;
		points = new int[count];
		mOffsetLow = 0;
		mOffsetHigh = 0;
		int dis = (max - min) / (count - 1);
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				points[i] = min;
			} else if (i == count - 1) {
				points[count - 1] = max;
			} else if (i == 1) {
				points[i] = min + dis / 2;
			} else if (i == 2) {
				points[i] = points[i - 1] + dis / 2;
			} else if (i == 3) {
				points[i] = points[i - 1] + dis;
			}
		}
		hasData = true;
		invalidate();
	}

	OnSeekBarChangeListener mBarChangeListener;

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
		this.mBarChangeListener = mListener;
	}

	/**
	 * Receives the label values at the snapped low and high stops, and is called only on ACTION_UP
	 * once data is set.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(int progressLow, int progressHigh);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		mScrollBarWidth = right - left;
		super.onLayout(changed, left, top, right, bottom + spacing);
		// With a 440-pixel bar and a 40-pixel thumb, the travel is 400 and each of the four steps
		// is 100.
		mDistance = mScrollBarWidth - mThumbWidth;
		mDuration = mDistance / (count - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasData) {
			// A high offset of zero, as left by setData, is read as unset and moves the high thumb
			// to the right end.
			if (mOffsetHigh == 0) {
				mOffsetHigh = mScrollBarWidth - mThumbWidth;
			}
			drawText(canvas);
			setBounds(canvas);
		}
	}

	/**
	 * Each label is drawn under its stop at thumbWidth/2 + i*step; the first is left-aligned and
	 * the last right-aligned, so the end labels extend inward from the end stops.
	 */
	void drawText(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.black_text));
		paint.setTextSize(30);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Half the text height minus the descent puts the text's vertical centre at y 0; the thumb
		// height and spacing then move it below the track.
		float textY = -fm.bottom + (fm.bottom - fm.top) / 2;
		textY = textY + mThumbHeight + spacing;
		int dis = (mScrollBarWidth - mThumbWidth) / (count - 1);
		for (int i = 0; i < count; i++) {
			if (i == 0) {
				paint.setTextAlign(Paint.Align.LEFT);
			} else if (i == count - 1) {
				paint.setTextAlign(Paint.Align.RIGHT);
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
			}
			canvas.drawText(String.valueOf(points[i]), mThumbWidth / 2 + i * dis, textY, paint);
		}
	}

	/**
	 * This is the vertical gap in pixels between the thumb row and the label centres.
	 */
	int spacing = 100;
	int[] points;

	int mScrollBarWidth;
	Drawable mScrollBarBgNormal;
	Drawable mScrollBarProgress;
	Drawable mThumbLow;
	Drawable mThumbHigh;

	/**
	 * Draw order matters: first the background, then the filled range from the low thumb's left
	 * edge to the high thumb's right edge, then the thumbs. The high thumb is drawn last, so it
	 * covers the low one where they overlap.
	 */
	void setBounds(Canvas canvas) {
		mScrollBarBgNormal.setBounds(0, 0, mScrollBarWidth, mThumbHeight);
		mScrollBarBgNormal.draw(canvas);
		mScrollBarProgress.setBounds(mOffsetLow, 0,
				mOffsetHigh + mThumbWidth, mThumbHeight);
		mScrollBarProgress.draw(canvas);
		mThumbLow.setBounds(mOffsetLow, 0, mOffsetLow + mThumbWidth, mThumbHeight);
		mThumbLow.draw(canvas);
		mThumbHigh.setBounds(mOffsetHigh, 0, mOffsetHigh + mThumbWidth, mThumbHeight);
		mThumbHigh.draw(canvas);
	}

	/**
	 * An empty state set returns a state-aware drawable to its default look; STATE_PRESSED is
	 * applied while a thumb or its area is touched.
	 */
	static final int[] STATE_NORMAL = {};
	static final int[] STATE_PRESSED = { android.R.attr.state_pressed,
			android.R.attr.state_window_focused, };

	float touchX;
	float touchY;
	int progressLow;
	int progressHigh;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAreaFlag reads touchX and touchY, so they must be set before it is called.
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mFlag = getAreaFlag();
			switch (mFlag) {
			case CLICK_ON_LOW:
				mThumbLow.setState(STATE_PRESSED);
				break;
			case CLICK_ON_HIGH:
				mThumbHigh.setState(STATE_PRESSED);
				break;
			case CLICK_IN_LOW_AREA:
				mThumbLow.setState(STATE_PRESSED);
				// A tap near the left end puts the low thumb at 0, and a tap within the last thumb
				// width clamps it one step below the end; otherwise it is centred on the tap.
				if (touchX < 0 || touchX <= mThumbWidth) {
					mOffsetLow = 0;
				} else if (touchX > mScrollBarWidth - mThumbWidth) {
					mOffsetLow = mDistance - mDuration;
				} else {
					mOffsetLow = formatInt(touchX - mThumbWidth / 2.0);
					// Keeps the range at least one step wide: high is pushed up, capped at
					// mDistance, and low is pulled back to one step below it. With mDuration 100
					// and high at 300, a low of 250 moves high to 350 and leaves low at 250.
					if (mOffsetHigh - mDuration <= mOffsetLow) {
						mOffsetHigh = mOffsetLow + mDuration <= mDistance ?
								mOffsetLow + mDuration : mDistance;
						mOffsetLow = mOffsetHigh - mDuration;
					}
				}
				break;
			case CLICK_IN_HIGH_AREA:
				mThumbHigh.setState(STATE_PRESSED);
				// A tap left of the first step pins the high thumb at one step and the low thumb
				// at 0.
				if (touchX < mDuration) {
					mOffsetHigh = mDuration;
					mOffsetLow = mOffsetHigh - mDuration;
				} else if (touchX >= mScrollBarWidth - mThumbWidth) {
					mOffsetHigh = mDistance;
				} else {
					mOffsetHigh = formatInt(touchX - mThumbWidth / 2.0);
					// This mirrors the low case: low is pushed down, floored at 0, and high is set
					// one step above it.
					if (mOffsetHigh - mDuration <= mOffsetLow) {
						mOffsetLow = mOffsetHigh - mDuration >= 0 ?
								mOffsetHigh - mDuration : 0;
						mOffsetHigh = mOffsetLow + mDuration;
					}
				}
				break;
			default:
				break;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mFlag == CLICK_ON_LOW) {
				if (touchX < 0 || touchX <= mThumbWidth) {
					mOffsetLow = 0;
				} else if (touchX > mScrollBarWidth - mThumbWidth - mDuration) {
					mOffsetLow = mDistance - mDuration;
					mOffsetHigh = mOffsetLow + mDuration;
				} else {
					mOffsetLow = formatInt(touchX - mThumbWidth / 2.0);
					// When the low thumb comes within a step of high, high is pushed ahead of it,
					// capped at mDistance.
					if (mOffsetHigh - mOffsetLow <= mDuration) {
						mOffsetHigh = mOffsetLow + mDuration <= mDistance ?
								mOffsetLow + mDuration : mDistance;
					}
				}
				Log.d("doubleSeekBar", "touchX = " + touchX + " mThumbWidth = "
						+ mThumbWidth + " mScrollBarWidth = " + mScrollBarWidth
						+ " mOffsetLow = " + mOffsetLow + " mDistance = "
						+ mDistance + " mDuration = " + mDuration
						+ " mOffsetHigh = " + mOffsetHigh);
			} else if (mFlag == CLICK_ON_HIGH) {
				// Near the left end the range collapses to the first step, with high at one step
				// and low at 0.
				if (touchX <= mDuration + mThumbWidth) {
					mOffsetHigh = mDuration;
					mOffsetLow = 0;
				} else if (touchX > mScrollBarWidth - mThumbWidth) {
					mOffsetHigh = mDistance;
				} else {
					mOffsetHigh = formatInt(touchX - mThumbWidth / 2.0);
					if (mOffsetHigh - mOffsetLow <= mDuration) {
						mOffsetLow = mOffsetHigh - mDuration >= 0 ?
								mOffsetHigh - mDuration : 0;
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mThumbLow.setState(STATE_NORMAL);
			mThumbHigh.setState(STATE_NORMAL);
			// Snaps to the first stop within half a step. With a 100-pixel step, an offset of 149
			// is 49 from stop 1, which is within 50, so progressLow becomes 1 and the offset
			// becomes 100.
			for (int i = 0; i < count; i++) {
				if (Math.abs(mOffsetLow - (mScrollBarWidth - mThumbWidth)
						/ (count - 1) * i) <= (mScrollBarWidth - mThumbWidth)
						/ (count - 1) / 2) {
					progressLow = i;
					mOffsetLow = (mScrollBarWidth - mThumbWidth)
							/ (count - 1) * i;
					invalidate();
					break;
				}
			}
			for (int i = 0; i < count; i++) {
				if (Math.abs(mOffsetHigh - (mScrollBarWidth - mThumbWidth) / (count - 1)
						* i) <= (mScrollBarWidth - mThumbWidth)
						/ (count - 1) / 2) {
					progressHigh = i;
					mOffsetHigh = (mScrollBarWidth - mThumbWidth)
							/ (count - 1) * i;
					invalidate();
					break;
				}
			}
			// The listener gets label values rather than indexes, and points is only filled once
			// setData has run.
			if (mBarChangeListener != null && hasData) {
				mBarChangeListener.onProgressChanged(points[progressLow],
						points[progressHigh]);
			}
			break;
		}
		// This runs for every action: each offset is turned into a value in mMin..mMax using
		// integer arithmetic and rounded to three decimals, then setProgressLow/High convert it
		// back to an offset and redraw.
		setProgressLow(formatDouble(mOffsetLow * (mMax - mMin) / mDistance + mMin));
		setProgressHigh(formatDouble(mOffsetHigh * (mMax - mMin) / mDistance + mMin));
		// 如果不return true的话就只能收到ACTION_DOWN消息
		return true;
	}

	/**
	 * 获取点击位置标志
	 */
	int getAreaFlag() {
		// Only touches in the thumb row count. The low thumb's bounds are tested first, so the low
		// thumb wins where the two overlap. Track on each side of the midpoint between the low
		// thumb's right edge and the high thumb's left edge belongs to that thumb: with low at 0,
		// high at 300 and a 40-pixel thumb, x up to 170 is CLICK_IN_LOW_AREA and anything above is
		// CLICK_IN_HIGH_AREA.
		int top = 0;
		int bottom = mThumbHeight;
		if (touchY >= top && touchY <= bottom) {
			if (touchX >= mOffsetLow
					&& touchX <= mOffsetLow + mThumbWidth) {
				return CLICK_ON_LOW;
			} else if (touchX >= mOffsetHigh
					&& touchX <= mOffsetHigh + mThumbWidth) {
				return CLICK_ON_HIGH;
			} else if ((touchX >= 0 && touchX < mOffsetLow)
					|| (touchX > mOffsetLow + mThumbWidth
							&& touchX <= (mOffsetHigh + mOffsetLow + mThumbWidth) / 2.0)) {
				return CLICK_IN_LOW_AREA;
			} else if ((touchX > (mOffsetHigh + mOffsetLow + mThumbWidth) / 2.0
					&& touchX < mOffsetHigh)
					|| (touchX > mOffsetHigh + mThumbWidth && touchX <= mScrollBarWidth)) {
				return CLICK_IN_HIGH_AREA;
			}
		}
		return CLICK_INVALID;
	}

	/**
	 * 设置最小值进度
	 * 
	 * @param progressLow
	 * 
	 */
	void setProgressLow(double progressLow) {
		// Maps a value in mMin..mMax linearly to an offset in 0..mDistance. If min equals max, the
		// division gives NaN or infinity, the BigDecimal constructor in formatInt throws, and the
		// low offset stays as it was.
		mOffsetLow = formatInt((progressLow - mMin)
				/ (mMax - mMin) * mDistance);
		invalidate();
	}

	/**
	 * 设置最大值进度
	 * 
	 * @param progressHigh
	 * 
	 */
	void setProgressHigh(double progressHigh) {
		if (mMax != mMin)// 最小值等于最大值时无法换算，高点留在原处
			mOffsetHigh = formatInt((progressHigh - mMin)
					/ (mMax - mMin) * mDistance);
		invalidate();
	}

	boolean hasData;

	// 四舍五入保留int类型
	int formatInt(double s) {
		// Starting from the current low offset means a value BigDecimal rejects leaves that offset
		// in place; otherwise the value is rounded half up, so 249.5 gives 250.
		int result = mOffsetLow;
		try {
			BigDecimal decimal = new BigDecimal(s);
			result = decimal.setScale(0, BigDecimal.ROUND_HALF_UP)
					.intValue();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Rounds half up to three decimal places, with no fallback; its callers here pass values
	 * computed from integers.
	 */
	double formatDouble(double s) {
		double f;
		BigDecimal decimal = new BigDecimal(s);
		f = decimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
		return f;
	}

}
