// 代替 cardview-v7 的 CardView：一个普通的 FrameLayout
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No rounded corners or shadow here, unlike the library CardView.
 */
public class CardView extends FrameLayout {
	public CardView(Context context) {
		super(context);
	}

	public CardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
