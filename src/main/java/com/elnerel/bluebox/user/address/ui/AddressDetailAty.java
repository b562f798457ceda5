/*
 * Runs a form that creates or edits a shipping address. The user enters a name, mobile number,
 * street detail and default flag, and picks province, city and area from a three-level list backed
 * by the local area database. The form is then sent as a Volley GET request. The "type" extra
 * picks the mode: "update" pre-fills the form from a serialized Address and resolves its area id,
 * and anything else creates a new address. Network callbacks post message codes to a Handler on
 * the main thread, which finishes with RESULT_OK or shows a toast, and always dismisses the
 * progress dialog.
 */
package com.elnerel.bluebox.user.address.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ResourceMgr;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.address.adapter.AddressCityAdp;
import com.elnerel.bluebox.user.address.bean.Address;
import com.elnerel.bluebox.user.address.json.AddressJsonAnaly;
import com.elnerel.bluebox.user.address.sqlite.dao.AddressCityDao;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AddressDetailAty extends Activity implements View.OnClickListener {

	Context context;
	View commonBackLayout;
	TextView commonBackName, commonTitle;
	EditText adrDtlName, adrDtlMobile, adrDtlDtlAdr;
	TextView adrDtlProCity;
	CheckBox adrDtlIsDefault;
	Button adrDtlDtlSave;
	ListView adrDtlList;

	/**
	 * strProCity is the displayed "province city area" text; selectCityId is the area id sent as
	 * sysHatDistrictId and must be non-empty before saving.
	 */
	String strName, strMobile, strProCity, strDtlAdr,selectCityId;
	/**
	 * isDefault is sent as "1" when the box is checked and "-1" otherwise; token comes from the
	 * stored user record.
	 */
	String type,token,url,isDefault="-1";

	RequestQueue queue;
	DialogUtil dialogUtil;

	UserInfoDao userInfoDao;
	AddressCityDao cityDao;
	AddressCityAdp cityAdp;
	String provinceName, cityName, areaName;
	/**
	 * Picker depth: 0 shows provinces, 1 shows cities and 2 shows areas; it decides how a list tap
	 * is read.
	 */
	int level;
	ArrayList<String> provinces, cities, areas;
	Address address;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_address_detail);

		GAUtil.addToGA(this, getString(R.string.address_detail_activity)
				+ "_add");

		findViews();
		setListener();
		commonBackName.setText(R.string.receiver_address);
		commonTitle.setText(R.string.add_address);

		// 数据库查询用户信息
		userInfoDao = new UserInfoDao(context);
		userInfoDao.open();
		// The DAO is opened only around this single read; the token is fetched once per screen.
		UserInfo userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();
		if (userInfo != null) {
			token = userInfo.getToken();
		}
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		// Touching outside does not close the dialog, so it stays until the handler or the copy
		// code cancels it.
		dialogUtil.notCanceledonTouchOutside();
		cityDao = new AddressCityDao(context);

		// 获取传递过来的type
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			if ("update".equals(type)) { // 更新地址
				address = (Address) bundle.getSerializable("address");
				if (address != null) {
					adrDtlName.setText(TextUtils.isEmpty(address.getName())?"":address.getName());
					adrDtlMobile.setText(TextUtils.isEmpty(address.getMobile())?"":address.getMobile());
					adrDtlDtlAdr.setText(TextUtils.isEmpty(address.getAddress())?"":address.getAddress());
					adrDtlIsDefault.setChecked(address.isDefault());
					try{
						// The stored district is split on single spaces into province, city and
						// area, e.g. "P C A" gives [P, C, A]. That matches the text the picker
						// builds. With fewer than three parts the indexing throws, the catch below
						// swallows it, selectCityId stays null, and save is refused until an area
						// is picked again.
						String[] split = address.getSysHatDistrict().split(" ");
						cityDao.open();
						// When the area table is empty, resources are loaded and the ADDRESS asset
						// is copied into the databases file before the id lookup.
						if (cityDao.isEmpty()) {
							new ResourceMgr(context).loadResource();// 地区表空时先从 assets 装入，否则取不到原地区的 id
							dialogUtil.showDialog("加载中"); 
							try (InputStream is = getAssets().open("ADDRESS");
										FileOutputStream os = new FileOutputStream(new File("data/data/com.elnerel.jinxiang/databases/ADDRESS"))) {
								// Copies in 1 KB chunks until read returns 0 or -1.
								byte[] b = new byte[1024];
								int len;
								while ((len = is.read(b)) > 0) {
									os.write(b, 0, len);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							dialogUtil.cancelDialog(); 
						}
						selectCityId = cityDao.getAreaId(split[0], split[1], split[2]);
						cityDao.close();
						// Shows the old district so the province/city field is not empty on save.
						adrDtlProCity.setText(address.getSysHatDistrict());
					}catch (Exception e) {}
				}
			}
		}
	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);

		adrDtlName = (EditText) findViewById(R.id.adrDtlName);
		adrDtlMobile = (EditText) findViewById(R.id.adrDtlMobile);
		adrDtlProCity = (TextView) findViewById(R.id.adrDtlProCity);
		adrDtlDtlAdr = (EditText) findViewById(R.id.adrDtlDtlAdr);
		adrDtlIsDefault = (CheckBox) findViewById(R.id.adrDtlIsDefault);
		adrDtlDtlSave = (Button) findViewById(R.id.adrDtlDtlSave);
		adrDtlList = (ListView) findViewById(R.id.adrDtlList);
	}

	/**
	 * The list gets its item listener later, in showCity.
	 */
	void setListener() {
		commonBackLayout.setOnClickListener(this);
		adrDtlProCity.setOnClickListener(this);
		adrDtlDtlSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			back();
			break;
		// Opening the picker: resources are loaded if the plist is missing. If the area table is
		// empty, the asset is copied first, and showCity runs only if the copy finishes without an
		// IOException.
		case R.id.adrDtlProCity:
			ResourceMgr resourceMgr = new ResourceMgr(context);
			if(!resourceMgr.hasPList()){ 
				resourceMgr.loadResource();
			}
			cityDao.open();
			boolean isEmpty = cityDao.isEmpty();
			cityDao.close();
			if (!isEmpty) {
				showCity();	
			} else {
				dialogUtil.showDialog("加载中");
				try (InputStream is = getAssets().open("ADDRESS");
							FileOutputStream os = new FileOutputStream(new File("data/data/com.elnerel.jinxiang/databases/ADDRESS"))) {
					byte[] b = new byte[1024];
					int len;
					while ((len = is.read(b)) > 0) {
						os.write(b, 0, len);
					}
					showCity();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dialogUtil.cancelDialog();
			}
			break;

		case R.id.adrDtlDtlSave:
			// Fields are checked in order; the first failure shows a toast and breaks, so no
			// request is sent.
			strName = adrDtlName.getText().toString().trim();
			if(TextUtils.isEmpty(strName)){ 
				ToastUtil.showShort(context, "请输入收件人名称");
				break; 
			}
			strMobile = adrDtlMobile.getText().toString().trim();
			// Only the trimmed length is checked: exactly 11 characters.
			if(strMobile.length()!=11){
				ToastUtil.showShort(context, "请输入正确的手机号码");
				break; 
			}
			strProCity = adrDtlProCity.getText().toString().trim();
			// Needs both the text and an id, so an update whose id lookup failed is rejected here.
			if(TextUtils.isEmpty(strProCity)||TextUtils.isEmpty(selectCityId)){
				ToastUtil.showShort(context, "请输入省市区");
				break; 
			}
			strDtlAdr = adrDtlDtlAdr.getText().toString().trim();
			if(TextUtils.isEmpty(strDtlAdr)){
				ToastUtil.showShort(context, "请输入详细地址");
				break; 
			}
			if (adrDtlIsDefault.isChecked()) {
				isDefault = "1";
			} else {
				isDefault = "-1";
			}
			// Only the exact type "update" edits; a missing or other type creates.
			if ("update".equals(type)) {// 修改地址
				updateAddress();
			} else {
				addAddress();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * URL-encodes the name and street detail as UTF-8 and adds the edited address id. It posts 17
	 * on an OK response, 19 on a rejected one and 20 on a network error. The encoded values
	 * overwrite the fields, but each save reads them fresh from the views, so they are encoded
	 * once.
	 */
	void updateAddress() {
		try {
			dialogUtil.showDialog("加载中.");
			strDtlAdr = URLEncoder.encode(strDtlAdr, "utf-8");
			strName = URLEncoder.encode(strName, "utf-8");
			/*
			 * 修改地址
			 * */
			url = "https://rest.shop.example/v3/mall/update-wms-shipping-address.html?access-token="
					+ token
					+ "&fields=id,address,shippingToName,shippingToPhone,isDefault&expand=sysHatDistrict"
					+ "&sysHatDistrictId="
					+ selectCityId
					+ "&address="
					+ strDtlAdr
					+ "&shippingToName="
					+ strName
					+ "&shippingToPhone="
					+ strMobile
					+ "&isDefault="
					+ isDefault 
					+ "&wmsShippingAddressId="
					+ address.getId();
			// A StringRequest built from only a URL is a GET; Volley delivers both callbacks on
			// the main thread.
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i("-------update", response);
							if (AddressJsonAnaly.analyOK(response)) {
								handler.obtainMessage(17).sendToTarget();
							} else {
								handler.obtainMessage(19).sendToTarget();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							handler.obtainMessage(20).sendToTarget();
						}
					});
			queue.add(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same request as updateAddress without an address id; the codes are 65 for OK, 67 for
	 * rejected and 68 for a network error.
	 */
	void addAddress() {
		try {
			dialogUtil.showDialog("加载中.");
			strDtlAdr = URLEncoder.encode(strDtlAdr, "utf-8");
			strName = URLEncoder.encode(strName, "utf-8");
			/*
			 * 新增地址
			 * */
			url = "https://rest.shop.example/v3/mall/create-wms-shipping-address.html?access-token="
					+ token
					+ "&fields=id,address,shippingToName,shippingToPhone,isDefault&expand=sysHatDistrict"
					+ "&sysHatDistrictId="
					+ selectCityId
					+ "&address="
					+ strDtlAdr
					+ "&shippingToName="
					+ strName
					+ "&shippingToPhone="
					+ strMobile
					+ "&isDefault="
					+ isDefault;
			StringRequest request = new StringRequest(url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i("------addressResponse", response);
							if (AddressJsonAnaly.analyOK(response)) {
								handler.obtainMessage(65).sendToTarget();
							} else {
								handler.obtainMessage(67).sendToTarget();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							handler.obtainMessage(68).sendToTarget();
						}
					});
			queue.add(request);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * One adapter is reused and its data swapped per level. Trace: tapping province P gives "P"
	 * and level 1; city C gives "P C " and level 2; area A gives "P C A", looks up the area id,
	 * shows the text and hides the list.
	 */
	void showCity() {
		adrDtlList.setVisibility(View.VISIBLE);
		cityDao.open();
		provinces = cityDao.getProvinces();
		cityDao.close();
		cityAdp = new AddressCityAdp(context, provinces);
		adrDtlList.setAdapter(cityAdp);
		 
		// Reset so reopening the picker starts again from provinces with empty text.
		level = 0;
		strProCity = "";
		adrDtlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the list that belongs to the current level, so the level
				// must change together with setDataSource.
				switch (level) {
				case 0:
					provinceName = provinces.get(position);
					strProCity += provinceName;
					cityDao.open();
					cities = cityDao.getCities(provinceName);
					cityDao.close();
					cityAdp.setDataSource(cities);
					level = 1;
					break;
				case 1:
					cityName = cities.get(position);
					cityDao.open();
					areas = cityDao.getAreas(provinceName, cityName);
					cityDao.close();
					strProCity += " "+cityName+" ";
					cityAdp.setDataSource(areas);
					level = 2;
					break;
				case 2:
					areaName = areas.get(position);
					cityDao.open();
					selectCityId = cityDao.getAreaId(provinceName, cityName, areaName);
					cityDao.close();
					strProCity += areaName;
					adrDtlProCity.setText(strProCity);
					adrDtlList.setVisibility(View.GONE);
					cityDao.close();
					break;
				}
			}
		});
	}

	/**
	 * Turns request results into UI actions; every message ends by cancelling the progress dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 17:
				// RESULT_OK tells the calling screen the address was saved.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_from_left_fast,
						R.anim.slide_out_to_right_fast);
				break;
			case 19:
				ToastUtil.showLong(context, "对不起,更新失败...");
				break;
			case 20:
			case 68:
				ToastUtil.showNetError(context);
				break;
			case 65:
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_from_left_fast,
						R.anim.slide_out_to_right_fast);
				break;
			case 67:
				ToastUtil.showLong(context, "添加失败...");
				break;
			case 129:
				showCity();
				break;
			case 130:
				ToastUtil.showLong(context, "获取城市列表失败...");
			default:
				break;
			}
			dialogUtil.cancelDialog();
		};
	};

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Back first closes an open picker, leaving the shown district and selectCityId as they were;
	 * only otherwise does it leave the screen with the slide animation.
	 */
	void back() {
		if (adrDtlList.getVisibility() == View.VISIBLE) {
			adrDtlList.setVisibility(View.GONE);
			cityDao.close();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops this screen's Volley queue from dispatching further requests.
		queue.stop();
	}

}
