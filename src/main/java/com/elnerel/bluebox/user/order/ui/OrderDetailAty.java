/*
 * Builds a new order from line items passed in the intent, or loads an existing order from the
 * server and shows it, then lets the user pick a receiving address, coupon and payment channel and
 * pay. Every network call goes through one Volley queue and posts a numbered message to the
 * handler at the end of the class. The handler then starts the next step: address display, order
 * creation or update, cart clearing, payment, then a payment-result query that opens the success
 * screen. The steps share their state through fields such as action, from, odrId, addressId,
 * payWay, couponId, details and order. A WeChat payment reports back through a stored action and
 * pay status, which onResume reads.
 */
package com.elnerel.bluebox.user.order.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.ali.listener.AliPayListener;
import com.elnerel.bluebox.common.ali.pay.AlipayUtil;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.WeChatPayInfo;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.SharedPreferencesUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.OrderGoodView;
import com.elnerel.bluebox.common.wechat.pay.WeChatPay;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.elnerel.bluebox.user.address.bean.Address;
import com.elnerel.bluebox.user.address.json.AddressJsonAnaly;
import com.elnerel.bluebox.user.address.ui.AddressChooseList;
import com.elnerel.bluebox.user.coupon.bean.CrmCoupon;
import com.elnerel.bluebox.user.coupon.ui.CouponAty;
import com.elnerel.bluebox.user.order.bean.OmSaleOrderPayment;
import com.elnerel.bluebox.user.order.bean.Order;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.bean.WmsShipmentHeader;
import com.elnerel.bluebox.user.order.bean.WmsShippingAddress;
import com.elnerel.bluebox.user.order.json.OrderJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for each tappable view it wires, and dispatches those
 * clicks by view id in onClick.
 */
public class OrderDetailAty extends Activity implements OnClickListener {

	View commonBackLayout;
	TextView commonTitle;
	//订单状态的布局
	View odrDtlStatusLayout;
	//订单金额
	TextView odrDtlSum;
	//订单状态布局里的订单号
	TextView odrDtlOdrNo;
	//订单状态
	TextView odrDtlStatus;
	//订单信息、商品信息的Layout
	LinearLayout odrDtlGoodsLayout;
	//收货人的布局
	View odrDtlReceiverLayout;
	//隐藏收货人信息的布局，没有选择地址时隐藏
	View odrDtlReceiverInfo;
	//收货人
	TextView odrDtlReceiverName;
	//联系电话
	TextView odrDtlReceiverMobile;
	//收货地址-城市
	TextView odrDtlReceiverAdrCity;
	//收货地址-详细地址
	TextView odrDtlReceiverAdrDtl;
	//没有选择地址显示选择收货地址
	TextView odrDtlSelectReceiver;
	//更多箭头
	ImageView odrDtlReceiverMore;
	//支付宝布局
	View odrDtlAliPayLayout;
	/**
	 * Check mark shown while payWay is "20" (Alipay).
	 */
	ImageView odrDtlAliPayImg;
	//微信支付布局
	View odrDtlWeChatPayLayout;
	/**
	 * Check mark shown while payWay is "10" (WeChat Pay).
	 */
	ImageView odrDtlWeChatPayImg;
	/**
	 * Coupon row; its label is odrDtlCoupon and its arrow is odrDtlCouponMore.
	 */
	View odrDtlCouponLayout;
	TextView odrDtlCoupon;
	ImageView odrDtlCouponMore;
	//提示
	View odrDtlCueLayout;
	TextView odrDtlCue;
	/**
	 * Payment button; onClick routes a tap on it to createOrder or updateOrd, depending on action
	 * and the order state.
	 */
	Button odrDtlPayment;
	
	Context context;
	SharedPreferencesUtil spfUtil;
	/**
	 * Created per activity instance and stopped in onDestroy.
	 */
	RequestQueue queue;
	DialogUtil dialogUtil;
	ImageLoader imageLoader;
	/**
	 * Shows the load drawable for an empty URL, while loading and on failure, and caches images in
	 * memory and on disk.
	 */
	DisplayImageOptions options;
	
	/**
	 * Line items passed in for the "create" action; in view mode this stays unset and
	 * order.getDetails() is used instead.
	 */
	ArrayList<OrderDetail> details;
	Address address;
	/**
	 * Raw body of a failed pay-order response, stored before message 130 so the handler can read
	 * its "message" field.
	 */
	String createPayInfoError;
	/**
	 * Parsed server order, filled by getOrderInfo and again by queryPayResult.
	 */
	Order order;
	
	//登录信息
	UserInfoDao userInfoDao;
	/**
	 * Stays null when no user row is stored locally.
	 */
	String token;
	
	//支付方式
	//20：支付宝
	//10：微信支付
	String payWay;
	
	//传递过来的动作 创建订单还是查看订单等
	String action;
	//从哪里传过来的，有可能从蓝盒传过来的
	private String from;
	//订单 ID，后期更新用到
	String odrId;
	//地址ID，更新地址时用
	String addressId;
	//优惠券
	String couponId;
	
	/**
	 * Discount text returned by the coupon screen, shown after the currency sign.
	 */
	String discount;
	
	//订单状态
	String odrStatus;
	
	/**
	 * Request codes for startActivityForResult. They are separate from the handler's message
	 * numbers even where the values match.
	 */
	final int CHECK_ADR=1;
	final int USE_COUPON=2;
	final int PAYOK=1001;
	/**
	 * Running sum of price times quantity, added to by showGoods and never reset. For example, two
	 * items at 39.5 plus one at 20 give 99.0.
	 */
	double total;
	
	/**
	 * Sent as mallBlueBoxHeaderId when from is "bluebox".
	 */
	private String blueboxid;
	/**
	 * Preformatted total text, shown unchanged instead of the computed total for blue box orders.
	 */
	private String totalPrice;
	
	/**
	 * Extras decide the mode: action "create" builds a new order, and any other action views the
	 * order odrId. With no extras the screen stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = OrderDetailAty.this;
		setContentView(R.layout.activity_order_detail);
		findViews();
		commonBackLayout.setOnClickListener(this);
		commonTitle.setText(getResources().getString(R.string.order_detail));
		spfUtil = new SharedPreferencesUtil(context);
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.load)
				.showImageOnLoading(R.drawable.load)
				.showImageOnFail(R.drawable.load)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		userInfoDao=new UserInfoDao(this);
		// The token must be loaded here, before any request concatenates it into a URL.
		getToken();
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			action = bundle.getString("action");
			//新生成的订单
			if("create".equals(action)){
				GAUtil.addToGA(this,
						getString(R.string.pay_way_activity)+"_create");
				from=bundle.getString("from");
				totalPrice=bundle.getString("totalPrice");
				// This dialog is dismissed by the handler message that getDefaultAdr posts, or
				// directly in the blue box branch below.
				dialogUtil.showDialog(getString(R.string.loading));
				// Create mode wires all listeners at once; view mode wires them later through
				// enableClick, and only for unpaid orders.
				setListener(true);
				details = bundle.getParcelableArrayList("details");
				blueboxid=bundle.getString("blueboxid");
				odrDtlOdrNo.setVisibility(View.VISIBLE);
				odrDtlOdrNo.setText("订单：新订单");
				odrDtlCoupon.setVisibility(View.INVISIBLE);
				showGoods();
				odrDtlAliPayImg.setVisibility(View.VISIBLE);
				odrDtlWeChatPayImg.setVisibility(View.GONE);
				// Alipay is the default channel for new orders.
				payWay="20";
				odrDtlStatusLayout.setBackgroundColor(getResources()
						.getColor(R.color.unpaid));
				odrDtlStatus.setText(R.string.unpaid);
				odrDtlPayment.setVisibility(View.VISIBLE);
				odrDtlCueLayout.setVisibility(View.VISIBLE);
				odrDtlCue.setText(Html.fromHtml("请在订单生成后<font color='#50E3C2'> 24 </font>小时内完成付款逾期订单将自动取消"));
				// Blue box orders have no address or coupon, so those sections are hidden and no
				// default address is fetched. createOrder then builds its URL without an address.
				if(!TextUtils.isEmpty(from)&&from.equals("bluebox")){
					if(!TextUtils.isEmpty(from)&&from.equals("bluebox")){
						odrDtlCouponLayout.setVisibility(View.GONE);
						odrDtlReceiverLayout.setVisibility(View.GONE);
						dialogUtil.cancelDialog();
					}
				}else{
					// The result comes back as handler message 1 (found), 3 (none) or 4 (network
					// error).
					getDefaultAdr();
				}
			}else{
				//查看订单
				odrDtlCueLayout.setVisibility(View.GONE);
				// View mode needs odrId; getOrderInfo fills the screen through message 65.
				odrId = bundle.getString("odrId");
				from=bundle.getString("from");
				GAUtil.addToGA(this,
						getString(R.string.pay_way_activity)+"_"+odrId);
				getOrderInfo();
			}
		}
	}
	
	/**
	 * Returning from the WeChat payment screen lands here. The stored action is reset before the
	 * status is read, so each payment is handled once. Statuses -1 to -3 show a failure toast, 0
	 * and 1 ask the server for the result, and any other value does nothing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//动作是微信支付时，根据支付状态提示失败或去查询支付结果
		if(getString(R.string.action_we_chat_pay).equals(
				spfUtil.getAction())){
			spfUtil.setAction(getString(R.string.action_nothing));
			int payStatus = spfUtil.getPayStatus();
			Log.i("-----", payStatus+"---");
			switch (payStatus) {
			case -3:
			case -2:
			case -1:
				ToastUtil.showShort(context, "支付失败");
				break;
			case 0:
			case 1:
				queryPayResult();
				break;
			}
		}
	}
	
	/**
	 * Must run after setContentView and before any view field is used.
	 */
	void findViews(){
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonTitle = (TextView)findViewById(R.id.commonTitle);
		odrDtlStatusLayout = findViewById(R.id.odrDtlStatusLayout);
		odrDtlSum = (TextView) findViewById(R.id.odrDtlSum);
		odrDtlOdrNo = (TextView) findViewById(R.id.odrDtlOdrNo);
		odrDtlStatus = (TextView) findViewById(R.id.odrDtlStatus);
		odrDtlGoodsLayout = (LinearLayout) findViewById(R.id.odrDtlGoodLayout);
		odrDtlReceiverLayout = findViewById(R.id.odrDtlReceiverLayout);
		odrDtlReceiverInfo = findViewById(R.id.odrDtlReceiverInfo);
		odrDtlReceiverName = (TextView) findViewById(R.id.odrDtlReceiverName);
		odrDtlReceiverMobile = (TextView) findViewById(R.id.odrDtlReceiverMobile);
		odrDtlReceiverAdrCity = (TextView) findViewById(R.id.odrDtlReceiverAdrCity);
		odrDtlReceiverAdrDtl = (TextView) findViewById(R.id.odrDtlReceiverAdrDtl);
		odrDtlSelectReceiver = (TextView)findViewById(R.id.odrDtlSelectReceiver);
		odrDtlReceiverMore = (ImageView) findViewById(R.id.odrDtlReceiverMore);
		odrDtlAliPayLayout = findViewById(R.id.odrDtlAliPayLayout);
		odrDtlAliPayImg = (ImageView)findViewById(R.id.odrDtlAliPayImg);
		odrDtlWeChatPayLayout = findViewById(R.id.odrDtlWeChatPayLayout);
		odrDtlWeChatPayImg = (ImageView)findViewById(R.id.odrDtlWeChatPayImg);
		odrDtlCouponLayout = findViewById(R.id.odrDtlCouponLayout);
		odrDtlCoupon = (TextView) findViewById(R.id.odrDtlCoupon);
		odrDtlCouponMore = (ImageView) findViewById(R.id.odrDtlCouponMore);
		odrDtlCueLayout = findViewById(R.id.odrDtlCueLayout);
		odrDtlCue = (TextView)findViewById(R.id.odrDtlCue);
		odrDtlPayment = (Button) findViewById(R.id.odrDtlPayment);
	}
	
	/**
	 * Passing false detaches nothing, so listeners set earlier stay attached.
	 */
	void setListener(boolean enable){
		if(enable){
			odrDtlReceiverLayout.setOnClickListener(this);
			odrDtlReceiverName.setOnClickListener(this);
			odrDtlReceiverMobile.setOnClickListener(this);
			odrDtlReceiverMore.setOnClickListener(this);
			odrDtlAliPayLayout.setOnClickListener(this);
			odrDtlWeChatPayLayout.setOnClickListener(this);
			odrDtlCouponMore.setOnClickListener(this);
			odrDtlPayment.setOnClickListener(this);
			odrDtlReceiverAdrDtl.setOnClickListener(this);
			odrDtlCouponLayout.setOnClickListener(this);
			odrDtlCoupon.setOnClickListener(this);
		}
	}
	
	/**
	 * Opens the local user database only for this one read and closes it straight after.
	 */
	void getToken(){
		userInfoDao.open();
		UserInfo info = userInfoDao.getUserInfo();
		userInfoDao.close();
		if(info!=null){
			token = info.getToken();
		}
	}
	
	/**
	 * Fetches the order with its details, shipment, coupon, payment and display status expanded. A
	 * null parse posts 67, a parsed order posts 65 and a network error posts 68. A successful
	 * refund also calls this to redraw the order.
	 */
	void getOrderInfo(){
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v3/mall/view-om-sale-order.html?"
				+"access-token="+token
				+"&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount,crmCouponId,mallBlueBoxHeaderId"
				+"&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,"
				+ "wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus,basePaymentStatusKey"
				+"&omSaleOrderHeaderId="+odrId, 
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("--------resp", response);
						// Logs the request URL with the token masked.
						Log.i("---------respUrl", "https://rest.shop.example/v3/mall/view-om-sale-order.html?"
								+"access-token=***"
								+"&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount,crmCouponId,mallBlueBoxHeaderId"
								+"&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,"
								+ "wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus,basePaymentStatusKey&omSaleOrderHeaderId="
								+odrId);
						order = OrderJsonAnaly.analyOrderDetail(response);
						if(order==null){
							handler.obtainMessage(67).sendToTarget();
						}else{
							handler.obtainMessage(65).sendToTarget();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(68).sendToTarget();
					}
				});
		queue.add(request);
	}

	/**
	 * Adds one OrderGoodView per passed line item and adds price times quantity to total. Blue box
	 * orders show the passed totalPrice text instead of the sum.
	 */
	void showGoods(){
		for(int i=0;i<details.size();i++){
			OrderGoodView view = new OrderGoodView(context);
			OrderDetail detail=details.get(i);
			// With no cover no image request is made, so the row keeps its default image.
			Cover cover= detail.getProductSku().getProduct().getCover();
			if(cover!=null){
				String imgUrl = cover.getAbsoluteMediaUrl();
				imageLoader.displayImage(imgUrl,
						view.getOdrGoodImg(), options);
			}
			view.setName(detail.getProductSku().getProduct().getName());
			view.setColor(detail.getProductSku().getBaseColor());
			view.setSize(detail.getProductSku().getSize());
			double price = details.get(i).getPrice();
			int count = details.get(i).getQuantity();
			view.setPrice(price);
			view.setCount(count);
			odrDtlGoodsLayout.addView(view);
			total += (price*count);
		}
		if("bluebox".equals(from)){
			odrDtlSum.setText(totalPrice);
		}else{
			odrDtlSum.setText(getString(R.string.order_amount)+
					getString(R.string.rmb)+
					DataUtil.formatDouble(total));
		}
	}
	//退款的网络请求
	private void refundsNetWork(final OrderDetail detail){
		StringRequest request =new StringRequest(
				"https://rest.shop.example/v4/rma/create-rma-return-order.html?access-token="
				+token+"&omSaleOrderDetailId="
				+detail.getId(), 
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(BaseJsonAnaly.analyOK(response)){
							handler.obtainMessage(81).sendToTarget();
						}else{
							handler.obtainMessage(82).sendToTarget();
						}
					}
				},new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(68).sendToTarget();
					}
				});
		queue.add(request);
				
	}
	
	/**
	 * Loads the user's default shipping address, with district expanded, as the starting receiver
	 * for a new order.
	 */
	void getDefaultAdr(){
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v3/mall/view-wms-shipping-address-default.html"
				+"?access-token="+token
				+"&fields=id,address,shippingToName,shippingToPhone,isDefault"
				+"&expand=sysHatDistrict",
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						address=AddressJsonAnaly.analyAddress(response);
						if(address==null){
							handler.obtainMessage(3).sendToTarget();
						}else{
							handler.obtainMessage(1).sendToTarget();
						}
					}
				}, 
				new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(4).sendToTarget();
					}
				});
		queue.add(request);
	}
	
	/**
	 * Shows the chosen address and records its id. Outside blue box mode the payment button
	 * refuses to proceed until addressId is set.
	 */
	void updateAdr(){
		odrDtlReceiverInfo.setVisibility(View.VISIBLE);
		odrDtlSelectReceiver.setVisibility(View.GONE);
		odrDtlReceiverName.setText(address.getName());
		odrDtlReceiverMobile.setText(address.getMobile());
		odrDtlReceiverAdrCity.setText(address.getSysHatDistrict());
		odrDtlReceiverAdrDtl.setText(address.getAddress());
		addressId = address.getId();
	}
	
	/**
	 * Clears addressId, so a payment tap prompts for an address instead of creating the order.
	 */
	void noAdr(){
		odrDtlReceiverInfo.setVisibility(View.GONE);
		odrDtlSelectReceiver.setVisibility(View.VISIBLE);
		addressId = null;
	}
	
	/**
	 * Redraws the whole screen from order: number, amount, status colour, pay button, line items,
	 * receiver, payment channel and coupon.
	 */
	void setOrderInfo(){
		odrDtlOdrNo.setVisibility(View.VISIBLE);
		odrDtlOdrNo.setText(this.getResources().getString(R.string.order)+
				"："+order.getDocumentNum());
		odrDtlSum.setText(this.getResources().getString(R.string.order_amount)
				+this.getString(R.string.rmb)+order.getTotalAmount());
		
		odrStatus = order.getDisplayStatus();
		// Reads the payment object without a null check, so the order is expected to carry one.
		String basePaymentStatus = order.getOmSaleOrderPayment().getBasePaymentStatusKey();
		// An empty status and the literal text "null" both count as missing.
		if(TextUtils.isEmpty(odrStatus)||"null".equals(odrStatus)){
			odrDtlStatus.setVisibility(View.GONE);
		}else{
			odrDtlStatus.setVisibility(View.VISIBLE);
			odrDtlStatus.setText(odrStatus);
		}
		// Order linked to a blue box, meaning its header id is not empty, "0" or "null". A
		// payment-object status key of "10" shows the pay button and hides coupons; any other
		// value uses the shipped colour and hides the button.
		if(!TextUtils.isEmpty(order.getMallBlueBoxHeaderId())
				&&!"0".equals(order.getMallBlueBoxHeaderId())
				&&!"null".equals(order.getMallBlueBoxHeaderId())){
			if(order.getOmSaleOrderPayment().getBasePaymentStatusKey().equals("10")){
				odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.unpaid));
				odrDtlPayment.setVisibility(View.VISIBLE); 
				enableClick();
				odrDtlCouponLayout.setVisibility(View.GONE);
			}else{
				odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.to_be_shipped));
				odrDtlPayment.setVisibility(View.GONE); 
				disableClick();
			}
		}else{
			// Regular orders check the header-level status key instead; "10" enables paying.
			Log.i("--------statuskey", order.getBasePaymentStatusKey());
			if("10".equals(order.getBasePaymentStatusKey())){
				odrDtlPayment.setVisibility(View.VISIBLE); 
				enableClick();
			}else{
				odrDtlPayment.setVisibility(View.GONE); 
			}
			//控制背景色
			if(getResources().getString(R.string.unpaid).equals(odrStatus)){
				odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.unpaid));
			}else if(getResources().getString(R.string.to_be_shipped).equals(odrStatus)){
			}else if(getResources().getString(R.string.delivered).equals(odrStatus)
					&&basePaymentStatus.equals("20")){
				odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.delivered));
			}else{
				odrDtlStatusLayout.setBackgroundColor(getResources().getColor(R.color.cancelled));
			}
		}
		
		// Clears the old rows first, because this runs again after a refund or a payment and would
		// otherwise duplicate them.
		odrDtlGoodsLayout.removeAllViews();
		ArrayList<OrderDetail> details = order.getDetails();
		for(int i=0;i<details.size();i++){
			final OrderDetail  detail= details.get(i);
			OrderGoodView view = new OrderGoodView(context);
			view.setName(detail.getProductSku().getProduct().getName());
			view.setColor(detail.getProductSku().getBaseColor());
			view.setPrice(detail.getPrice());
			view.setCount(detail.getQuantity());
			// The status label, shipment button and return button are each hidden when their field
			// is empty or "null". Otherwise the server's text becomes the label.
			if (TextUtils.isEmpty(detail.getDisplayStatus()) || 
					"null".equals(details.get(i).getDisplayStatus())) {
				view.setStatus(null, false);
			}else {
				view.setStatus(detail.getDisplayStatus(), true);
			}
			if (TextUtils.isEmpty(detail.getShowShipmentButton()) || 
					"null".equals(detail.getShowShipmentButton())) {
				view.setTerms(false, null, null);
			}else {
				view.setTerms(true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the logistics page for this order line's id.
						showLogistics(detail.getId());
					}
				}, detail.getShowShipmentButton());
			}
			String canBeReturned = detail.getCanBeReturned(); 
			if (TextUtils.isEmpty(canBeReturned) || "null".equals(canBeReturned)) {
				view.setRefunds(false, null, null);
			}else {
				view.setRefunds(true, new OnClickListener() {
					@Override
					public void onClick(View v) {
						refundsNetWork(detail);
					}
				}, canBeReturned);
			}
			
			Cover cover = detail.getProductSku().getProduct().getCover();
			if(cover!=null){
				String imgUrl = cover.getAbsoluteMediaUrl();
				imageLoader.displayImage(imgUrl, view.getOdrGoodImg(), options);
			}
			odrDtlGoodsLayout.addView(view);
		}
		// The receiver is taken only from the first shipment header; the id stored here is sent by
		// a later updateOrd.
		ArrayList<WmsShipmentHeader> headers = order.getWmsShipmentHeaders();
		if(headers != null && headers.size() > 0){
			odrDtlSelectReceiver.setVisibility(View.GONE);
			WmsShippingAddress address = headers.get(0).getWmsShippingAddress();
			if(address!=null){
				odrDtlReceiverName.setText(headers.get(0).getWmsShippingAddress().getShippingToName());
				odrDtlReceiverMobile.setText(headers.get(0).getWmsShippingAddress().getShippingToPhone());
				odrDtlReceiverAdrCity.setText(headers.get(0).getWmsShippingAddress().getSysHatDistrict());
				odrDtlReceiverAdrDtl.setText(headers.get(0).getWmsShippingAddress().getAddress());
				addressId = headers.get(0).getWmsShippingAddress().getId();
			}
		}
		OmSaleOrderPayment payment = order.getOmSaleOrderPayment();
		// Only a channel equal to the localized WeChat string selects "10"; any other value, null
		// included, falls back to Alipay "20".
		if(getResources().getString(R.string.we_chat_pay).equals(payment.getOmSaleOrderPaymentChannel())){
			odrDtlWeChatPayImg.setVisibility(View.VISIBLE);
			odrDtlAliPayImg.setVisibility(View.GONE);
			payWay = "10";
		}else{
			odrDtlAliPayImg.setVisibility(View.VISIBLE);
			odrDtlWeChatPayImg.setVisibility(View.GONE);
			payWay = "20";
		}
		// A coupon id with no expanded coupon leaves the label hidden. Otherwise the amount is
		// shown and couponId is kept for a later updateOrd.
		if(!TextUtils.isEmpty(order.getCrmCouponId())){
			CrmCoupon coupon = order.getCrmCoupon();
			if(coupon==null){
				odrDtlCoupon.setVisibility(View.INVISIBLE);
			}else{
				odrDtlCoupon.setVisibility(View.VISIBLE);
				odrDtlCoupon.setText(getString(R.string.rmb)+
						DataUtil.formatDouble(coupon.getDiscount())+
						"元代金券");
				couponId = order.getCrmCouponId();
				Log.i("-------couponId", couponId);
			}
		}
	}
	
	/**
	 * View mode hides the arrows and the 24-hour cue because the address and coupon rows no longer
	 * lead to a choice screen.
	 */
	void hideMore(){
		//隐藏更多箭头和提示
		odrDtlReceiverMore.setVisibility(View.INVISIBLE);
		odrDtlCouponMore.setVisibility(View.INVISIBLE);
		odrDtlCueLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Used for unpaid orders in view mode, to bring back the pay button and the row listeners.
	 */
	void enableClick(){
		hideMore();
		//恢复支付按钮的点击事件
		odrDtlPayment.setVisibility(View.VISIBLE); 
		odrDtlPayment.setOnClickListener(this);
		setListener(true);
	}
	
	/**
	 * Hides the pay button; because setListener(false) detaches nothing, listeners wired earlier
	 * stay active.
	 */
	void disableClick(){
		hideMore();
		odrDtlPayment.setVisibility(View.GONE); 
		setListener(false);
	}
	
	/**
	 * The receiver ids open the address chooser, the pay-layout ids switch payWay, the coupon ids
	 * open the coupon list, and the payment id creates, updates or rejects depending on mode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			back();
			break;
		case R.id.odrDtlReceiverLayout:
		case R.id.odrDtlReceiverInfo:
		case R.id.odrDtlReceiverMore:
		case R.id.odrDtlReceiverName:
		case R.id.odrDtlReceiverMobile:
		case R.id.odrDtlReceiverAdrDtl:
		case R.id.odrDtlSelectReceiver:
			// The current addressId is passed so the chooser knows the present selection; its
			// result returns under CHECK_ADR.
			Bundle bundle = new Bundle();
			bundle.putString("addressId", addressId);
			startActivityForResult(new Intent(context, AddressChooseList.class)
				.putExtras(bundle),
				CHECK_ADR);
			overridePendingTransition(R.anim.slide_in_from_right_fast, 
					R.anim.slide_out_to_left_fast);
			break;
		case R.id.odrDtlAliPayLayout:
			odrDtlAliPayImg.setVisibility(View.VISIBLE);
			odrDtlWeChatPayImg.setVisibility(View.GONE);
			payWay = "20";
			break;
		case R.id.odrDtlWeChatPayLayout:
			odrDtlWeChatPayImg.setVisibility(View.VISIBLE);
			odrDtlAliPayImg.setVisibility(View.GONE);
			payWay = "10";
			break;
		case R.id.odrDtlCouponLayout:
		case R.id.odrDtlCoupon:
		case R.id.odrDtlCouponMore:
			startActivityForResult(new Intent(context, CouponAty.class), 
					USE_COUPON);
			overridePendingTransition(R.anim.slide_in_from_right_fast, 
					R.anim.slide_out_to_left_fast);
			break;
		case R.id.odrDtlPayment:
			// Blue box orders are created without checks. Other new orders need an address and a
			// channel. The first tap creates the order, and later taps update it, because odrId is
			// set once creation succeeds.
			if("create".equals(action)){
				if(!TextUtils.isEmpty(from)&&"bluebox".equals(from)){
					createOrder();
				}else{
					if(TextUtils.isEmpty(addressId)){
						ToastUtil.showShort(context, R.string.please_choose_the_receiving_address);
					}else{
						if(TextUtils.isEmpty(payWay)){
							ToastUtil.showShort(context, R.string.please_choose_the_payment_method);
						}else{
							if(TextUtils.isEmpty(odrId)){
								createOrder();
							}else{
								updateOrd();
							}
						}
					}
				}
			}else{
				// Blue box orders in view mode update directly; other orders also need an address
				// and an unpaid display status, and otherwise the tap does nothing.
				if(!TextUtils.isEmpty(order.getMallBlueBoxHeaderId())
						&&!"0".equals(order.getMallBlueBoxHeaderId())){
					updateOrd();
				}else{
					if(TextUtils.isEmpty(addressId)){
						ToastUtil.showShort(context, R.string.please_choose_the_receiving_address);
					}else{
						if (getResources().getString(R.string.unpaid).equals(odrStatus)) {
							updateOrd();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only RESULT_OK results are handled; cancelled screens leave the current state unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			if(requestCode==CHECK_ADR){
				if(data!=null){
					// Assumes the returned intent carries extras whenever it is non-null.
					address = (Address) data.getExtras().getSerializable("address");
					if(address!=null){
						updateAdr();
					}
				}
			}else if(requestCode==USE_COUPON){
				if(data!=null){
					odrDtlCoupon.setVisibility(View.VISIBLE);
					// An empty returned id keeps the earlier couponId, while the discount text is
					// always replaced.
					if(!TextUtils.isEmpty(data.getStringExtra("couponId"))){
						couponId = data.getStringExtra("couponId");
					}
					discount = data.getStringExtra("discount");
					odrDtlCoupon.setText(getString(R.string.rmb)+discount);
				}else{
					odrDtlCoupon.setVisibility(View.INVISIBLE);
				}
			}else if(requestCode==PAYOK){
				// Returning from the success screen redraws from the order fetched by
				// queryPayResult.
				setOrderInfo();
			}
		}
	}
	
	/**
	 * Posts the item JSON, address, channel and optional coupon to create the order. A non-empty
	 * order id in the reply posts 17, which goes on to payment; otherwise the server's failure
	 * reason is posted with 19, and a network error posts 20.
	 */
	void createOrder(){
		dialogUtil.showDialog(getString(R.string.ready_please_later));
		String orderDetail = orderDetail();
		if(orderDetail==null){
			handler.obtainMessage(19, getString(R.string.create_order_failure)).sendToTarget();
		}else{
			String url = "https://rest.shop.example/v3/mall/create-om-sale-order.html?"
					+"access-token="+token
					+"&wmsShippingAddressId="+addressId
					+"&omSaleOrderPaymentChannelKey="+payWay
					+"&omSaleOrderDetail="+orderDetail;
			if(!TextUtils.isEmpty(couponId)){
				url +="&crmCouponId="+couponId;
			}
			// For blue box orders the whole URL is rebuilt, so the address and coupon parameters
			// are dropped and the blue box id is added.
			if(!TextUtils.isEmpty(from)&&from.equals("bluebox")){
				url ="https://rest.shop.example/v3/mall/create-om-sale-order.html?"
						+"access-token="+token
						+"&omSaleOrderPaymentChannelKey="+payWay
						+"&omSaleOrderDetail="+orderDetail
						+"&mallBlueBoxHeaderId="+blueboxid;
			}
			// Logs the URL with the token masked.
			Log.i("----------Url", url.replace("access-token="+token, "access-token=***"));
			StringRequest request = new StringRequest(url, 
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							odrId=OrderJsonAnaly.analyOrderId(response);
							Log.i("----------craeteorder", response);
							if(!TextUtils.isEmpty(odrId)){
								handler.obtainMessage(17).sendToTarget();
							}else{
								String errMsg = OrderJsonAnaly.analyFailedReason(response);
								handler.obtainMessage(19, errMsg).sendToTarget();
							}
						}
					},new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							handler.obtainMessage(20).sendToTarget();
						}
					});
			queue.add(request);
		}
	}
	
	/**
	 * Same flow as createOrder but against the update endpoint for odrId. odrId is replaced only
	 * when the reply carries a non-empty id, and success also posts 17, so payment follows.
	 */
	void updateOrd(){
		dialogUtil.showDialog(getString(R.string.ready_please_later));
		String orderDetail = orderDetail();
		if(orderDetail==null){
			handler.obtainMessage(19, getString(R.string.create_order_failure)).sendToTarget();
		}else{
			String url = "https://rest.shop.example/v3/mall/update-om-sale-order.html?"
					+"access-token="+token
					+"&wmsShippingAddressId="+addressId
					+"&omSaleOrderPaymentChannelKey="+payWay
					+"&omSaleOrderDetail="+orderDetail
					+"&omSaleOrderHeaderId="+odrId;
			
			if(!TextUtils.isEmpty(couponId)){
				url += "&crmCouponId="+couponId;
			}
			Log.i("------cupUrl", url.replace("access-token="+token, "access-token=***"));
			StringRequest request = new StringRequest(url,
					new Listener<String>() {

						@Override
						public void onResponse(String response) {
							Log.i("-------------", response);
							String newodrId=OrderJsonAnaly.analyOrderId(response);
							if(!TextUtils.isEmpty(newodrId)){
								odrId = newodrId;
								handler.obtainMessage(17).sendToTarget();
							}else{
								String errMsg = OrderJsonAnaly.analyFailedReason(response);
								handler.obtainMessage(19, errMsg).sendToTarget();
							}
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							handler.obtainMessage(20).sendToTarget();
						}
					});
			queue.add(request);
		}
	}
	
	/**
	 * Serialises the lines as a JSON array of mallProductSkuId, quantity and price, for example
	 * [{"mallProductSkuId":7,"quantity":2,"price":39.5}]. The source is details in create mode and
	 * order.getDetails() otherwise. A JSONException returns null, which both callers turn into
	 * message 19.
	 */
	String orderDetail(){
		JSONArray array = new JSONArray();
		JSONObject obj;
		try {
			if("create".equals(action)){
				for(int i=0;i<details.size();i++){
					obj = new JSONObject();
					obj.put("mallProductSkuId", details.get(i).getProductSku().getId());
					obj.put("quantity", details.get(i).getQuantity());
					obj.put("price", details.get(i).getPrice());
					array.put(obj);
				}
			}else{
				ArrayList<OrderDetail> details = order.getDetails();
				for(int i=0;i<details.size();i++){
					obj = new JSONObject();
					obj.put("mallProductSkuId", details.get(i).getProductSku().getId());
					obj.put("quantity", details.get(i).getQuantity());
					obj.put("price", details.get(i).getPrice());
					array.put(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return array.toString();
	}
	
	/**
	 * Asks the server for payment parameters for odrId and reads them according to payWay at
	 * response time. Parameters found launch the chosen payment and post 129; missing parameters
	 * store the body and post 130; a network error posts 131.
	 */
	void payOrder(){
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v3/mall/pay-om-sale-order.html?"
				+"access-token="+token+"&omSaleOrderHeaderId="+odrId,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if("20".equals(payWay)){
							//支付宝支付
							String payInfo = OrderJsonAnaly.analyAliPayInfo(response);
							if(!TextUtils.isEmpty(payInfo)){
								aliPay(payInfo);
								handler.obtainMessage(129).sendToTarget();
							}else{
								createPayInfoError = response;
								handler.obtainMessage(130).sendToTarget();
							}
						}else{
							//微信支付
							WeChatPayInfo info = OrderJsonAnaly.analyWeChatPayInfo(response);
							if(info!=null){
								// The action is stored before launching WeChat Pay so that
								// onResume knows to check the result on return.
								spfUtil.setAction(getString(R.string.action_we_chat_pay));
								WeChatPay weChatPay = new WeChatPay(OrderDetailAty.this);
								weChatPay.pay(info);
								handler.obtainMessage(129).sendToTarget();
							}else{
								createPayInfoError = response;
								handler.obtainMessage(130).sendToTarget();
							}
						}
					}
				}, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(131).sendToTarget();
					}
				});
		queue.add(request);
	}
	
	//去支付，清除购物车中相应的数据
	void clearCart(){
		if(details==null||details.size()==0){
			return;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for(int i=0;i<details.size()-1;i++){
			buffer.append(details.get(i).getProductSku().getId()+",");
		}
		buffer.append(details.get(details.size()-1).getProductSku().getId());
		buffer.append("]");
		StringRequest request = new StringRequest(
				"https://rest.shop.example/v3/cart/delete-cart-batch.html?"
				+"access-token="+token+"&mallProductSkuIds="+buffer.toString(),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("---------clearcart", response);
					}
				}, 
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		queue.add(request);
	}
	
	/**
	 * Both the waiting and the success callbacks ask the server for the final state instead of
	 * trusting the client result; a failure only shows a toast.
	 */
	public void aliPay(String payInfo){
		AlipayUtil alipay = new AlipayUtil(this, payInfo);
		alipay.setPayListener(new AliPayListener() {
			
			@Override
			public void payWaiting() {
				queryPayResult();
			}
			
			@Override
			public void paySuccess() {
				queryPayResult();
			}
			
			@Override
			public void payFail() {
				ToastUtil.showShort(context, R.string.paw_failed);
			}
		});
		alipay.pay();
	}
	
	/**
	 * Calls the update endpoint with the same expanded fields as getOrderInfo and stores the
	 * parsed order. Success posts 145, which opens the success screen; a parse failure posts 146
	 * and a network error posts 147, both with one toast.
	 */
	void queryPayResult(){
		dialogUtil.showDialog(getString(R.string.confirmation_of_payment));
		StringRequest request =new StringRequest(
				"https://rest.shop.example/v3/mall/update-om-sale-order.html?"
				+"access-token="+token+"&omSaleOrderHeaderId="+odrId
				+"&fields=id,basePaymentStatusKey,documentNum,filingDate,totalAmount,crmCouponId,mallBlueBoxHeaderId"
				+"&expand=omSaleOrderHeaderStatus,basePaymentStatus,omSaleOrderDetail,"
				+ "wmsShipmentHeader,crmCoupon,omSaleOrderPayment,displayStatus,basePaymentStatusKey",
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						order = OrderJsonAnaly.analyOrderDetail(response);
						if(order!=null){
							handler.obtainMessage(145).sendToTarget();
						}else{
							handler.obtainMessage(146).sendToTarget();
						}
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(147).sendToTarget();
					}
				});
		queue.add(request);
	}
	
	/**
	 * Expects a JSON body with a "message" field; a body that fails to parse shows no toast and
	 * only prints the stack trace.
	 */
	void showPayInfoError(String msg){
			JSONObject object;
			try {
				object = new JSONObject(msg);
				ToastUtil.showShort(context, object.getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Shows a dialog with a WebView loading the shipment page for one order line id; tapping the
	 * image closes the dialog.
	 */
	void showLogistics(String id){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		View view = LayoutInflater.from(context).inflate(R.layout.orderdetail_dialogview, null);
		ImageView img = (ImageView) view.findViewById(R.id.odrDtlLogisticsImg);
		WebView web = (WebView) view.findViewById(R.id.odrDtlLogisticsWeb);
		String url = "https://prd.shop.example/embed/wms-shipment/view-by-om-sale-order-detail-id.html?id="+id;
		Log.i("---------logist", url);
		web.loadUrl(url);
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(view);
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.show();
	}
	
	/**
	 * back() sets the result and finishes before the default handling runs.
	 */
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

	/**
	 * Always reports RESULT_OK so the calling screen can refresh.
	 */
	void back() {
		this.setResult(RESULT_OK);
		overridePendingTransition(R.anim.slide_in_from_left_fast, 
				R.anim.slide_out_to_right_fast);
		finish();
	}

	/**
	 * Stopping the queue halts its dispatchers, so requests still waiting are not sent.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		queue.stop();
	}

	/**
	 * Created on the main thread, so network callbacks reach the views only through this handler.
	 * The loading dialog is dismissed for every message before that message's own step runs.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			switch (msg.what) {
			//默认地址获取成功
			case 1:
				updateAdr();
				dialogUtil.cancelDialog();
				break;
			//没有设置默认地址
			case 3:
				noAdr();
				dialogUtil.cancelDialog();
				break;
			case 4:
				dialogUtil.cancelDialog();
				ToastUtil.showNetError(context);
				break;
			//创建订单成功，可以继续支付
			case 17:
				//从购物车过来时清空购物车
				if(TextUtils.isEmpty(from)){
					clearCart();
					ShopCartShowUtil util=new ShopCartShowUtil(context);
					util.saveNumber(0);
					payOrder();
				}else{
					payOrder();
				}
				break;
			case 19:
				dialogUtil.cancelDialog();
				String errMsg = (String) msg.obj;
				ToastUtil.showShort(context, errMsg);
				break;
			case 20:
				dialogUtil.cancelDialog();
				ToastUtil.showNetError(context);
				break;
			case 65:
				setOrderInfo();
				dialogUtil.cancelDialog();
				break;
			case 67:
				dialogUtil.cancelDialog();
				ToastUtil.showShort(context, R.string.to_get_data_failure);
				break;
			case 68:
				dialogUtil.cancelDialog();
				ToastUtil.showNetError(context);
				break;
			//支付信息生成成功
			case 129:
				dialogUtil.cancelDialog();
				break;
			case 130:
				showPayInfoError(createPayInfoError);
				break;
			//支付错误
			case 131:
				ToastUtil.showShort(context, R.string.create_a_transaction_failure);
				dialogUtil.cancelDialog();
				break;
			// The success screen opens under PAYOK, so returning from it redraws the order.
			case 145:
				startActivityForResult(new  Intent(context,PaySuccessAty.class)
				.putExtra("payway", payWay),PAYOK);
				break;
			//查询支付结果失败
			case 146:
			case 147:
				dialogUtil.cancelDialog();
				ToastUtil.showShort(context, R.string.query_failed_to_pay_results);
				break;
				// Refund results; success also reloads the order so the line statuses update.
				case 81:
					ToastUtil.showShort(context, getString(R.string.refundssuccess));
					getOrderInfo();
					break;
				case 82:
					ToastUtil.showShort(context, getString(R.string.refundsfail));
					break;
				case 83:
					dialogUtil.cancelDialog();
					ToastUtil.showNetError(context);
					break;
			default:
				break;
			}
		};
	};
}
