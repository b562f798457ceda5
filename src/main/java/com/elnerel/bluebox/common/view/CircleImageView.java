/*
 * ImageView that clips everything it draws to a centred circle.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的ImageView
 */
public class CircleImageView extends ImageView {
	Path path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		path.reset();
		// The radius is half the shorter side: a 200x100 view gives a circle of radius 50 centred
		// at (100, 50).
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// save and restore keep the clip from affecting later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(path);
		super.draw(canvas);
		canvas.restore();
	}
}
