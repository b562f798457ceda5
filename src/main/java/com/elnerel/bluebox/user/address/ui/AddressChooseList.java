/*
 * Shows the signed-in user's shipping addresses fetched from a web service and returns the one the
 * user taps to the calling activity. onCreate reads the access token from the local user table and
 * the current address id from the intent extras, then network() sends the request. The Volley
 * callbacks parse the reply and post a numbered message to handler, which closes the loading
 * dialog and builds the adapter. Adding or editing opens AddressDetailAty, and the list is fetched
 * again after it returns with RESULT_OK and whenever the activity restarts.
 */
package com.elnerel.bluebox.user.address.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.address.adapter.AddressListAdp;
import com.elnerel.bluebox.user.address.bean.Address;
import com.elnerel.bluebox.user.address.json.AddressJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

public class AddressChooseList extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView addressList;
	private Button addAddressButton;
	private RequestQueue queue;
	private String token;
	private AddressListAdp addressListAdp;
	Context context;
	ArrayList<Address> dataSource;
	private DialogUtil dialogUtil;
	private UserInfoDao userInfoDao;
	private View backLayout;
	/**
	 * Request codes for the detail screen; onActivityResult does not compare them, so both lead to
	 * the same reload.
	 */
	final int Req_Add = 0x0a, Req_Update = 0x0b;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_address_choose_list);
		findViews();
		setListener();
		userInfoDao = new UserInfoDao(context);
		// The DAO is opened only long enough to read the stored user, whose token is kept for
		// every later request.
		userInfoDao.open();
		UserInfo userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();
		this.token = userInfo.getToken();
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		// The launching intent must carry extras; this id is handed to the adapter together with
		// the list.
		addressId = getIntent().getExtras().getString("addressId");
		network();
	}

	void findViews() {
		addressList = (ListView) findViewById(R.id.adderessList);
		addAddressButton = (Button) findViewById(R.id.addressManager);
		backLayout = findViewById(R.id.commonBackLayout);
	}

	void setListener() {
		addressList.setOnItemClickListener(this);
		addAddressButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
	}

	void network() {
		// handleMessage closes this dialog whichever result code arrives.
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v3/mall/list-wms-shipping-address.html?access-token="
						+ token
						+ "&fields=id,address,shippingToName,shippingToPhone,isDefault&expand=sysHatDistrict",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Results become message codes that handler interprets.
						dataSource = AddressJsonAnaly.analyAddressList(response);
						// 65: list loaded, 66: empty list, 67: parse error
						if (dataSource == null) {
							handler.obtainMessage(67).sendToTarget();
						} else {
							if (dataSource.size() == 0) {
								handler.obtainMessage(66).sendToTarget();
							} else {
								handler.obtainMessage(65).sendToTarget();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// 68: network error
						handler.obtainMessage(68).sendToTarget();
					}
				});
		queue.add(request);
	}

	String addressId;

	void initList() {
		// A new adapter is built on each load, so the list follows the latest dataSource; its
		// callback opens the detail screen in update mode for the tapped entry.
		addressListAdp = new AddressListAdp(context, dataSource, addressId,
				new AddressListAdp.EditeAddress() {
					@Override
					public void editAddress(int position) {
						Intent intent = new Intent(context,
								AddressDetailAty.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("address",
								(Address) addressListAdp.getItem(position));
						bundle.putString("type", "update");
						intent.putExtras(bundle);
						startActivityForResult(intent, Req_Update);
						overridePendingTransition(
								R.anim.slide_in_from_right_fast,
								R.anim.slide_out_to_left_fast);
					}
				});
		addressList.setAdapter(addressListAdp);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			// Codes 67 and 68 only dismiss the dialog and leave any previous list in place; 66
			// still builds an adapter over the empty list.
			switch (msg.what) {
				case 65:
				case 66:
					initList();
					break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The chosen Address goes back as a serializable extra under the key address, with
		// RESULT_OK.
		bundle.putSerializable("address", (Address) addressListAdp.getItem(position));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			// Leaving by the back area reports RESULT_CANCELED, so the caller gets no address.
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
			break;
		case R.id.addressManager:
			startActivityForResult(new Intent(context, AddressDetailAty.class)
					.putExtra("type", "add"), Req_Add);
			overridePendingTransition(R.anim.slide_in_from_right_fast,
					R.anim.slide_out_to_left_fast);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the detail screen triggers a reload; a cancelled edit leaves the
		// list as it is.
		if (resultCode == RESULT_OK) {
			network();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading here also covers returns from any other activity.
		network();
	}

}
