// 代替 com.ant.liao 的 GifView：用 android.graphics.Movie 解出给它的 GIF 字节，按设定的尺寸循环播放
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
	private Movie movie;
	private long start;
	private int showWidth, showHeight;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(byte[] gif) {
		movie = gif == null || gif.length == 0 ? null : Movie.decodeByteArray(gif, 0, gif.length);
		start = 0;
		requestLayout();
		invalidate();
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (showWidth > 0 && showHeight > 0) {
			setMeasuredDimension(showWidth, showHeight);
		} else if (movie != null) {
			setMeasuredDimension(movie.width(), movie.height());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		int duration = movie.duration();
		movie.setTime(duration > 0 ? (int) ((now - start) % duration) : 0);
		canvas.save();
		canvas.scale((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
		movie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			postInvalidateOnAnimation();
		}
	}
}
