/*
 * Lets the user pick a product to add to an existing blue box, choosing from either the shopping
 * cart or the liked-products list. Each list is fetched with a Volley GET and parsed in the
 * response callback. The result is then sent to the Handler as a message code, which closes the
 * loading dialog and binds the matching adapter. currentType records which list is showing and
 * decides how a tapped row is handled: cart rows already carry a SKU and only need a confirm
 * dialog, while liked rows first load the product detail so a size and colour popup can resolve a
 * SKU. Both paths end in addToBlueBox, which closes the screen on success, and hasedId from the
 * launching intent blocks products already in the box.
 */
package com.elnerel.bluebox.user.bluebox.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.MallProduct;
import com.elnerel.bluebox.common.bean.MallProductSku;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.NewJoinShopCartView;
import com.elnerel.bluebox.goodthings.bean.GoodsDetail;
import com.elnerel.bluebox.goodthings.json.GoodsJsonAnaly;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.shopcart.json.ShopCartJsonAnaly;
import com.elnerel.bluebox.user.bean.CollectGood;
import com.elnerel.bluebox.user.bluebox.adapter.BlueBoxChooseAtyCollectListAdp;
import com.elnerel.bluebox.user.bluebox.adapter.BlueBoxChooseAtyShopCartList;
import com.elnerel.bluebox.user.collect.json.CollectJsonAnaly;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;

import org.json.JSONObject;

public class BlueBoxChooseActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView backImage;
	private ListView listView;
	private View current,oldTime,currentView,oldView;
	private TextView currentText,oldText;
	private BlueBoxChooseAtyShopCartList shopCartAdp;
	private BlueBoxChooseAtyCollectListAdp adapter;
	private RequestQueue queue;
	private DialogUtil dialogUtil;
	private GoodsDetail goodsDetail;
	Context context;
	private String token,mallBlueBoxHeaderId;
	ArrayList<OrderDetail> orderDetails;
	ArrayList<CollectGood> collectGoods;
	/**
	 * 1 while the cart list is shown, 2 while the liked list is shown; it starts at 1 because init
	 * loads the cart first.
	 */
	int  currentType=1;
	/**
	 * Created as a field while the activity is constructed, so it binds to that thread's Looper
	 * and its callbacks may touch the views.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the loading dialog first. Codes with no case here, such as 66,
			// 130, 3 and 4 sent by the requests below, therefore only close the dialog and show
			// nothing else.
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				initShopCartList();
				break;
			case 129:
				initCollectGoods();
				break;
			case 1:
				showGoodDetail();
				break;
			case 67:
				ToastUtil.showShort(context, getString(R.string.rc_notice_load_data_fail));
				break;
			case 68:
			case 131:
				ToastUtil.showShort(context, getString(R.string.network_request_failure));
				break;
			}
			
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_blue_box_choose);
		findViews();
		setListener();
		init();
	}
	void findViews(){
		backImage=(ImageView) findViewById(R.id.backImageView);
		listView=(ListView) findViewById(R.id.listView);
		current=findViewById(R.id.current);
		oldTime=findViewById(R.id.oldTime);
		currentText=(TextView) findViewById(R.id.currentText);
		currentView=findViewById(R.id.currentView);
		oldText=(TextView) findViewById(R.id.oldText);
		oldView=findViewById(R.id.oldView);
	}
	void setListener(){
		backImage.setOnClickListener(this);
		current.setOnClickListener(this);
		oldTime.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	/**
	 * Order matters: the token must be read before getShopcartGoods builds its URL, because the
	 * token is appended to it.
	 */
	void init(){
		queue=Volley.newRequestQueue(context);
		dialogUtil=new DialogUtil(context);
		mallBlueBoxHeaderId=getIntent().getStringExtra("mallBlueBoxHeaderId");
		hasedId=getIntent().getStringArrayListExtra("hasedId");
		getTokent();
		getShopcartGoods();//获取购物车中商品信息并显示
	}
	void initShopCartList(){
		shopCartAdp=new BlueBoxChooseAtyShopCartList(orderDetails, context);
		listView.setAdapter(shopCartAdp);
	}
	void initCollectGoods(){
		adapter=new BlueBoxChooseAtyCollectListAdp(collectGoods,context);
		listView.setAdapter(adapter);
	}
	void getShopcartGoods(){
		dialogUtil.showDialog(getString(R.string.loading));
		String url="https://rest.shop.example/v3/cart/list-cart.html?access-token="+token;
		StringRequest sr=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("--------cartgoods", response);
				// A null result sends 67 and shows a load-failure toast, an empty list sends 66,
				// and a non-empty list sends 65, which binds the cart adapter.
				orderDetails = ShopCartJsonAnaly.analyShopCartList(response);
				if(orderDetails==null){
					handler.obtainMessage(67).sendToTarget();
				}else{
					if(orderDetails.size()==0){
						handler.obtainMessage(66).sendToTarget();
					}else{
						handler.obtainMessage(65).sendToTarget();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();
			}
		});
		// 10 second timeout, zero retries and backoff multiplier 1.0, so a slow request fails once
		// instead of being sent again.
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		queue.add(sr);
	}
	void getCollectionGoods(){
		dialogUtil.showDialog(getString(R.string.loading));
		String collecturl="https://rest.shop.example/v3/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct&access-token="+token;
		StringRequest sr=new StringRequest(collecturl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("--------colectgoods", response);
				collectGoods = CollectJsonAnaly.analyCollectList(response);
				if(collectGoods==null){
					// A null result and an empty list both send 130; the raw response rides along
					// as the message object, but the handler does not read it.
					handler.obtainMessage(130,response).sendToTarget();
				}else{
					if(collectGoods.size()==0){
						handler.obtainMessage(130).sendToTarget();
					}else{
						handler.obtainMessage(129).sendToTarget();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(131).sendToTarget();
			}
		});
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		queue.add(sr);
	}
	/**
	 * Reads the stored login token from the local user database, opening and closing the DAO
	 * around one getUserInfo call; every later URL uses this value.
	 */
	void getTokent(){
		UserInfoDao userInfoDao=new UserInfoDao(context);
		userInfoDao.open();
		UserInfo userInfo=userInfoDao.getUserInfo();
		token=userInfo.getToken();
		userInfoDao.close();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImageView:
			finish();
			overridePendingTransition(R.anim.slide_in_from_left_fast,
					R.anim.slide_out_to_right_fast);
			break;
		case R.id.current:
			// A tap on the tab already shown is ignored, so a list is refetched only on a real
			// switch.
			if(currentType!=1){
				// changeColor reads the old currentType, so it must run before the update.
				// Example: switching from the cart (1) greys the cart tab and turns the liked tab
				// blue.
				changeColor();
				currentType=1;
				// Clearing the adapter empties the list while the new request loads, so no row of
				// the old type can be tapped and cast by the new currentType in onItemClick.
				listView.setAdapter(null);
				getShopcartGoods();
			}
			break;
		case R.id.oldTime:
			if(currentType!=2){
				changeColor();
				currentType=2;
				listView.setAdapter(null);
				getCollectionGoods();
			}
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cart rows already hold a SKU id, so a confirmation dialog is enough. Liked rows hold
		// only a product, so its detail must be fetched before a SKU can be chosen.
		if(currentType==1){
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			final OrderDetail item=(OrderDetail) shopCartAdp.getItem(position);
			// Duplicates are checked by product id, not by SKU, so another size or colour of a
			// product already in the box is refused too.
			if(hasChooseed(item.getProductSku().getProduct().getId())){
				 ToastUtil.showShort(context, "重复添加");
			}else{
				builder.setTitle(item.getProductSku().getProduct().getName());
				builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("加入蓝盒子",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addToBlueBox(item.getProductSku().getId());
					}
				});
				builder.create().show();
			}
		}else{
			final CollectGood item=(CollectGood) adapter.getItem(position);
						
			if(hasChooseed(item.getGood().getId())){
				 ToastUtil.showShort(context, "重复添加");
			}else{			
				String productId = item.getGood().getId();		
				getProductDtail(productId);	
			}
		}
	}
	/**
	 * Unlike the list requests, this URL carries no access token. The fields and expand parameters
	 * ask for the colour, size, SKU map and stock data that showGoodDetail reads, and a parsed
	 * result sends 1.
	 */
	void getProductDtail(String productId){
		dialogUtil.showDialog(getString(R.string.loading));
		  String getProductDetail ="https://rest.shop.example/v3/mall/view-mall-product.html?"
		    		+"fields=id,name,brief,productId,salePrice&expand=cover,image,mallProductBrand,mallProductAttribute,mallProductDescribe,"
		    		+"color,size,mallProductSkuMap,mallProductSkuStock,mallProductTag"
		    		+"&mallProductId="+productId;
		  StringRequest sr=new StringRequest (getProductDetail , new Response.Listener<String>() {

				@Override
				public void onResponse(String response_goodDetail) {
					goodsDetail = GoodsJsonAnaly
							.analyGoodDetail(response_goodDetail);
					Log.i("gooddetails", response_goodDetail);
					if (goodsDetail != null) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(3).sendToTarget();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					handler.obtainMessage(4).sendToTarget();
				}
			});
		    sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
			queue.add(sr);	
	}
	/**
	 * Runs without the loading dialog. The box header id from the intent and the chosen SKU id go
	 * in the query string. On a positive analyOK the screen closes with the same slide as the back
	 * button; otherwise a failure toast appears and the screen stays open.
	 */
	void addToBlueBox(String skuId){
		String url="https://rest.shop.example/v3/mall/create-mall-blue-box-detail.html?access-token="+token+"&mallBlueBoxHeaderId="+mallBlueBoxHeaderId+
				"&mallProductSkuId="+skuId;
		StringRequest sr=new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("---------addtoblue", mallBlueBoxHeaderId+"---"+response);
				boolean added=BaseJsonAnaly.analyOK(response);
				if(added){
					finish();
					overridePendingTransition(R.anim.slide_in_from_left_fast,
							R.anim.slide_out_to_right_fast);
				}else{
					ToastUtil.showShort(context, getString(R.string.add_fial));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showShort(context, getString(R.string.network_request_failure));
			}
		});
		sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));// 新增不可重发
		queue.add(sr);
	}
	void changeColor(){
		if(currentType==1){
			currentText.setTextColor(getResources().getColor(R.color.black));
			currentView.setBackgroundColor(getResources().getColor(R.color.white));
			oldText.setTextColor(getResources().getColor(R.color.bule));
			oldView.setBackgroundColor(getResources().getColor(R.color.bule));
		}else{
			currentText.setTextColor(getResources().getColor(R.color.bule));
			currentView.setBackgroundColor(getResources().getColor(R.color.bule));
			oldText.setTextColor(getResources().getColor(R.color.black));
			oldView.setBackgroundColor(getResources().getColor(R.color.white));
		}
	}
	/**
	 * 显示加入蓝盒子界面
	 */
	public void showGoodDetail() {
		// Builds a quantity-1 OrderDetail from the fetched detail as the popup's starting
		// selection. It defaults to the first colour and first size, or to an empty string when
		// either list is empty.
		OrderDetail orderDetail = new OrderDetail();
		orderDetail.setQuantity(1);
		String goodname = goodsDetail.getName();
		double price = goodsDetail.getSalePrice();
		// 商品实体
		MallProduct mallProduct = new MallProduct();
		mallProduct.setName(goodname);
		mallProduct.setCover(goodsDetail.getCover());
		// 商品库存实体（默认选中第一个尺寸和颜色）
		MallProductSku goodSku = new MallProductSku();
		ArrayList<String> colorList = goodsDetail.getColors();
		ArrayList<String> sizeList = goodsDetail.getSizes();
		// 颜色动态数据
		if (colorList.size() > 0) {
			String color = colorList.get(0);
			goodSku.setBaseColor(color);
		}
		else {
			goodSku.setBaseColor("");
		}
		// 尺寸动态数据
		if (sizeList.size() > 0) {
			String size = sizeList.get(0);
			goodSku.setSize(size);
		} else {
			goodSku.setSize("");
		}
		goodSku.setProduct(mallProduct);
		orderDetail.setProductSku(goodSku);
		orderDetail.setPrice(price);
		// 加入购物车对话框
		NewJoinShopCartView join = new NewJoinShopCartView(context);
		join.setOrderDetail(orderDetail);
		// 尺寸和颜色对应关系数据
		JSONObject colorSize = goodsDetail.getMallProductSkuMap();
		// 尺寸颜色对应库存
		JSONObject size_color_count = goodsDetail.getMallProductSkuStock();
		// The SKU map and stock are passed only when both exist, and the size and colour options
		// only when both lists are non-empty.
		if (colorSize != null && size_color_count != null) {
			join.setSkuInfo(colorSize, size_color_count);
		}
		if (sizeList.size() > 0 && colorList.size() > 0) {
			join.setDynamicData(sizeList, colorList);
		}
		join.blueBox();
		join.showAtLocation(findViewById(R.id.rl));
		// 回调函数，回调加入购物车进过选择尺码颜色后的OrderDetail
		join.setJoinCallBackListener(new NewJoinShopCartView.JoinCallBackListener() {

			@Override
			public void joinInfo(OrderDetail orderDetail) {
				// The popup hands back the OrderDetail after a size and colour are chosen. Its SKU
				// id is what gets added, since the SKU built above has no id set.
				addToBlueBox(orderDetail.getProductSku().getId());
			}
		});
	}
	private ArrayList<String> hasedId;
	/**
	 * Linear scan of hasedId using equals that stops at the first match. Example: with hasedId
	 * ["12","40"] and id "40", the loop returns true on its second pass.
	 */
	boolean hasChooseed(String id){
		boolean res=false;
		for(int i=0;i<hasedId.size();i++){
			if(id.equals(hasedId.get(i))){
				res=true;
				break;
			}
		}
		return res;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatchers of the queue created in init, so no more queued requests are sent
		// once the activity is gone.
		queue.stop();
	}
}
