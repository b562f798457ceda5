/*
 * Shows a grid of products for a query string, fetched page by page. reload starts at page 1, and
 * onScrollStateChanged asks for the next page when the grid stops at its last item and isLast is
 * false. Network callbacks parse the response and post to handler, which on the main thread merges
 * items, recomputes isLast from the total count and shows toasts. If showBrand is set and the
 * query holds a mallProductBrandId, a second request fills a brand header. Any screen that returns
 * RESULT_OK with data replaces searchTerms and showBrand and reloads.
 */
package com.elnerel.bluebox.goodthings.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.goodthings.adapter.GoodsListAdp;
import com.elnerel.bluebox.goodthings.bean.Goods;
import com.elnerel.bluebox.goodthings.bean.GoodsItem;
import com.elnerel.bluebox.goodthings.brand.bean.BrandItem;
import com.elnerel.bluebox.goodthings.filter.ui.FilterAty;
import com.elnerel.bluebox.goodthings.json.GoodsJsonAnaly;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * 商品列表：按 searchTerms 搜索，分页，可筛选；showBrand 时显示品牌头部
 */
public class GoodsListAty extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	Context context;
	View commonBackLayout;
	TextView commonBackName, commonTitle;
	View goodsListFilter;
	View goodsListBrand;
	ImageView goodsListBrandImg;
	TextView goodsListBrandDescribe;
	GridView goodsListGrid;
	GoodsListAdp adapter;
	ArrayList<GoodsItem> items;
	DisplayImageOptions options;
	RequestQueue queue;
	DialogUtil dialogUtil;
	String searchTerms;/**搜索条件，如 &keyword=xx**/
	/**
	 * When true and the query holds a brand id, reload also fetches the brand header.
	 */
	boolean showBrand;
	BrandItem brand;
	/**
	 * Set only when a page arrives, so a failed request leaves it on the last page that loaded.
	 */
	int currentPage;
	int totalCount;
	boolean isLast;/**是否暂停加载更多**/
	/**
	 * Request codes for started screens; onActivityResult handles results without checking which
	 * one.
	 */
	final int GO_DETAIL = 1;
	final int GO_FILTER = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_goods_list);
		GAUtil.addToGA(this, getClass().getSimpleName());
		Intent intent = getIntent();
		searchTerms = intent.getStringExtra("searchTerms");
		showBrand = intent.getBooleanExtra("showBrand", false);
		findViews();
		setListener();
		commonBackName.setText(intent.getStringExtra("backName"));
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		// RGB_565 uses 2 bytes per pixel instead of 4; images are also cached on disk.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(false).cacheOnDisk(true).build();
		items = new ArrayList<GoodsItem>();
		adapter = new GoodsListAdp(context, items, options);
		goodsListGrid.setAdapter(adapter);
		// Reload runs before a direct jump to the filter, so the list is already loading
		// underneath it.
		reload();
		if ("nextaty".equals(intent.getStringExtra("nextaty"))) {
			goFilter();
		}
	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		goodsListFilter = findViewById(R.id.goodsListFilter);
		goodsListBrand = findViewById(R.id.goodsListBrand);
		goodsListBrandImg = (ImageView) findViewById(R.id.goodsListBrandImg);
		goodsListBrandDescribe = (TextView) findViewById(R.id.goodsListBrandDescribe);
		goodsListGrid = (GridView) findViewById(R.id.goodsListGrid);
	}

	void setListener() {
		commonBackLayout.setOnClickListener(this);
		goodsListFilter.setOnClickListener(this);
		goodsListGrid.setOnItemClickListener(this);
		goodsListGrid.setOnScrollListener(this);
	}

	/*按当前条件从第一页重新加载*/
	void reload() {
		// Null becomes empty so the URL concatenation and indexOf below work.
		if (searchTerms == null) {
			searchTerms = "";
		}
		// Blocks scroll paging until page 1 succeeds and handler recomputes the flag.
		isLast = true;
		loadData(1);
		goodsListBrand.setVisibility(View.GONE);
		commonTitle.setText("");
		// e.g. "&keyword=x&mallProductBrandId=12&sort=1": skipping the 19-character key and
		// cutting at the next & gives "12".
		int index = searchTerms.indexOf("mallProductBrandId=");
		if (showBrand && index >= 0) {
			loadBrand(searchTerms.substring(index + 19).split("&")[0]);
		}
	}

	void loadData(final int page) {
		dialogUtil.showDialog(getString(R.string.loading));
		// searchTerms is appended as is, so it must begin with &; the page number is added last.
		StringRequest request = new StringRequest("https://api.shop.example/v3/search/search-mall-product.html?fields=id,name,salePrice,originalPrice&expand=cover,mallProductSkuStock"
				+ searchTerms + "&page=" + page, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Goods goods = GoodsJsonAnaly.analyGoodsList(response);
				if (goods == null || goods.getItems() == null) {
					isLast = page == 1;// 下一页失败时，再滑到底可重试
					handler.obtainMessage(67).sendToTarget();
				} else {
					currentPage = page;
					// totalCount comes from the response meta and decides isLast in handler.
					totalCount = goods.getMeta().getTotalCount();
					handler.obtainMessage(65, goods.getItems()).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Same retry rule as the parse failure above.
				isLast = page == 1;
				handler.obtainMessage(68).sendToTarget();
			}
		});
		// 10 s timeout, no retries.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
		queue.add(request);
	}

	/*品牌头部*/
	void loadBrand(String brandId) {
		StringRequest request = new StringRequest("https://rest.shop.example/v3/mall/view-mall-product-brand.html?fields=id,name,describe&expand=logo,image&mallProductBrandId="
				+ brandId, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Stored in the field that handler reads when it gets 81.
				brand = GoodsJsonAnaly.analyBrandDetail(response);
				if (brand != null) {
					handler.obtainMessage(81).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		queue.add(request);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 81)// 品牌头部先到时，列表仍在加载
				dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				// currentPage is set before the message is sent, so page 1 replaces the list and
				// later pages append to it.
				if (currentPage == 1) {
					items = new ArrayList<GoodsItem>();
				}
				items.addAll((ArrayList<GoodsItem>) msg.obj);
				adapter.setDataSource(items);
				// e.g. 40 of 45 items keeps paging on; 45 of 45 stops it.
				isLast = items.size() >= totalCount;
				if (items.size() == 0) {
					ToastUtil.showShort(context, R.string.not_get_to_the_data);
				}
				break;
			case 67:
				ToastUtil.showShort(context, R.string.to_get_data_failure);
				break;
			case 68:
				ToastUtil.showNetError(context);
				break;
			case 81:
				commonTitle.setText(brand.getName());
				goodsListBrandDescribe.setText(brand.getDescribe());
				// The header prefers image, falls back to logo, and keeps its old picture if
				// neither exists.
				if (brand.getImage() != null) {
					ImageLoader.getInstance().displayImage(brand.getImage().getAbsoluteMediaUrl(), goodsListBrandImg, options);
				} else if (brand.getLogo() != null) {
					ImageLoader.getInstance().displayImage(brand.getLogo().getAbsoluteMediaUrl(), goodsListBrandImg, options);
				}
				goodsListBrand.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	void goFilter() {
		// Passes the current query so the filter screen starts from it.
		startActivityForResult(new Intent(context, FilterAty.class).putExtra("searchTerms", searchTerms), GO_FILTER);
		overridePendingTransition(R.anim.slide_in_from_bottom, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			back();
			break;
		case R.id.goodsListFilter:
			goFilter();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the detail for the tapped product by id and tags the source screen.
		startActivityForResult(new Intent(context, GoodsDetailAty.class).putExtra("productId", items.get(position).getId())
				.putExtra("from", "GoodsListAty"), GO_DETAIL);
		overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
	}

	/*筛选或详情页品牌返回：带回 searchTerms、showBrand，重新加载*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			searchTerms = data.getStringExtra("searchTerms");
			showBrand = data.getBooleanExtra("showBrand", false);
			reload();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// All three must hold: the grid is idle, no request or end of data is blocking, and the
		// last item is visible.
		if (scrollState == SCROLL_STATE_IDLE && !isLast && view.getLastVisiblePosition() == view.getCount() - 1) {
			// Set before the request so further idle events don't start the same page twice.
			isLast = true;
			loadData(currentPage + 1);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	void back() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue when the screen is destroyed.
		queue.stop();
	}
}
