/*
 * Vertical index strip that draws 27 labels (A–Z then #) in equal slots and reports the label
 * under the finger to an OnLetterTouchListener. Touch handling maps the y position to a slot and
 * reports only when the slot changes; lifting or cancelling resets it so the next touch reports
 * again.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnerel.bluebox.common.listener.OnLetterTouchListener;

/**
 * 右侧字母索引 A-Z #
 */
public class SideBar extends View {
	static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
	OnLetterTouchListener listener;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Slot last reported; -1 means none, so the first touch of a gesture always reports.
	 */
	int current = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12sp converted to pixels, so the labels follow the user's font scale.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnLetterTouchListener(OnLetterTouchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Baseline sits half a slot plus half the text size down, roughly centring each glyph;
			// e.g. height 540 gives h=20, and with 24px text the first label is drawn at y=22.
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + (h + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			current = -1;
			return true;
		}
		// e.g. y=100 on a 540px bar gives 100*27/540 = 5, i.e. "F"; a zero height falls back to
		// slot 0 instead of dividing by zero.
		int i = getHeight() == 0 ? 0 : (int) (event.getY() * LETTERS.length / getHeight());
		// Clamping keeps drags above or below the bar on the first or last label.
		i = Math.max(0, Math.min(LETTERS.length - 1, i));
		if (i != current) {
			current = i;
			if (listener != null) {
				listener.onLetterTouching(LETTERS[i]);
			}
		}
		return true;
	}
}
