// 代替 recyclerview-v7 的 LinearLayoutManager：只记下 RecyclerView 排列的方向
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
	public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
	int orientation = LinearLayout.VERTICAL;// 默认竖直

	public LinearLayoutManager(Context context) {
	}

	/**
	 * Any int is stored here, while the library throws for an invalid orientation.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
