/*
 * Bitmap effects. blur() scales the image down, then runs boxBlur across rows and then down
 * columns on the pixel array. greyImage() redraws the image through a zero-saturation colour
 * matrix.
 */
package com.elnerel.bluebox.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImageUtil {

	// 缩小后模糊
	public static Bitmap blur(Bitmap bm, float scale, int radius) {
		// Scaled size, at least 1. For example, 400x300 at scale 0.1 gives 40x30, so the radius
		// counts in pixels of the small image.
		int w = Math.max(1, Math.round(bm.getWidth() * scale));
		int h = Math.max(1, Math.round(bm.getHeight() * scale));
		// Copied as a mutable ARGB_8888 bitmap so setPixels can write back into it.
		Bitmap out = Bitmap.createScaledBitmap(bm, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		// 横向、纵向各一次均值模糊
		boxBlur(pix, w, h, radius, true);
		boxBlur(pix, w, h, radius, false);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	static void boxBlur(int[] pix, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		// Each row or column is copied first, so the averages read original values and not ones
		// already written in this pass.
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				line[i] = pix[horizontal ? l * w + i : i * w + l];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, rr = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and n counts only real pixels; with r=2 at
				// i=0 it covers k=0..2, so n=3.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = line[k];
					// The unsigned shift keeps alpha in 0..255 instead of going negative.
					a += c >>> 24;
					rr += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Each channel is averaged on its own and packed back into ARGB.
				pix[horizontal ? l * w + i : i * w + l] = (a / n) << 24 | (rr / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	// 灰度图
	public static Bitmap greyImage(Bitmap bm) {
		// The output is a new bitmap; the source is left untouched.
		Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(out).drawBitmap(bm, 0, 0, paint);
		return out;
	}
}
