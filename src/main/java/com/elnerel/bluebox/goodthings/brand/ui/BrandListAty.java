/*
 * Shows every brand in one list with a letter side bar for jumping. onCreate wires the views and
 * sends one Volley request. The response listener parses the reply, puts brands whose trimmed
 * pinyin starts with an ASCII letter first (sorted by pinyin), keeps the rest in arrival order
 * after them, and then posts a code to the handler. The handler closes the loading dialog and
 * either builds the adapter (65) or shows a toast for no data (66), a parse failure (67) or a
 * network error (68). Tapping a row opens the goods list filtered by that brand's id.
 */
package com.elnerel.bluebox.goodthings.brand.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.listener.OnLetterTouchListener;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.SideBar;
import com.elnerel.bluebox.goodthings.brand.adapter.BrandListAdp;
import com.elnerel.bluebox.goodthings.brand.bean.Brand;
import com.elnerel.bluebox.goodthings.brand.bean.BrandItem;
import com.elnerel.bluebox.goodthings.brand.json.BrandJsonAnaly;
import com.elnerel.bluebox.goodthings.ui.GoodsListChannelAty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class BrandListAty extends Activity 
	implements View.OnClickListener, AdapterView.OnItemClickListener, OnLetterTouchListener{
	
	Context context;
	/**
	 * 网络请求客户端
	 */
	RequestQueue queue;
	/**
	 * 工具包
	 */
	DialogUtil dialogUtil;
	/**
	 * 品牌列表对象
	 */
	Brand brand;
	/**
	 * 品牌列表集合
	 */
	ArrayList<BrandItem> brandItems;
	/**
	 * 品牌列表适配器
	 */
	BrandListAdp adapter;
	
	//***********************view***********************
	View commonBackLayout;
	TextView commonBackName;
	TextView commonTitle;
	ListView brandList;
	SideBar brandSideBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_brand_list);
		GAUtil.addToGA(this, R.string.brand_list_activity);
		findViews();
		setListener();
		commonBackName.setText(R.string.good_things);
		commonTitle.setText(R.string.all_brand);
		
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		getBrandList();
	}
	
	void findViews(){
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		brandList = (ListView) findViewById(R.id.brandList);
		brandSideBar = (SideBar) findViewById(R.id.brandSideBar);
	}
	
	void setListener(){
		commonBackLayout.setOnClickListener(this);
		brandList.setOnItemClickListener(this);
		brandSideBar.setOnLetterTouchListener(this);
	}
	
	/**
	 * The URL asks for up to 1999 brands in one page, and no further page is ever requested.
	 */
	void getBrandList(){
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest("https://rest.shop.example/v3/mall/list-mall-product-brand.html?fields=id,name,namePinyin,describe&expand=logo,image,count&per-page=1999", 
				listener, errorListener);
		queue.add(request);
	}
	
	/**
	 * 为了保证拼音为英文开头的排在非英文拼音开头的品牌的前面，做如下逻辑处理
	 */
	Response.Listener<String> listener = new Response.Listener<String>() {
		
		@Override
		public void onResponse(String response) {
			brand = BrandJsonAnaly.analyBrandList(response);
			if (brand != null) {
				
				//获取默认的集合，然后分别判断分离
				ArrayList<BrandItem> defaultBrandItems = brand.getBrandItems();
				// A null list counts as a failure (67), while an empty list counts as no data
				// (66).
				if (defaultBrandItems == null) {
					handler.obtainMessage(67).sendToTarget();
				}else if (defaultBrandItems.size() == 0) {
					handler.obtainMessage(66).sendToTarget();
				}else{
					LinkedList<BrandItem> lastBrandItems = new LinkedList<BrandItem>();
					LinkedList<BrandItem> newBrandItems = new LinkedList<BrandItem>();
					for (int i = 0; i < defaultBrandItems.size(); i++) {
						BrandItem brandItem = defaultBrandItems.get(i);
						if (!TextUtils.isEmpty(brandItem.getNamePinyin())) {
							// Only the first character after trimming is tested. Codes 65–90 and
							// 97–122 are ASCII A–Z and a–z, so "Zara" ('Z' = 90) goes to the front
							// group and "7up" ('7' = 55) goes to the back.
							int asc = brandItem.getNamePinyin().trim().charAt(0);
							if ((asc <= 90 && asc >= 65) || (asc >= 97 && asc <= 122)) {
								//A---Z || a-+-z
								newBrandItems.add(brandItem);
							}else{
								lastBrandItems.add(brandItem);
							}
						}else{
							lastBrandItems.add(brandItem);
						}
					}
					// Only the letter group is sorted, and String.compareTo is case-sensitive, so
					// "Zebra" ('Z' = 90) sorts before "apple" ('a' = 97).
					Collections.sort(newBrandItems, new SortList());
					// A fresh list is built because initList hands brandItems to the adapter; the
					// back group keeps the server's order.
					brandItems = new ArrayList<BrandItem>();
					brandItems.addAll(newBrandItems);
					brandItems.addAll(lastBrandItems);
					// The list is built on the main thread through the handler rather than here in
					// the listener.
					handler.obtainMessage(65).sendToTarget();
				}
			}else{
				handler.obtainMessage(67).sendToTarget();
			}
		}
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			handler.obtainMessage(68).sendToTarget();
		}
	};
	
	
	/**
	 * 排序的内部类
	 */
	class SortList implements Comparator<BrandItem>{
		
		@Override
		public int compare(BrandItem brandItem0, BrandItem brandItem1) {
			// Reduces the compareTo result to -1, 0 or 1; the pinyin is trimmed on each
			// comparison, so leading spaces do not affect the order.
			return (brandItem0.getNamePinyin().trim().compareTo(brandItem1.getNamePinyin().trim()) < 0) ? -1 :
				(brandItem0.getNamePinyin().trim().compareTo(brandItem1.getNamePinyin().trim()) > 0) ? 1 : 0;
		}
	}

	Handler handler = new Handler(){
		
		public void handleMessage(Message msg) {
			// The dialog is closed for every code, including unknown ones, before the code is
			// acted on.
			dialogUtil.cancelDialog();
			switch (msg.what) {
				case 66:
					ToastUtil.showShort(context, R.string.not_get_to_the_data);
					break;
				case 68:
					ToastUtil.showNetError(context);
					break;
				case 67:
					ToastUtil.showShort(context, R.string.to_get_data_failure);
					break;
				case 65:
					initList();
					break;
				default:
					break;
			}
		};
	};
	
	void initList(){
		adapter = new BrandListAdp(context, brandItems);
		brandList.setAdapter(adapter);
	}

	@Override
	public void onLetterTouching(String s) {
		// the list may not be loaded yet
		if (brandItems == null) {
			return;
		}
		// Selects the first row that matches and stops. Because the sort is case-sensitive,
		// capital-led and lower-case-led brands form separate runs, and the earlier run wins.
		int size = brandItems.size();
		for (int i = 0; i < size; i++) {
			String pinyin = brandItems.get(i).getNamePinyin();
			// brands without pinyin are kept at the end of the list
			if (pinyin == null) {
				continue;
			}
			// "#" matches only a pinyin that is exactly "#" after trimming.
			if (s.equals("#")) {
				String namePinyin = pinyin.trim();
				if (namePinyin.equals(s)) {
					brandList.setSelection(i);
					break;
				}
			}else{
				String namePinyin = pinyin.trim();
				if (namePinyin.length() > 0) {
					char c = namePinyin.charAt(0);
					// Accepts the side-bar letter's code or that code plus 32; for "C" (67) a
					// pinyin starting with 'C' or 'c' (99) matches.
					if (c == s.codePointAt(0) || c == ((s.codePointAt(0)) + 32)) {
						brandList.setSelection(i);
						break;
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			back();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is taken as the index into brandItems, so ids must equal positions for the
		// right brand to open.
		int index = (int) id;
		String brandId = brandItems.get(index).getId();
		// The leading "&" makes this fragment ready to append to an existing query string.
		String searchTerms = "&mallProductBrandId=" + brandId;
		startActivity(new Intent(context, GoodsListChannelAty.class)
			.putExtra("backName", getString(R.string.all_brand))
			.putExtra("showBrand", true)
			.putExtra("searchTerms", searchTerms));
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed already finishes the activity; back() adds the slide-out animation.
		back();
	}
	
	void back(){
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pauses the queue's dispatch while the activity is hidden; requests already queued stay
		// in the queue.
		queue.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		queue.start();// 回到本页：未完成的请求继续
	}
}
