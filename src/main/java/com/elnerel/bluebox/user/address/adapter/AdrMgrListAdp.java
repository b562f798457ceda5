/*
 * Feeds the address management list, binding each Address to a row with name, phone, district,
 * street, a default marker and a delete button. The adapter's context must be an AddressMgrAty.
 * The constructor casts it, and rows call back into it to delete an address and to set the list's
 * left offset. On a holder's first bind it waits for the row's pre-draw pass. It then sizes the
 * delete button as a square of the row height and tells the screen how far the row's front may
 * shift.
 */
package com.elnerel.bluebox.user.address.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.user.address.bean.Address;
import com.elnerel.bluebox.user.address.ui.AddressMgrAty;

import java.util.ArrayList;

/**
 * 项目：地址管理列表适配器
 */
@SuppressWarnings("ALL")
public class AdrMgrListAdp extends AbsListAdapter<Address> {

	AddressMgrAty aty;

	public AdrMgrListAdp(Context context, ArrayList<Address> dataSource) {
		super(context, dataSource);
		// Fails with a ClassCastException unless getContext() returns an AddressMgrAty.
		aty = (AddressMgrAty) getContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(
					R.layout.activity_address_mgr_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		// The holder gets the list and index on every bind, so a recycled row points at its new
		// address.
		holder.setData((ArrayList<Address>) getDataSource(), position);
		holder.update();
		return convertView;
	}

	class Holder {
		ArrayList<Address> addresses;
		int index;
		RelativeLayout front;
		TextView adrMgrListItemName;
		TextView adrMgrListItemMobile;
		TextView adrMgrListItemCity;
		TextView adrMgrListItemDetail;
		TextView delete;
		View isdefault;
		android.widget.RelativeLayout.LayoutParams params;

		Holder(View v) {
			front = (RelativeLayout) v.findViewById(R.id.front);
			adrMgrListItemName = (TextView) v
					.findViewById(R.id.adrMgrListItemName);
			adrMgrListItemMobile = (TextView) v
					.findViewById(R.id.adrMgrListItemMobile);
			adrMgrListItemCity = (TextView) v
					.findViewById(R.id.adrMgrListItemCity);
			adrMgrListItemDetail = (TextView) v
					.findViewById(R.id.adrMgrListItemDetail);
			delete = (TextView) v.findViewById(R.id.delete);
			isdefault = v.findViewById(R.id.isdefault);
		}

		void setData(ArrayList<Address> addresses, int index) {
			this.addresses = addresses;
			this.index = index;
		}

		void update() {
			// params stays null until the first pre-draw has run, so the measuring listener is
			// registered only while no size is known.
			if (params == null) {
				front.getViewTreeObserver().addOnPreDrawListener(
						new ViewTreeObserver.OnPreDrawListener() {
							@Override
							public boolean onPreDraw() {
								// The listener removes itself at once, so the measurement runs a
								// single time per holder instead of before every frame.
								front.getViewTreeObserver()
										.removeOnPreDrawListener(this);
								int h = front.getMeasuredHeight();
								int w = AppUtil.getWindowWidth(getContext());
								// Example: a window width of 1080 and a row height of 200 give an
								// offset of 880 and a 200 by 200 delete button pinned to the right
								// edge.
								aty.setListOffsetLeft(w - h);
								params = new RelativeLayout.LayoutParams(h, h);
								params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								delete.setLayoutParams(params);
								return true;
							}
						});
			}
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the holder's index at click time, and setData keeps that index current
					// for recycled rows.
					aty.deleteAddress(index);
				}
			});
			Address address = addresses.get(index);
			if (address.isDefault())
				isdefault.setVisibility(View.VISIBLE);
			else
				isdefault.setVisibility(View.GONE);
			adrMgrListItemName.setText(TextUtils.isEmpty(address.getName()) ? ""
					: address.getName());
			adrMgrListItemMobile
					.setText(TextUtils.isEmpty(address.getMobile()) ? ""
							: address.getMobile());
			adrMgrListItemCity
					.setText(TextUtils.isEmpty(address.getSysHatDistrict()) ? ""
							: address.getSysHatDistrict());
			adrMgrListItemDetail.setText(TextUtils.isEmpty(address.getAddress()) ? ""
					: address.getAddress());
		}

	}

}
