/*
 * Grid adapter for a blue box. It shows as many cells as the user chose to fill, with the box's
 * current items in the first cells and empty placeholder cells after them. Each item cell has a
 * delete area that passes its position to the DeleteFromBlueBox callback supplied by the owner,
 * which decides what deleting means.
 */
package com.elnerel.bluebox.user.bluebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.user.bluebox.bean.BlueBoxListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BlueBoxDitalAdp extends BaseAdapter {
	BlueBoxListBean blueBoxListBean;
	Context context;
	private final int windowWidth;
	DeleteFromBlueBox callBack;
	/**
	 * Number of cells, parsed from the chosen quantity string in the constructor.
	 */
	int userCount;

	public BlueBoxDitalAdp(BlueBoxListBean blueBoxListBean, Context context,
			DeleteFromBlueBox callBack) {
		super();
		this.blueBoxListBean = blueBoxListBean;
		this.context = context;
		windowWidth = AppUtil.getWindowWidth(context);
		this.callBack = callBack;
		// Any parse failure, such as a null or non-numeric quantity, leaves zero cells.
		try {
			userCount = Integer.parseInt(blueBoxListBean.getUserChoosedQuantity());
		} catch (Exception e) {
			userCount = 0;
		}
	}

	@Override
	public int getCount() {
		// The count is the chosen quantity, not the size of the detail list; e.g. quantity 4 with
		// 2 details gives 2 item cells and 2 placeholders, and with more details than the quantity
		// only the first ones appear.
		return userCount;
	}

	@Override
	public Object getItem(int position) {
		return blueBoxListBean.getMallBlueBoxDetail().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.bluebox_details_gridadp, null);
		// A cell is half the screen width minus 20 px wide and half the width plus 100 px tall;
		// e.g. 1080 px gives 520 x 640.
		view.setLayoutParams(new AbsListView.LayoutParams(windowWidth / 2
				- 20, windowWidth / 2 + 100));
		ImageView background = (ImageView) view
				.findViewById(R.id.background);
		ImageView itemImage = (ImageView) view
				.findViewById(R.id.itemImage);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView price = (TextView) view.findViewById(R.id.price);
		View ll = view.findViewById(R.id.ll);
		View deleteRL = view.findViewById(R.id.deleteRL);
		itemImage.setLayoutParams(new LinearLayout.LayoutParams(
				windowWidth / 2, windowWidth / 2));
		// The strip for the name and price is 100 px tall, which matches the extra 100 px in the
		// cell and background heights.
		ll.setLayoutParams(new LinearLayout.LayoutParams(windowWidth / 2, 100));
		background.setLayoutParams(new LinearLayout.LayoutParams(
				windowWidth / 2, windowWidth / 2 + 100));
		// positions past the chosen items show an empty placeholder slot
		if (position > blueBoxListBean.getMallBlueBoxDetail().size() - 1) {
			background.setVisibility(View.VISIBLE);
			itemImage.setVisibility(View.GONE);
			ll.setVisibility(View.GONE);
			deleteRL.setVisibility(View.GONE);
		} else {
			deleteRL.setVisibility(View.VISIBLE);
			deleteRL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is final, so each delete area reports its own cell.
					callBack.deleteFromBlueBox(position);
				}
			});
			itemImage.setVisibility(View.VISIBLE);
			ll.setVisibility(View.VISIBLE);
			background.setVisibility(View.GONE);
			name.setText(blueBoxListBean.getMallBlueBoxDetail().get(position)
					.getMallProductSku().getProduct().getName());
			// The cast drops any fractional part of the sale price before it is shown.
			int priceI = (int) blueBoxListBean.getMallBlueBoxDetail()
					.get(position).getMallProductSku().getProduct()
					.getSalePrice();
			price.setText(context.getString(R.string.rmb) + priceI);

			String url = "";
			try {
				// Every occurrence of "dev" in the cover URL is replaced with "prd" before
				// loading.
				url = blueBoxListBean.getMallBlueBoxDetail().get(position).getMallProductSku().getProduct().getCover().getAbsoluteMediaUrl().replace("dev", "prd");
			} catch (Exception e) {
				// no cover: keep the empty url
			}
			// The loader is still called with the empty url when the lookup above failed.
			ImageLoader.getInstance().displayImage(url, itemImage);
		}
		return view;
	}

	public interface DeleteFromBlueBox {
		void deleteFromBlueBox(int position);
	}
}
