/*
 * Builds a focusable PopupWindow around the same cart-selection layout, with an empty colour
 * background and the PopAnim animation style; it attaches no listeners to the inflated controls.
 */
package com.elnerel.bluebox.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.elnerel.bluebox.R;

public class JoinInShopCartWindow extends PopupWindow {

	Context context;

	public JoinInShopCartWindow(Context context) {
		this.context = context;
		View contentView = LayoutInflater.from(context).inflate(R.layout.window_jonin_in_shop_cart, null);
		setContentView(contentView);
		setBackgroundDrawable(new ColorDrawable());
		setAnimationStyle(R.style.PopAnim);
		setOutsideTouchable(false);
		setFocusable(true);
	}
}
