/*
 * Shows one mall product's details, looked up by the productId extra, and handles the actions
 * offered from that screen. onCreate binds the views, sets the listeners and calls init, which
 * sends a Volley request; every network and background result is sent to the handler as a message
 * code, so UI updates run on the main thread. A parsed response is kept in bean; showDetail then
 * fills the pager, attributes, descriptions, tabs, channels, brand and stock state. Adding to the
 * cart, buying now, collecting and customer service first read a login token through getToken, and
 * go to LoginActivity for a result when it is empty. The unread-message badge and the cached
 * customer-service token are kept in the SharedPreferences file named by UNREADSHARE.
 */
package com.elnerel.bluebox.goodthings.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.adapter.FragmentPagerAdp;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean.MallProduct;
import com.elnerel.bluebox.common.bean.MallProductAttribute;
import com.elnerel.bluebox.common.bean.MallProductBrand;
import com.elnerel.bluebox.common.bean.MallProductDescribe;
import com.elnerel.bluebox.common.bean.MallProductSku;
import com.elnerel.bluebox.common.bean.MallProductTag;
import com.elnerel.bluebox.common.bean.ShareObj;
import com.elnerel.bluebox.common.listener.OnScrollChangeListener;
import com.elnerel.bluebox.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.bluebox.common.ui.TextFragment;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.FileUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.SDUtil;
import com.elnerel.bluebox.common.util.ShareUtil;
import com.elnerel.bluebox.common.util.SharedPreferencesUtil;
import com.elnerel.bluebox.common.util.StockUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.CustomGridView;
import com.elnerel.bluebox.common.view.CustomListView;
import com.elnerel.bluebox.common.view.CustomScrollView;
import com.elnerel.bluebox.common.view.KeyValueView;
import com.elnerel.bluebox.common.view.NewJoinShopCartView;
import com.elnerel.bluebox.common.view.ScaleImageView;
import com.elnerel.bluebox.common.view.ShareView;
import com.elnerel.bluebox.goodthings.adapter.GoodsDetailDescribeListAdp;
import com.elnerel.bluebox.goodthings.adapter.HRecylerViewAdapter;
import com.elnerel.bluebox.goodthings.adapter.ImageAdapter;
import com.elnerel.bluebox.goodthings.bean.GoodsDetail;
import com.elnerel.bluebox.goodthings.json.GoodsJsonAnaly;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.shopcart.ui.ShopCartAty;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.elnerel.bluebox.user.collect.json.CollectJsonAnaly;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.ui.OrderDetailAty;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetailAty extends FragmentActivity implements OnClickListener, OnScrollChangeListener {
	
	/**
	 * Customer-service entry; its child unReadMessageCount is the unread badge, which the handler
	 * shows and onRestart and startCustomerAty hide.
	 */
	private View customerView;
	private TextView unReadMessageCount;
	private Button paynowButton;
	private Button addtoshopcartButton;
	private ImageView suspentionShopCart;
	/**
	 * Shown by showDetail when the SKU stock count is zero.
	 */
	private ImageView noStockImage;
	/**
	 * Bottom-bar container; showDetail makes it clickable only when out of stock, so a tap on it
	 * shows the "no stock" toast set in setListener.
	 */
	private LinearLayout ispayoradd;
	Context context;
	/**
	 * Window width in pixels from AppUtil; it sizes the image pager, the dots, the text pager, the
	 * channel strip and the brand block.
	 */
	int screenWidth;
	/**
	 * Indicator dot size, one eighty-eighth of the width, e.g. 1080 / 88 = 12 px with integer
	 * division.
	 */
	int dotWidth;
	String productId;
	/**
	 * Parsed product detail, set in the Volley response listener and read by showDetail and later
	 * click handlers; it stays null until the first load succeeds.
	 */
	GoodsDetail bean;
	ArrayList<Cover> images;
	/**
	 * Colors and sizes are taken from bean in showDetail and read by initStatus and the cart
	 * popup.
	 */
	ArrayList<String> colors;
	ArrayList<String> sizes;
	/**
	 * Copied from bean each time the cart popup opens, and passed to it only when both are
	 * non-null.
	 */
	JSONObject skuMap ;
	JSONObject skuStock ;
	/**
	 * Created in init and stopped in onDestroy; all requests on this screen go through it.
	 */
	RequestQueue queue;
	DisplayImageOptions options;
	LinearLayout.LayoutParams channelParams;
	RelativeLayout.LayoutParams brandLayoutParams;
	MallProductBrand mallProductBrand;
	ArrayList<MallProductTag> channels;
	/**
	 * Whether the product is in the local collect table; setCollectRes draws the icon from it.
	 */
	boolean isCollected;
	MeiWUCollectDao dao;
	ShareObj shareObj;
	ShareView shareView;
	DialogUtil dialogUtil;
	UserInfoDao userInfoDao;
	UserInfo userInfo;
	/**
	 * Refreshed by getToken before each gated action; an empty value is treated as logged out.
	 */
	String token;
	/**
	 * Stores "counts" (badge text) and "tokentocustomer" (cached chat token).
	 */
	SharedPreferences sharedPreferences ; 
	/**
	 * Chat connection token, taken from the cache or the authorize response, and passed to
	 * RongIM.connect.
	 */
	private String TokentoCustomer;
	/**
	 * Prefix of the analytics event name; onCreate appends the product id to it.
	 */
	private static final String GA_TAG= "2131165494";
	private int screenHeight;
	View popView;
	/**
	 * Request codes for LoginActivity; onActivityResult handles JoinCart_LOGIN and SyaToCustomer,
	 * and Collect_LOGIN reaches its default branch.
	 */
	final int JoinCart_LOGIN = 1;
	final int Collect_LOGIN = 2;
	final int SyaToCustomer = 3;
	/**
	 * Name of the preferences file opened in onCreate.
	 */
	final String UNREADSHARE = "count";
	
	/** 图片分享 */
	String imgUrl;
	/**
	 * Set by createShareImg from the cover URL, and read by share to build the local image path.
	 */
	String picName;
	
	/**
	 * Origin tag from the extras; the brand click and the channel adapter use it.
	 */
	String from;
	ShopCartShowUtil shopCartShowUtil;
	
	SharedPreferencesUtil spfUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the layout is set when the extras are missing; no views are bound, no listeners are
		// set and no request is sent.
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_goods_detail);
		Bundle data = getIntent().getExtras();
		if (data != null) {
			productId = data.getString("productId");
			Log.i("-----------",productId);
			GAUtil.addToGA(this, GA_TAG + "_productId_" + productId);
			from = data.getString("from");
			
			// This must open before init, because showDetail and the handler read it.
			sharedPreferences = context.getSharedPreferences(UNREADSHARE,MODE_PRIVATE);
			
			// Order matters: views are bound before listeners are attached, and init's request
			// needs the dialog and the queue created there.
			findViews();
			setListener();
			init();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another screen hides the badge; a new count from the message listener
		// shows it again.
		unReadMessageCount.setVisibility(View.GONE);
	}
	
	/** 商品详情标题控件，由上至下依次添加。 */
	View goodDtlTitleBackLayout;
	CustomScrollView goodDtlScrollView;
	RelativeLayout goodDtlTitleLayout;
	ViewPager goodDtlViewPager;
	LinearLayout goodDtlDotLayout;// 图片指示器
	TextView goodDtlName;
	TextView goodDtlPrice;
	TextView goodDtlShopCar;
	TextView goodDtlCollect;
	TextView goodDtlShare;

	/** 商品详情*/
	View goodDtlParamsLayout;
	View goodDtlFixedParamsLayout;
	LinearLayout goodDtlFixedParamsParent;// 固定属性信息父布局（无可选属性）
	View goodDtlUnsetParamsLayout;
	LinearLayout goodDtlUnsetParamsParent;// 变化属性信息父布局（有可选属性）
	View goodDtlDescribeLayout;
	CustomListView goodDtlDescribeParent;

	View goodDtlStatusLayout;
	LinearLayout goodDtlStatusParent;
	Button goodDtlStatusJoinShopCart;
	
	/**购买说明/购买流程/退货说明（ViewPager切换）*/
	TextView goodDtlPurchaseDesc;
	TextView goodDtlPurchaseProcess;
	TextView goodDtlReturnDesc;
	ViewPager goodDtlTextViewPager;
	
	/** 频道*/
	View goodDtlChannelLayout;
	RecyclerView goodDtlChannelList;
	
	/** 品牌*/
	View goodDtlBrandLayout;
	ImageView goodDtlBrandImg;
	TextView goodDtlBrandName;
	TextView goodDtlBrandDescribe;
	TextView goodDtlBrandMore;

	/**
	 * Looks up every view that the other methods use. The choose* fields are found inside popView,
	 * a separately inflated popupwindow_choose layout, not in the activity content.
	 */
	void findViews() {
		goodDtlTitleBackLayout = findViewById(R.id.goodDtlTitleBackLayout);
		goodDtlScrollView = (CustomScrollView) findViewById(R.id.goodDtlScrollView);
		goodDtlTitleLayout = (RelativeLayout) findViewById(R.id.goodDtlTitleLayout);
		goodDtlViewPager = (ViewPager) findViewById(R.id.goodDtlViewPager);
		goodDtlDotLayout = (LinearLayout) findViewById(R.id.goodDtlDotLayout);
		goodDtlName = (TextView) findViewById(R.id.goodDtlName);
		goodDtlPrice = (TextView) findViewById(R.id.goodDtlPrice);
		goodDtlShopCar = (TextView) findViewById(R.id.goodDtlShopCar);
		goodDtlCollect = (TextView) findViewById(R.id.goodDtlCollect);
		goodDtlShare = (TextView) findViewById(R.id.goodDtlShare);
		goodDtlParamsLayout = findViewById(R.id.goodDtlParamsLayout);
		goodDtlFixedParamsLayout =  findViewById(R.id.goodDtlFixedParamsLayout);
		goodDtlFixedParamsParent = (LinearLayout) findViewById(R.id.goodDtlFixedParamsParent);
		goodDtlUnsetParamsLayout = findViewById(R.id.goodDtlUnsetParamsLayout);
		goodDtlUnsetParamsParent = (LinearLayout) findViewById(R.id.goodDtlUnsetParamsParent);
		goodDtlDescribeLayout =  findViewById(R.id.goodDtlDescribeLayout);
		goodDtlDescribeParent = (CustomListView) findViewById(R.id.goodDtlDescribeParent);
		goodDtlStatusLayout = findViewById(R.id.goodDtlStatusLayout);
		goodDtlStatusParent = (LinearLayout) findViewById(R.id.goodDtlStatusParent);
		goodDtlStatusJoinShopCart = (Button) findViewById(R.id.goodDtlStatusJoinShopCart);
		goodDtlPurchaseDesc = (TextView) findViewById(R.id.goodDtlPurchaseDesc);
		goodDtlPurchaseProcess = (TextView) findViewById(R.id.goodDtlPurchaseProcess);
		goodDtlReturnDesc = (TextView) findViewById(R.id.goodDtlReturnDesc);
		goodDtlTextViewPager = (ViewPager) findViewById(R.id.goodDtlTextViewPager);
		goodDtlChannelLayout = findViewById(R.id.goodDtlChannelLayout);
		goodDtlChannelList = (RecyclerView) findViewById(R.id.goodDtlChannelList);
		goodDtlBrandLayout = findViewById(R.id.goodDtlBrandLayout);
		goodDtlBrandImg = (ImageView) findViewById(R.id.goodDtlBrandImg);
		goodDtlBrandName = (TextView) findViewById(R.id.goodDtlBrandName);
		goodDtlBrandDescribe = (TextView) findViewById(R.id.goodDtlBrandDescribe);
		goodDtlBrandMore = (TextView) findViewById(R.id.goodDtlBrandMore);
		
		popView = getLayoutInflater().inflate(R.layout.popupwindow_choose, null);
		chooseClose = (ImageView) popView.findViewById(R.id.chooseClose);
		chooseName = (TextView) popView.findViewById(R.id.chooseName);
		chooseColorTag = (TextView) popView.findViewById(R.id.chooseColorTag);
		chooseColorGrid = (CustomGridView) popView.findViewById(R.id.chooseColorGrid);
		chooseSizeTag = (TextView) popView.findViewById(R.id.chooseSizeTag);
		chooseSizeGrid = (CustomGridView) popView.findViewById(R.id.chooseSizeGrid);
		chooseBuyReduction = (TextView) popView.findViewById(R.id.chooseBuyReduction);
		chooseSumEdt = (EditText) popView.findViewById(R.id.chooseSumEdt);
		chooseBuyAdd = (TextView) popView.findViewById(R.id.chooseBuyAdd);
		chooseConfirm = (Button) popView.findViewById(R.id.chooseConfirm);
		customerView = findViewById(R.id.customer);
		unReadMessageCount = (TextView) customerView.findViewById(R.id.unReadMessageCount);
		addtoshopcartButton = (Button) findViewById(R.id.addtoshopcart_button);
		paynowButton = (Button) findViewById(R.id.paynow_button);
		noStockImage = (ImageView) findViewById(R.id.noStockImage);
		ispayoradd = (LinearLayout) findViewById(R.id.payoradd);
		suspentionShopCart = (ImageView) findViewById(R.id.suspentionShopCart);
	}

	void setListener() {
		// Nearly every click is sent to this activity's onClick switch; the image pager gets its
		// own page listener for the dots.
		goodDtlScrollView.setOnScrollChangeListener(this);
		goodDtlTitleBackLayout.setOnClickListener(this);
		goodDtlShopCar.setOnClickListener(this);
		goodDtlCollect.setOnClickListener(this);
		goodDtlShare.setOnClickListener(this);
		goodDtlStatusJoinShopCart.setOnClickListener(this);
		goodDtlPurchaseDesc.setOnClickListener(this);
		goodDtlPurchaseProcess.setOnClickListener(this);
		goodDtlReturnDesc.setOnClickListener(this);
		goodDtlViewPager.setOnPageChangeListener(imagePageChangeListener);
		addtoshopcartButton.setOnClickListener(this);
		paynowButton.setOnClickListener(this);
		customerView.setOnClickListener(this);
		// This listener only takes effect while the bar is clickable, which showDetail sets in the
		// out-of-stock branch.
		ispayoradd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ToastUtil.showShort(context, "没有库存");		
			}
		});
		suspentionShopCart.setOnClickListener(this);
		
	}

	void init() {
		// Screen sizes are read here, before getGoodDetail, because showDetail uses them to size
		// views once the response arrives.
		dao = new MeiWUCollectDao(context);
		screenWidth = AppUtil.getWindowWidth(context);
		screenHeight = AppUtil.getWindowHeight(context);
		dotWidth = screenWidth / 88;

		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		userInfoDao = new UserInfoDao(context);
		shopCartShowUtil = new ShopCartShowUtil(context); 
		
		// Shared by the description adapter, the channel adapter, the brand image and the
		// full-screen viewer. RGB_565 uses two bytes per pixel instead of four, and memory and
		// disk caching avoid reloading on scroll.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true).build();

		getGoodDetail();
	}
	
	void getToken(){
		// Reads the stored user each time, so a login completed in LoginActivity is picked up on
		// the next call.
		if(userInfoDao==null){
			userInfoDao = new UserInfoDao(context);
		}
		userInfoDao.open();
		userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();
		token = userInfo.getToken();
	}

	/**
	 * 获取商品详情
	 */
	void getGoodDetail() {
		// The loading dialog is dismissed at the top of handleMessage, whatever message arrives.
		dialogUtil.showDialog(getString(R.string.loading));
		String url = "https://rest.shop.example/v3/mall/view-mall-product.html?fields=id,name,brief,productId,salePrice&expand=cover,image,mallProductBrand,mallProductAttribute,mallProductDescribe,color,size,mallProductSkuMap,mallProductSkuStock,mallProductTag&mallProductId="+productId;
		StringRequest request = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				// A null parse result becomes message 67 (failed to load); a Volley error becomes
				// 68 (network error); success becomes 65, which calls showDetail.
				bean = GoodsJsonAnaly.analyGoodDetail(response);
				Log.i("gooddetails",response);
				if (bean != null) {
					handler.obtainMessage(65).sendToTarget();
				} else {
					handler.obtainMessage(67).sendToTarget();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();
			}
		});
		// A 10000 ms timeout with zero retries, so one slow request fails straight to message 68.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		queue.add(request);
	}
	
	/**
	 * 显示商品详情
	 */
	void showDetail() {
		// Runs from handler message 65 with bean non-null. Each section is built only when its
		// data is non-empty, and hidden otherwise.
		if(bean.getImages() != null && bean.getImages().size() > 0){
			images = bean.getImages();
			initViewPager();
		}
		goodDtlName.setText(TextUtils.isEmpty(bean.getName()) ? "" : bean.getName());
		goodDtlPrice.setText(getString(R.string.rmb) + DataUtil.formatDouble(bean.getSalePrice()));
		
		if(bean.getAttributes()!=null && bean.getAttributes().size()>0){
			goodDtlParamsLayout.setVisibility(View.VISIBLE);
			initAttributes(bean.getAttributes());
		}else{
			goodDtlParamsLayout.setVisibility(View.GONE);
		}
		
		// The selectable-attribute block is hidden unconditionally.
		goodDtlUnsetParamsLayout.setVisibility(View.GONE);
		
		if(bean.getDescribes()!=null && bean.getDescribes().size()>0){
			goodDtlDescribeLayout.setVisibility(View.VISIBLE);
			initDescribes(bean.getDescribes());
		}else{
			goodDtlDescribeLayout.setVisibility(View.GONE);
		}
		
		// These must be set before initStatus, which calls size() on both lists.
		colors = bean.getColors();
		sizes = bean.getSizes();
		initStatus();// 设置状态
		
		initTextViewPager();
		
		channels = bean.getProductTags();
		if(channels != null && channels.size()>0){
			goodDtlChannelLayout.setVisibility(View.VISIBLE);
			initChannel();
		}else{
			goodDtlChannelLayout.setVisibility(View.GONE);
		}
		
		mallProductBrand = bean.getBrand();
		if(mallProductBrand != null){
			goodDtlBrandLayout.setVisibility(View.VISIBLE);
			initBrand();
		}else{
			goodDtlBrandLayout.setVisibility(View.GONE);
		}
		
		// Restores the badge saved by handler message 273; an empty value or "0" leaves the badge
		// as the layout set it.
		String counts = sharedPreferences.getString("counts", "");
		if(!TextUtils.isEmpty(counts) && !counts.equals("0")){
			unReadMessageCount.setVisibility(View.VISIBLE);
			unReadMessageCount.setText(counts);
		}
		// StockUtil counts stock from the SKU stock JSON text. With stock above zero the cart
		// entries stay clickable. At zero the buy buttons are disabled and dimmed to 0.8 alpha,
		// and the bar itself becomes the clickable target that shows the toast.
		if (StockUtil.getStockCount(bean.getMallProductSkuStock().toString()) > 0) {
			noStockImage.setVisibility(View.GONE);
			ispayoradd.setClickable(false);
			goodDtlStatusJoinShopCart.setClickable(true);
			goodDtlShopCar.setClickable(true);

		} else {
			noStockImage.setVisibility(View.VISIBLE);

			addtoshopcartButton.setClickable(false);
			addtoshopcartButton.setAlpha(0.8f);
			paynowButton.setClickable(false);
			paynowButton.setAlpha(0.8f);
			ispayoradd.setClickable(true);
			goodDtlStatusJoinShopCart.setClickable(false);
			goodDtlShopCar.setClickable(false);
		}
	}
	
	/** 商品详情-初始化商品图片Pager */
	void initViewPager(){
		// Square pager, e.g. 1080 × 1080 px.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth, screenWidth);
		goodDtlViewPager.setLayoutParams(params);
		
		// Each dot has dotWidth / 2 margin on each side, so neighbours are one dot apart: at 12 px
		// dots, 6 + 6 = 12 px gap. The first dot starts green to match page 0.
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(dotWidth, dotWidth);
		dotParams.leftMargin = dotWidth / 2;
		dotParams.rightMargin = dotWidth / 2;
		// 初始化指示器
		for (int i = 0; i < images.size(); i++) {
			ImageView dot = new ImageView(context);
			dot.setLayoutParams(dotParams);
			if (i == 0) {
				dot.setImageResource(R.drawable.round_dot_green);
			} else {
				dot.setImageResource(R.drawable.round_dot_white);
			}
			goodDtlDotLayout.addView(dot);
		}
		ImageAdapter adp = new ImageAdapter(context, images);
		goodDtlViewPager.setAdapter(adp);
	}
	
	/** 选中页变化时更新图片指示器 */
	void setCurrentDot(int position) {
		// The loop gives one dot per image, so i % images.size() is i. Only the dot at position %
		// images.size() turns green; with 4 images and position 5 that is dot 1.
		for (int i = 0; i < goodDtlDotLayout.getChildCount(); i++) {
			View chview = goodDtlDotLayout.getChildAt(i%images.size());
			if (chview instanceof ImageView) {
				ImageView iv = (ImageView) chview;
				if (i == position % images.size()) {
					iv.setImageResource(R.drawable.round_dot_green);
				} else {
					iv.setImageResource(R.drawable.round_dot_white);
				}
			}
		}
	}
	
	/** 商品详情-初始化固定属性（无可选属性） */
	void initAttributes(ArrayList<MallProductAttribute> attributes){
		// Appends one key/value row per attribute without clearing the parent; it runs once per
		// successful load.
		KeyValueView view;
		for(int i=0; i<attributes.size(); i++){
			view = new KeyValueView(context);
			view.setKey(attributes.get(i).getName());
			view.setValue(attributes.get(i).getValue());
			goodDtlFixedParamsParent.addView(view);
		}
	}
	
	/** 商品详情-初始化实际描述（图片和文本） */
	void initDescribes(ArrayList<MallProductDescribe> describes){
		// Tapping a description image opens the full-screen viewer at that image, through
		// showImage.
		GoodsDetailDescribeListAdp describeListAdp = new GoodsDetailDescribeListAdp(context, describes, screenWidth, options, new GoodsDetailDescribeListAdp.DescribeInterFace() {
			
			@Override
			public void describeCallBack(MallProductDescribe describe) {
				showImage(describe);
			}
		});
		goodDtlDescribeParent.setAdapter(describeListAdp);
	}
	
	/** 商品详情-添加属性 */
	void initStatus(){
		// The size row is added before the color row; a row is added only when its list is
		// non-empty.
		KeyValueView view;
		if(sizes.size()>0){
			view = buildStatusView(sizes, getString(R.string.optional_size));
			goodDtlStatusParent.addView(view);
		}
		if(colors.size()>0){
			view = buildStatusView(colors, getString(R.string.optional_color));
			goodDtlStatusParent.addView(view);
		}
	}
	
	/**
	 * Joins values with " | " and cuts at the last '|'. For ["S","M"], "S | M | " is cut at index
	 * 6, giving "S | M " with a trailing space. Callers pass only non-empty lists, since an empty
	 * list gives lastIndexOf -1 and substring throws.
	 */
	KeyValueView buildStatusView(ArrayList<String> data, String key){
		KeyValueView view = new KeyValueView(context);
		view.setKey(key);
		StringBuilder sb = new StringBuilder();
		for (String attr : data) {
			sb.append(attr).append(" | ");
		}
		view.setValue(sb.substring(0, sb.lastIndexOf("|")));
		return view;
	}
	
	/** 商品详情-初始化Pager（购买说明/购买流程/退货说明）
	 * 另，状态栏点该分类，对应的Pager显示。
	 */
	void initTextViewPager(){
		// Narrow screens get a taller pager relative to width: 720 px falls in 700–799 and gets
		// 720 * 2 / 3 = 480 px; 1080 px gets 540 px.
		LinearLayout.LayoutParams params;
		if (screenWidth < 480) {
			params = new LinearLayout.LayoutParams(screenWidth, screenWidth * 2);
		} else if (480 <= screenWidth && screenWidth < 600) {
			params = new LinearLayout.LayoutParams(screenWidth, screenWidth * 3 / 2);
		} else if (600 <= screenWidth && screenWidth < 700) {
			params = new LinearLayout.LayoutParams(screenWidth, screenWidth * 3 / 4);
		} else if (700 <= screenWidth && screenWidth < 800) {
			params = new LinearLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
		} else {
			params = new LinearLayout.LayoutParams(screenWidth, screenWidth / 2);
		}
		goodDtlTextViewPager.setLayoutParams(params);
		goodDtlTextViewPager.setOnPageChangeListener(TextPageChangeListener);
		// Page order 0, 1, 2 must match the setCurrentItem indices in onClick and the cases in
		// TextPageChangeListener.
		ArrayList<Fragment> pagers = new ArrayList<Fragment>();
		pagers.add(TextFragment.newInstance(getString(R.string.purchase_description_text)));
		pagers.add(TextFragment.newInstance(getString(R.string.purchase_process_text)));
		pagers.add(TextFragment.newInstance(getString(R.string.return_description_text)));
		FragmentPagerAdp textPagerAdp = new FragmentPagerAdp(getSupportFragmentManager(), pagers);
		goodDtlTextViewPager.setAdapter(textPagerAdp);
	}
	
	/** 商品详情-初始化频道 */
	void initChannel(){
		// The strip is half the screen width tall, and the adapter gets the same value as its item
		// size, so the horizontal items come out square.
		channelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth/2);
		goodDtlChannelList.setLayoutParams(channelParams);
		
		HRecylerViewAdapter channelListAdp = new HRecylerViewAdapter(context, channels, screenWidth/2, options,from);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		goodDtlChannelList.setLayoutManager(manager);
		goodDtlChannelList.setAdapter(channelListAdp);
	}
	
	/** 品牌 */
	void initBrand(){
		// One params object, screenWidth by half of it, is given to both the image and its
		// container.
		brandLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth/2);
		goodDtlBrandImg.setLayoutParams(brandLayoutParams);
		goodDtlBrandLayout.setLayoutParams(brandLayoutParams);
		MallProductBrand mallProductBrand = bean.getBrand();
		Cover image = mallProductBrand.getImage();
		if(image != null){
			// Replaces one host fragment in the media URL with another before loading; with no
			// image, a green background is shown instead.
			ImageLoader.getInstance().displayImage(image.getAbsoluteMediaUrl().replace("image.dev.shop","image.prd.shop") ,
					goodDtlBrandImg, options);
		}else{
			goodDtlBrandImg.setBackgroundResource(R.color.light_green);
		}
		goodDtlBrandName.setText(TextUtils.isEmpty(mallProductBrand.getName()) ? "" :  mallProductBrand.getName());
		goodDtlBrandDescribe.setText(TextUtils.isEmpty(mallProductBrand.getDescribe()) ? "" : mallProductBrand.getDescribe());
	
		goodDtlBrandLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The brand filter is passed as a query fragment, e.g. id 7 gives
				// "&mallProductBrandId=7", together with showBrand = true.
				final String id = mallProductBrand.getId();
				final String searchTerms = "&mallProductBrandId="+id;
				
				Intent data = new Intent();
				data.putExtra("searchTerms", searchTerms);
				data.putExtra("showBrand", true);
				//判断从哪就直接到哪个界面
				if ("order".equals(from)|| "JinJiDtl".equals(from)|| "StoryDtl".equals(from)
						|| "usercollect".equals(from) || "shopCartList".equals(from) || "GoodThings".equals(from)||"goodsList".equals(from) ) {
					// For these origins a new list screen is opened; from any other origin the
					// filter is returned as this activity's result, and the caller shows the list.
					data.setClass(context, GoodsListAty.class);
					startActivity(data);// 跳转到商品列表显示
					overridePendingTransition(R.anim.slide_in_from_right_fast,
							R.anim.slide_out_to_left_fast);
				} else {
					backWithData(data);// 携带数据回退到商品列表（带着原先数据过来）
				}
				
			}
		});
	}
	
	/**
	 * 滚动监听
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Height is zero until the title has been laid out.
		float titleHeight = goodDtlTitleLayout.getHeight();
		if (t > titleHeight) {
			goodDtlTitleLayout.setBackgroundColor(getResources().getColor(R.color.semi_transparent));
		} else {
			// Below the title height the bar fades in with scroll: title 150 px and t = 75 give
			// alpha 0.5; past it, a semi-transparent background color is set.
			float scale = t / titleHeight;
			goodDtlTitleLayout.setAlpha(scale);
		}
	}

	/**
	 * Single click dispatcher for the views registered in setListener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer:
			getTokentoCustomer();
			break;
		case R.id.goodDtlTitleBackLayout:
			backNothing();
			break;
		case R.id.addtoshopcart_button:
		case R.id.goodDtlShopCar:
		case R.id.goodDtlStatusJoinShopCart:
			// The mode is stored in a field before a possible login round trip, so
			// onActivityResult reopens the popup as add-to-cart or buy-now.
			payOrAddShopcart = false;
			getToken();
			if(TextUtils.isEmpty(token)){
				startActivityForResult(new Intent(context, LoginActivity.class), JoinCart_LOGIN);
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			}else{
				showJoinInShopCartWindow(payOrAddShopcart);
			}
			break;
		case R.id.paynow_button:
			payOrAddShopcart = true;
			getToken();
			if(TextUtils.isEmpty(token)){
				startActivityForResult(new Intent(context, LoginActivity.class), JoinCart_LOGIN);
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			}else{
				showJoinInShopCartWindow(payOrAddShopcart);
			}
			break;
		case R.id.suspentionShopCart:
			startActivity(new Intent(context, ShopCartAty.class).putExtra("from", "detail"));
			break;
		case R.id.goodDtlPurchaseDesc:
			goodDtlTextViewPager.setCurrentItem(0);
			break;
		case R.id.goodDtlPurchaseProcess:
			goodDtlTextViewPager.setCurrentItem(1);
			break;
		case R.id.goodDtlReturnDesc:
			goodDtlTextViewPager.setCurrentItem(2);
			break;
		case R.id.goodDtlCollect:
			getToken();
			if(TextUtils.isEmpty(token)){
				startActivityForResult(new Intent(context, LoginActivity.class), Collect_LOGIN);
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			}else{
				// The local collect table, not isCollected, decides whether the collect or the
				// uncollect request is sent.
				dao.open();
				if (dao.query(productId)) {
					unCollect();
				} else {
					collect();
				}
			}
			break;
		case R.id.goodDtlShare:
			// Sharing runs through createShareImg, which downloads the cover first when there is
			// one.
			createShareImg();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Built on the main thread without a looper argument, so messages from Volley listeners, the
	 * download thread and the IM listener are all handled on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				showDetail();
				dao.open();
				// After the UI is built, the icon state is read from the local table rather than
				// the server.
				isCollected = dao.query(productId);
				dao.close();
				Log.i("---gd iscoll", "" + isCollected);
				setCollectRes();
				break;
			case 67:
				ToastUtil.showShort(context, R.string.failed_to_load);
				break;
			case 68:
				ToastUtil.showNetError(context);
				break;
			case 257:
				share(true);
				break;
			case 258:
				share(false);
				break;
			case 81:
				ToastUtil.showShort(context, R.string.has_joined_the_shopping_cart);
				// The stored cart count goes up by one per successful add, whatever quantity was
				// chosen.
				int number = shopCartShowUtil.getNumber();
				shopCartShowUtil.saveNumber(++ number);
				break;
			case 82:
				ToastUtil.showShort(context, R.string.failed_to_join_in_shop_cart);
				break;
			case 83:
				ToastUtil.showNetError(context);
				break;
			case 273:
				// The count from arg1 is shown and also saved as text under "counts", so
				// showDetail can restore it on the next open.
				int unReadCount = msg.arg1;
				SharedPreferences.Editor editor = sharedPreferences.edit();
				unReadMessageCount.setVisibility(View.VISIBLE);
				unReadMessageCount.setText(""+unReadCount);
				editor.putString("counts", ""+unReadCount);
				editor.commit();
				break;
				
			}
		};
	};
	
	ViewPager.OnPageChangeListener imagePageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			// Keeps the indicator dots in step with the swiped image.
			setCurrentDot(position);
		}
	};
	
	ViewPager.OnPageChangeListener TextPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			// Highlights the tab label that matches the page shown, whether it was swiped or
			// selected by tapping a label.
			switch (position) {
			case 0:
				setTextViewRes(goodDtlPurchaseDesc, goodDtlPurchaseProcess, goodDtlReturnDesc);
				break;
			case 1:
				setTextViewRes(goodDtlPurchaseProcess, goodDtlPurchaseDesc, goodDtlReturnDesc);
				break;
			case 2:
				setTextViewRes(goodDtlReturnDesc, goodDtlPurchaseDesc, goodDtlPurchaseProcess);			
				break;
			}
		}
	};
	
	/**
	 * The first argument gets the highlight color; the other two are reset to the normal text
	 * color.
	 */
	void setTextViewRes(TextView one, TextView two, TextView three){
		one.setTextColor(getResources().getColor(R.color.light_green));
		two.setTextColor(getResources().getColor(R.color.black_text));
		three.setTextColor(getResources().getColor(R.color.black_text));
	}
	
	
	
	
	/**
	 * 客服
	 * 通过判断sharpreferences是否有值。
	 * 有用有值启动继续用，可以节约svr开资源
	 * 没有就重新从服务器获取
	 */
	void getTokentoCustomer() {
		// "new" is the sentinel for no cached chat token. With a cached token the chat opens
		// without the login check; otherwise a login is needed, then the authorize request.
		getToken();
		String customerToken = sharedPreferences.getString("tokentocustomer", "new");
		if(!"new".equals(customerToken)){
			TokentoCustomer = customerToken;
			startCustomerAty();
		}else{
			if(TextUtils.isEmpty(token)){
				startActivityForResult(new Intent(context, LoginActivity.class), SyaToCustomer);
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			}else{
				String url = "https://rest.shop.example/v3/profile/authorize-messenger.html?access-token=" + token;
				StringRequest s_request = new StringRequest(url,new Listener<String>() {
	
						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response);
								// The "data" field is trimmed and cached; startCustomerAty runs
								// after the try, whether or not parsing succeeded.
								TokentoCustomer = json.getString("data").trim();
								/** Save the TokentoCustomer to sharePref */
								sharedPreferences.edit().putString("tokentocustomer", TokentoCustomer).commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startCustomerAty();
						}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));
					}
				});
				queue.add(s_request);
			}
		}
	}

	//start the Customer aty with tokentocustomer
	void startCustomerAty() {
		
		// Registers the unread listener and the user-info provider, connects with the chat token,
		// clears the badge and its stored count, then opens the public-service conversation.
		RongIM.setOnReceiveMessageListener(new UnreadMessageListener());

		//UserInfoProvider>>>Provide the Information of the User
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			io.rong.imlib.model.UserInfo userinfo = null;
			@Override
			public io.rong.imlib.model.UserInfo getUserInfo(String userId) {
				// The local user's id maps to their name and avatar from the stored profile; every
				// other id maps to a customer-service entry with the localized label and no
				// avatar.
				for (int i = 0; i < 2; i++) {
					if (userId.equals(userInfo.getId())) {
						userinfo = new io.rong.imlib.model.UserInfo(
								userInfo.getId(), userInfo.getName(),
								Uri.parse(userInfo.getAvatar_url()));
					} else {
						userinfo = new io.rong.imlib.model.UserInfo(
								"YOUR_CUSTOMER_SERVICE_ID", getResources()
										.getString(R.string.customer), null);
					}
				}
				return userinfo;
			}
		}, true);
		RongIM.connect(TokentoCustomer, new RongIMClient.ConnectCallback() {
			
			//Got the token but connected Failed
			@Override
			public void onTokenIncorrect() {
				Log.i("----------", "TokenIncorrect");
				//If token is incorrect please get the TokentoCustomer again
				sharedPreferences.edit().putString("tokentocustomer", "new").commit();
				// The cache is reset to "new" first, so this call fetches a fresh token instead of
				// reusing the rejected one.
				getTokentoCustomer();
			}
			
			//Connect Success
			// @param userId 当前 token 对应的用户 id
			@Override
			public void onSuccess(String userId) {
			}
			
			//Connect Failed
			// @param errorCode 错误码
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.i("------errorCode",errorCode+"----");
				ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));
			}
		});
		unReadMessageCount.setVisibility(View.GONE);
		// Clearing the stored count keeps showDetail from restoring the badge after the user has
		// opened the chat.
		sharedPreferences.edit().putString("counts", "").commit();
		RongIM.getInstance().startConversation(
				context,
				Conversation.ConversationType.APP_PUBLIC_SERVICE,
				"YOUR_CUSTOMER_SERVICE_ID", "客服");
		overridePendingTransition(R.anim.slide_in_from_bottom, 0);
	}

	// Monitor the incoming msg to press down the counts of the MSG
	private class UnreadMessageListener implements RongIMClient.OnReceiveMessageListener {
		/**
		 * Called by the IM library for each incoming message. It reads the total unread count and
		 * posts it as message 273 only when positive. The UI is not touched here, since updates go
		 * through the handler.
		 */
		public boolean onReceived(io.rong.imlib.model.Message message, int left){
			int UnReadMessageCount = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
	        if(UnReadMessageCount > 0){
	        	Message msg = Message.obtain();
	        	msg.what = 273;
	        	msg.arg1 = UnReadMessageCount;
	        	handler.sendMessage(msg);
	        }
			return false;
		}
	}
	
	/**
	 * Only a successful login continues the interrupted action, after the token is read again; a
	 * cancelled login does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			getToken();
			switch (requestCode) {
			case JoinCart_LOGIN:
				if(!TextUtils.isEmpty(token)){
					showJoinInShopCartWindow(payOrAddShopcart);
				}
				break;
			case SyaToCustomer:
				if(!TextUtils.isEmpty(token)){
					getTokentoCustomer();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 直接添加单款商品到购物车
	 * @param skuId
	 * @param number
	 */
	void addToShopcart(String skuId, int number){
		// Token, SKU id and quantity go as query parameters; a parsed success is message 81, a
		// rejected response 82 and a network error 83.
		String url = "https://rest.shop.example/v3/cart/set-cart.html?"
						+ "mallProductSkuId=" + skuId
						+ "&quantity=" + number
						+ "&access-token=" + token;
		StringRequest request = new StringRequest(url, new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if(GoodsJsonAnaly.analyOK(response)){
					Log.i("-----joinshopcart", response);
					handler.obtainMessage(81).sendToTarget();
				}else{
					handler.obtainMessage(82).sendToTarget();
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(83).sendToTarget();
			}
		});
		queue.add(request);
	}

	
	/** true 立即购买，false 加入购物车 */
	private boolean payOrAddShopcart;
	/**
	 * Opens the cart popup with quantity 1 and the first color and size preselected, or "" when a
	 * list is empty. The SKU map and stock let the popup work out the chosen SKU id and available
	 * stock. Any exception while building it, such as bean still being null before the detail
	 * loads, ends in the load-failure toast.
	 */
	void showJoinInShopCartWindow(final boolean payOrAddToShopcart){
		try {
			OrderDetail detail = new OrderDetail();
			detail.setQuantity(1);
			String name = bean.getName();
			double price = bean.getSalePrice();
			MallProduct product = new MallProduct();
			product.setName(name);
			product.setCover(bean.getCover());
			
			MallProductSku sku = new MallProductSku();
			if(colors.size() > 0){
				String color = colors.get(0);
				sku.setBaseColor(color);
			}else{
				sku.setBaseColor("");
			}
			if(sizes.size() > 0){
				String size = sizes.get(0);
				sku.setSize(size);
			}else{
				sku.setSize("");
			}
			sku.setProduct(product);
			detail.setProductSku(sku);
			detail.setPrice(price);
			
			NewJoinShopCartView joinCartWindow = new NewJoinShopCartView(context);
			if(payOrAddToShopcart){
				joinCartWindow.changeWindowConfirmText(true);
			}else{
				joinCartWindow.changeWindowConfirmText(false);
			}
			joinCartWindow.setOrderDetail(detail);
			skuMap = bean.getMallProductSkuMap();
			skuStock = bean.getMallProductSkuStock();
			if(skuMap != null && skuStock != null){
				joinCartWindow.setSkuInfo(skuMap, skuStock);
			}
			// The selectable lists go to the popup only when both sizes and colors exist.
			if(sizes.size() > 0 && colors.size() > 0){
				joinCartWindow.setDynamicData(sizes, colors);
			}
			joinCartWindow.showAtLocation(findViewById(R.id.test));
			
			joinCartWindow.setJoinCallBackListener(new NewJoinShopCartView.JoinCallBackListener() {
				
				@Override
				public void joinInfo(OrderDetail orderDetail) {
					String skuId = orderDetail.getProductSku().getId();
					int number = orderDetail.getQuantity();

					// The callback needs a SKU id and a positive quantity: add-to-cart mode sends
					// the cart request, and buy-now mode opens the order screen in "create" mode
					// with this single line item.
					if(skuId != null && number > 0 && payOrAddToShopcart == false){
						addToShopcart(skuId, number);
					}else if(skuId != null && number > 0 && payOrAddToShopcart == true){
						Intent intent = new Intent(GoodsDetailAty.this,OrderDetailAty.class);
						ArrayList<OrderDetail> detaill = new ArrayList<>();
						detaill.add(orderDetail);
						intent.putExtra("action", "create");
						intent.putParcelableArrayListExtra("details", detaill);
						intent.putExtra("from", "goodsdetail");
						startActivity(intent);
					}else {
						ToastUtil.showShort(context, R.string.goods_info_is_not_complete_can_not_join_the_shopping_cart);
					}

				}
			});
		}catch (Exception e) {
			ToastUtil.showShort(context, "数据加载失败请检查网络稍后重试。");
		}
	}

	/**
	 * 收藏商品
	 */
	void collect(){
		// On a parsed success the id is saved to the local table and the icon switches to
		// collected. On failure the server's reason is toasted; a network error toasts the Volley
		// message.
		String url = "https://rest.shop.example/v3/profile/crm-user-like-mall-product.html?"
				+ "access-token=" + token + "&mallProductId=" + productId;
		StringRequest request = new StringRequest(url, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				if(GoodsJsonAnaly.analyOK(response)){
					CollectJsonAnaly.analyCollectList(response);
					dao.open();
					dao.save(productId);
					dao.close();
					isCollected = true;
					setCollectRes();
					ToastUtil.showShort(context, getString(R.string.collect_success));
				}else{
					ToastUtil.showShort(context, GoodsJsonAnaly.analyFailedReason(response));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showShort(context, error.getMessage());
			}
		});
		queue.add(request);
	}
	
	/**
	 * The reverse of collect: on success the icon is reset and the id is removed from the local
	 * table.
	 */
	void unCollect(){
		String url = "https://rest.shop.example/v3/profile/crm-user-unlike-mall-product.html?"
					+ "access-token=" + token + "&mallProductId=" + productId;
		StringRequest request = new StringRequest(url, new Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				if(GoodsJsonAnaly.analyOK(response)){
					isCollected =false;
					setCollectRes();
					ToastUtil.showShort(context, getString(R.string.collect_canceled));
					dao.open();
					dao.delete(productId);
					dao.close();
				}else{
					ToastUtil.showShort(context, GoodsJsonAnaly.analyFailedReason(response));
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showShort(context, error.getMessage());
			}
		});
		queue.add(request);
	}
	
	/** 加入购物车-选择商品属性 */
	ImageView chooseClose;
	/**
	 * Bound from popView in findViews.
	 */
	TextView chooseName;
	TextView chooseColorTag;
	CustomGridView chooseColorGrid;
	TextView chooseSizeTag;
	CustomGridView chooseSizeGrid;
	TextView chooseBuyReduction;
	EditText chooseSumEdt;
	TextView chooseBuyAdd;
	Button chooseConfirm;
	
	/**
	 * Uses the theme-aware getDrawable on API 21 and later. Bounds are set explicitly because
	 * setCompoundDrawables draws with the bounds it is given; the icon goes above the label.
	 */
	@SuppressWarnings("deprecation")
	void setCollectRes() {
		Drawable drawablelove; 
		Drawable drawablecollect;
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			drawablelove = this.getResources().getDrawable(R.mipmap.collected); 
			drawablecollect = this.getResources().getDrawable(R.mipmap.collect);
		}else{
			drawablelove = this.getResources().getDrawable(R.mipmap.collected,null); 
			drawablecollect = this.getResources().getDrawable(R.mipmap.collect,null);
		}
		if(drawablelove != null)
			drawablelove.setBounds(0, 0, drawablelove.getMinimumWidth(), drawablelove.getMinimumHeight()); 
		if(drawablecollect != null)
			drawablecollect.setBounds(0, 0, drawablecollect.getMinimumWidth(), drawablecollect.getMinimumHeight());
		if (isCollected) {
			goodDtlCollect.setCompoundDrawables(null, drawablelove, null, null);
		} else {
			goodDtlCollect.setCompoundDrawables(null, drawablecollect, null, null);
		}
	}
	
	/**
	 * The loading dialog is shown here and closed by the handler on message 257 or 258, or
	 * directly when there is no cover.
	 */
	public void createShareImg(){
		dialogUtil.showDialog(getString(R.string.loading));
		Cover cover = bean.getCover();
		if(cover != null){
			imgUrl = cover.getAbsoluteMediaUrl();
		}else{
			imgUrl = "";
		}
		if(!TextUtils.isEmpty(imgUrl)){
			// Keeps the leading slash, e.g. ".../a/b.jpg" gives "/b.jpg", so share can append it
			// straight to the share directory path.
			picName = imgUrl.substring(imgUrl.lastIndexOf("/"), imgUrl.length());
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Runs off the main thread; the outcome goes back through the handler, which
					// calls share with or without the image.
					boolean isOk = FileUtil.downloadShareImage(imgUrl, picName);
					if(isOk){
						handler.obtainMessage(257).sendToTarget();
					}else{
						handler.obtainMessage(258).sendToTarget();
					}
					
				}
			}).start();
		}else{
			dialogUtil.cancelDialog();
			share(false);
		}
	}
	
	void share(boolean ishave){
		shareObj = new ShareObj();
		shareObj.setTitle(bean.getName());
		shareObj.setDescribe(bean.getBrief());
		// The local file path is set only when the download succeeded; otherwise the share has no
		// picture.
		shareObj.setPicPath(ishave ? SDUtil.getShareDirPath() + picName : null);
		shareObj.setUrl("http://prd.storefront.example/embed/mall-product/view.html?id=" + productId);
		shareView = ShareUtil.show(this, shareObj, findViewById(R.id.test));
	}
	
	/**
	 * The superclass finishes the activity; backNothing adds the reverse slide animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backNothing();
	}
	
	/**
	 * 直接回退
	 */
	void backNothing() {
		// No result is set, so the caller receives RESULT_CANCELED.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}
	
	/**
	 * 携带数据回退
	 * 数据包含Extra：searchTerms
	 */
	void backWithData(Intent data) {
		// RESULT_OK with the brand filter extras lets the calling list screen reload with that
		// brand.
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the dispatcher threads of the queue created in init.
		super.onDestroy();
		queue.stop();
	}
	

	
	/**
	 * 查看图片
	 * @param o - Cover/MallProductDescribe
	 */
	public void showImage(Object o) {
		// Full-screen image viewer as a popup. Its height adds the navigation-bar dimen when the
		// system config reports the bar shown: with a 126 px bar, screenHeight + 126.
		final View viewImg = LayoutInflater.from(context).inflate(R.layout.goodsdetail_descriptionimage, null);
		int navigationBarHeight = 0;
		boolean isvisible = false;
		int rid = getResources().getIdentifier("config_showNavigationBar", 
				"bool", "android");
		if (rid > 0) {
		    isvisible = getResources().getBoolean(rid);
		}
		if (isvisible) {
		    int resourceId = getResources().getIdentifier("navigation_bar_height",
		            "dimen", "android");
		    if (resourceId > 0) {
		        navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
		    }
		} 
		// The inflated layout's root is cast to ViewPager below, so it must be one.
		final PopupWindow popupWindow = new PopupWindow(viewImg, screenWidth, screenHeight + navigationBarHeight);
		ScaleImageView[] views;
		int current = 0;
		//初始时展示的界面
		if(o instanceof MallProductDescribe){
			MallProductDescribe describe = (MallProductDescribe)o;
			//所有的描述信息
			ArrayList<MallProductDescribe> describes = bean.getDescribes();
			// Only descriptions with a cover and a type key other than "10" become pages. The
			// start page is the one whose cover URL equals the tapped description's cover URL, and
			// it stays 0 if none matches.
			ArrayList<MallProductDescribe> list = new ArrayList<>();
			for (int i = 0; i < describes.size(); i++) {
				//取出类型不为10且有封面的描述
				if(!(describes.get(i).getMallProductDescribeTypeKey().equals("10")) && 
						describes.get(i).getCover()!=null){
					list.add(describes.get(i));
				}
			}
			views = new ScaleImageView[list.size()];
			for (int i = 0; i < list.size(); i++) {
				ScaleImageView sview = new ScaleImageView(context);
				sview.setCallBack(new MClickCallBack() {
					@Override
					public void click() {
						popupWindow.dismiss();
					}
				});
				ImageLoader.getInstance().displayImage(list.get(i).getCover().getAbsoluteMediaUrl().replace("image.dev.shop","image.prd.shop"), sview, options);
				views[i] = sview;
				// A match on URL, not on object identity, picks the start page.
				if(describe.getCover().getAbsoluteMediaUrl().equals(list.get(i).getCover().getAbsoluteMediaUrl()))
					current = i;
			}
		}else{
			// Any argument that is not a MallProductDescribe is cast to Cover and paged through
			// the product images.
			Cover cover = (Cover)o;
			ArrayList<Cover> imagess = bean.getImages();
			views = new ScaleImageView[imagess.size()];
			for (int i = 0; i < imagess.size(); i++) {
				ScaleImageView sview = new ScaleImageView(context);
				sview.setCallBack(new MClickCallBack() {
					@Override
					public void click() {
						popupWindow.dismiss();
					}
				});
				ImageLoader.getInstance().displayImage(imagess.get(i).getAbsoluteMediaUrl().replace("image.dev.shop","image.prd.shop"), sview, options);
				views[i] = sview;
				if(cover.getAbsoluteMediaUrl().equals(imagess.get(i).getAbsoluteMediaUrl()))
						current =i;
			}
		}
		// Copied into a local for the anonymous adapter; the pages are prebuilt, so
		// instantiateItem and destroyItem only attach and detach them.
		ScaleImageView[] finalViews = views;
		final ViewPager pager = (ViewPager)viewImg;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return finalViews.length;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(finalViews[position]);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(finalViews[position]);
				return finalViews[position];
			}
		});
		pager.setCurrentItem(current);
		// With clipping off the window may extend past the screen edges; it is focusable, so it
		// takes key input, and a tap on an image dismisses it through MClickCallBack.
		popupWindow.setClippingEnabled(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.setAnimationStyle(R.style.PopAlphaAnima);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation((View) findViewById(R.id.test), Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Callback given to each ScaleImageView in showImage; its click closes the image viewer.
	 */
	public interface MClickCallBack {
		void click();
	}
	
}
