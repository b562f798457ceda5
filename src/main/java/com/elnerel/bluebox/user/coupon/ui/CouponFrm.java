/*
 * Fragment listing the user's coupons, with four filter tabs, an exchange entry and a page of
 * usage rules. A tab sets statusKey and refetches. The response becomes a handler code that tells
 * a first load apart from a refresh, and the handler keeps only the coupons whose status text
 * matches statusKey before binding them. A successful exchange reported through onActivityResult
 * refetches with the current statusKey. Views are looked up through the host activity in
 * onActivityCreated, so the fragment's layout must already be attached there.
 */
package com.elnerel.bluebox.user.coupon.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.ui.WebViewActivity;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.CustomListView;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.coupon.adapter.CouponListAdp;
import com.elnerel.bluebox.user.coupon.bean.Coupon;
import com.elnerel.bluebox.user.coupon.json.CouponJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

/** 
* 现金劵的fragment
*/
public class CouponFrm extends Fragment implements View.OnClickListener {
	TextView couponNotUsed,couponUsed,couponExpired,couponAll,couponExchange,couponUseRule;
	RequestQueue queue;
	String token;
	UserInfoDao userInfoDao;
	ArrayList<Coupon> coupons;
	CouponListAdp adapter;
	CustomListView couponList;
	DialogUtil dialogUtil; 
	/**
	 * Current filter, one of 20, 30, 40 or 90 as set by the tabs. It is sent with the request and
	 * also picks which coupons initList keeps.
	 */
	String statusKey;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is attached to the container by the
		// fragment framework.
		return inflater.inflate(R.layout.fragment_coupon, null, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GAUtil.addToGA(getActivity(), R.string.coupon_fragment);
		findViews();
		setListener();
		queue = Volley.newRequestQueue(getActivity());
		userInfoDao = new UserInfoDao(getActivity());
		userInfoDao.open();
		UserInfo userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();
		if(userInfo!=null){
			token = userInfo.getToken();
			// Without a stored user, token and statusKey stay unset and nothing loads.
			statusKey = "20";//默认是未使用的现金券
			getCouponList(INIT_LIST);
		}
	}

	void findViews(){
		couponNotUsed = (TextView)getActivity().findViewById(R.id.couponNotUsed);
		couponUsed = (TextView)getActivity().findViewById(R.id.couponUsed);
		couponExpired = (TextView)getActivity().findViewById(R.id.couponExpired);
		couponAll = (TextView)getActivity().findViewById(R.id.couponAll);
		couponList = (CustomListView)getActivity().findViewById(R.id.couponList);
		couponExchange = (TextView)getActivity().findViewById(R.id.couponExchange);
		couponUseRule = (TextView)getActivity().findViewById(R.id.couponUseRule);
	}

	void setListener(){
		couponNotUsed.setOnClickListener(this);
		couponUsed.setOnClickListener(this);
		couponExpired.setOnClickListener(this);
		couponAll.setOnClickListener(this);
		couponExchange.setOnClickListener(this);
		couponUseRule.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			// Each filter tab highlights itself, greys the other three, stores its key and reloads
			// as a first load.
			case R.id.couponNotUsed://未使用
				setCheckedView(couponNotUsed,couponUsed,couponExpired,couponAll);
				statusKey = "20";
				getCouponList(INIT_LIST);
				break;
			case R.id.couponUsed://已使用
				setCheckedView(couponUsed,couponNotUsed,couponExpired,couponAll);
				statusKey = "30";
				getCouponList(INIT_LIST);
				break;
			case R.id.couponExpired://已过期
				setCheckedView(couponExpired,couponNotUsed,couponUsed,couponAll);
				statusKey = "40";
				getCouponList(INIT_LIST);
				break;
			case R.id.couponAll://全部
				setCheckedView(couponAll,couponExpired,couponNotUsed,couponUsed);
				statusKey = "90";
				getCouponList(INIT_LIST);
				break;
			case R.id.couponExchange://兑换
				// The outcome returns through onActivityResult under EXCHANGE_COUPON.
				startActivityForResult(new Intent(getActivity(),ExchangeCouponAty.class), EXCHANGE_COUPON);
				getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				break;
			case R.id.couponUseRule://使用规则
				startActivity(new Intent(getActivity(), WebViewActivity.class)
						.putExtra("title", getResources().getString(R.string.coupon_use_rule))
						.putExtra("url", "http://prd.shop.example/embed/default/coupon-terms.html"));
				getActivity().overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				break;
		}
	}

	/**
	 * The first argument is the selected tab, drawn green at size 15; the other three turn grey at
	 * size 14. Callers must pass the chosen tab first.
	 */
	void setCheckedView(TextView one,TextView two,TextView three,TextView four){
		one.setTextColor(getResources().getColor(R.color.light_green));
		one.setTextSize(15);
		two.setTextColor(getResources().getColor(R.color.light_grey));
		two.setTextSize(14);
		three.setTextColor(getResources().getColor(R.color.light_grey));
		three.setTextSize(14);
		four.setTextColor(getResources().getColor(R.color.light_grey));
		four.setTextSize(14);
	}
	
	/**
	 * These only choose between first-load and refresh message codes. The handler treats each pair
	 * alike, so the split affects nothing else.
	 */
	final int INIT_LIST = 1;
	final int REFRESH_LIST = 2;
	/**
	 * 获取已绑定现金券的列表
	 */
	void getCouponList(final int status) {
		Log.i("---------------1","https://rest.shop.example/v3/profile/list-crm-coupon.html"
				+ "?fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus&CrmCouponSearch[crmCouponStatusKey]=20&crmCouponStatusKey="+statusKey);
		dialogUtil = new DialogUtil(getActivity());
		dialogUtil.showDialog("正在获取现金券列表,请稍候");
		StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/list-crm-coupon.html?access-token="
				+ token + "&fields=id,name,code,discount,expireTimestamp&expand=crmCouponStatus&CrmCouponSearch[crmCouponStatusKey]=20&crmCouponStatusKey="+statusKey,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Null gives 3 on a first load or 19 on a refresh; an empty list gives 2
						// or 18; coupons give 1 or 17. Network errors send 4 either way. For
						// example, a refresh that returns three coupons sends 17, which reaches
						// initList just as 1 does.
						coupons = CouponJsonAnaly.analyCouponList(response);
						Log.i("---------xianjinjuan",response);
						if (coupons == null) {
							if(status==INIT_LIST){
								handler.obtainMessage(3).sendToTarget();
							}else{
								handler.obtainMessage(19).sendToTarget();
							}
						} else {
							if (coupons.size() == 0) {
								if(status==INIT_LIST){
									handler.obtainMessage(2).sendToTarget();								
								}else{
									handler.obtainMessage(18).sendToTarget();
								}
							}else{
								if(status==INIT_LIST){
									handler.obtainMessage(1).sendToTarget();
								}else{
									handler.obtainMessage(17).sendToTarget();
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(4).sendToTarget();
					}
				});
		queue.add(request);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every outcome ends the loading dialog before the list or a toast is shown.
			dialogUtil.cancelDialog();
			switch (msg.what) {
				case 1: //更新现金券列表,显示与更新
					initList();
					break;
				case 2: //更新现金券列表,显示与清空
				case 18:
					//清空现金券列表并通知UI做相应的显示
					coupons.clear();
					update();
					break;
				case 3: //第一次获取现金券列表失败时的提醒
				case 19:
					ToastUtil.showShort(getActivity(), "获取现金券列表失败");
					break;
				case 4://网络出错时的提醒
					ToastUtil.showNetError(getActivity());
					break;
				case 17://刷新后按当前状态重新筛选
					initList();
					break;
			}
			dialogUtil.cancelDialog();
		}
	};

	/**
	 * 初始化现金券列表
	 */
	void initList(){
		// Builds a new list instead of filtering coupons in place, so the full fetched list stays
		// available for the next filter. The status text must match exactly: 20 keeps "未使用", 30
		// keeps "已使用", 40 keeps "已过期", and 90 keeps everything. Any other key gives an empty list.
		// Example: with key 30 and statuses 未使用, 已使用, 已使用, the adapter gets the last two.
		ArrayList<Coupon> coup = new ArrayList<>();
		switch (statusKey){
			case "20":
				for(int i = 0 ; i < coupons.size() ;i++){
					if(coupons.get(i).getCrmCouponStatus().equals("未使用")){
						coup.add(coupons.get(i));
					}
				}
				break;
			case "30":
				for(int i = 0 ; i < coupons.size() ;i++){
					if(coupons.get(i).getCrmCouponStatus().equals("已使用")){
						coup.add(coupons.get(i));
					}
				}
				break;
			case "40":
				for(int i = 0 ; i < coupons.size() ;i++){
					if(coupons.get(i).getCrmCouponStatus().equals("已过期")){
						coup.add(coupons.get(i));
					}
				}
				break;
			case "90":
				coup.addAll(coupons);
				break;
		}
		adapter = new CouponListAdp(getActivity(), coup);
		couponList.setAdapter(adapter);
	}

	/**
	 * 更新数据
	 */
	void update(){
		// With an adapter already set, the unfiltered coupons list becomes its data source;
		// otherwise initList creates a filtered adapter.
		if(adapter==null){
			initList();
		}else{
			adapter.setDataSource(coupons);
		}
	}

	final int EXCHANGE_COUPON = 1;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply whose exchangeOk extra is true triggers a refresh; any other
		// reply leaves the list as it is.
		if(requestCode==EXCHANGE_COUPON){
			if(resultCode== Activity.RESULT_OK&&data!=null){
				boolean exchangeOk = data.getBooleanExtra("exchangeOk",false);
				if(exchangeOk){
					getCouponList(REFRESH_LIST);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue created in onActivityCreated so that no further queued requests are
		// dispatched.
		queue.stop();
	}
}
