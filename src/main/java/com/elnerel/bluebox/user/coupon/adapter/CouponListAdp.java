/*
 * List adapter that draws each Coupon as one row of four text fields. Recycled rows keep their
 * Holder in the view tag, so the id lookups run only when a row is first inflated.
 */
package com.elnerel.bluebox.user.coupon.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.AbsListAdapter;
import com.elnerel.bluebox.user.coupon.bean.Coupon;

import java.util.ArrayList;

/**
 * 现金券列表的适配器
 */
public class CouponListAdp extends AbsListAdapter<Coupon> {
	public CouponListAdp(Context context, ArrayList<Coupon> dataSource) {
		super(context, dataSource);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. Every inflated row gets a Holder
		// in its tag, which is why the cast in the else branch holds.
		Holder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.coupon_view_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.update(getDataSource().get(position));
		return convertView;
	}

	class Holder{
		TextView couponItemName,couponItemPrice,couponItemStatus,couponItemEndTime;
		
		Holder(View v){
			couponItemName = (TextView)v.findViewById(R.id.couponItemName);
			couponItemPrice = (TextView)v.findViewById(R.id.couponItemPrice);
			couponItemStatus = (TextView)v.findViewById(R.id.couponItemStatus);
			couponItemEndTime = (TextView)v.findViewById(R.id.couponItemEndTime);
		}
		
		/**
		 * Empty or null fields are written as empty strings rather than skipped, so a recycled row
		 * never keeps text from the coupon it showed before. The expiry line gets its "过期时间："
		 * prefix only when a timestamp exists.
		 */
		void update(Coupon c){
			couponItemName.setText(TextUtils.isEmpty(c.getName())?"":c.getName());
			couponItemPrice.setText(TextUtils.isEmpty(c.getDiscount())?"":c.getDiscount());
			couponItemStatus.setText(TextUtils.isEmpty(c.getCrmCouponStatus())?"":c.getCrmCouponStatus());
			couponItemEndTime.setText(TextUtils.isEmpty(c.getExpireTimestamp())?"":("过期时间："+c.getExpireTimestamp()));
		}
	}
}
