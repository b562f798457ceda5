// 代替 recyclerview-v7 的 RecyclerView：按 LinearLayoutManager 的方向把适配器的每一项排成可滚动的一行或一列
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {
	private LayoutManager layout;
	private Adapter adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLayoutManager(LayoutManager layout) {
		this.layout = layout;
		fill();
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		fill();
	}

	// 每个位置建一个 holder 并绑定
	@SuppressWarnings("unchecked")
	void fill() {
		removeAllViews();
		boolean horizontal = layout instanceof LinearLayoutManager
				&& ((LinearLayoutManager) layout).orientation == LinearLayoutManager.HORIZONTAL;
		FrameLayout scroll = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		scroll.addView(box);
		addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (adapter == null || layout == null) {
			return;
		}
		// All items are built at once inside a scroll view, while the library creates only the
		// visible ones.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// A new holder is made for each position with viewType 0, while the library reuses
			// holders by type.
			ViewHolder holder = adapter.onCreateViewHolder(box, 0);
			adapter.onBindViewHolder(holder, i);
			box.addView(holder.itemView);
		}
	}

	public static abstract class Adapter<VH extends ViewHolder> {
		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();
	}

	public static abstract class ViewHolder {
		public final android.view.View itemView;

		public ViewHolder(android.view.View itemView) {
			this.itemView = itemView;
		}
	}

	public static abstract class LayoutManager {
	}
}
