/*
 * Static helpers that read the screen size in pixels from the display metrics and draw the current
 * window into a bitmap.
 */
package com.elnerel.bluebox.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 屏幕尺寸、截屏
 */
public class AppUtil {

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	// 当前界面截图
	public static Bitmap getWindowBitm(Activity activity) {
		View v = activity.getWindow().getDecorView();
		// Sizes are clamped to 1 because createBitmap rejects 0, which the decor view reports
		// before its first layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}
}
