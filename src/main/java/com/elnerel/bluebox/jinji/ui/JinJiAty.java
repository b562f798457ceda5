/*
 * Shows a paged, pull-to-refresh list of story items fetched over HTTP with Volley. When the first
 * load returns nothing or fails, it falls back to a locally cached copy of the first page.
 * onCreate wires the views and listeners, then init creates the request queue and issues the first
 * load. loadData's callbacks parse each response and post a numeric message to the handler, which
 * updates the views and the cache. storyItems, totalCount, currentPage and isLast are shared by
 * the pull callbacks, the response listeners and the handler, so every paging decision depends on
 * their current values.
 */
package com.elnerel.bluebox.jinji.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.sqlite.dao.ListCacheDao;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.AtyComBtmView;
import com.elnerel.bluebox.common.view.pullrefreshview.PullToRefreshBase;
import com.elnerel.bluebox.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.bluebox.jinji.adapter.JinJiListAdp;
import com.elnerel.bluebox.jinji.json.JinJiJsonAnaly;
import com.elnerel.bluebox.shesaid.bean.StoryData;
import com.elnerel.bluebox.shesaid.bean.StoryItem;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;

import java.util.ArrayList;

/**
 *
 *@content:锦集界面
 */
public class JinJiAty extends Activity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * 上下文对象
	 */
	Context context;
	/**
	 * 锦集列表
	 */
	PullToRefreshListView jinJiList;
	/**
	 * 暂无信息
	 */
	TextView jinJiNone;
	/**
	 * 存储锦集列表Json字符串
	 */
	String	jinjiListStirng = null;
	/**
	 * 适配器
	 */
	JinJiListAdp adapter;
	/**
	 * Stores the raw first-page JSON; the handler opens and closes it around each read or write.
	 */
	ListCacheDao dao;
	/**
	 * 主体信息
	 */
	StoryData storyData;
	/**
	 * 总信息条数
	 */
	int totalCount;
	/**
	 * 锦集条目列表
	 */
	ArrayList<StoryItem> storyItems;
	/**
	 * 加载对话框
	 */
	DialogUtil dialogUtil;
	/**
	 * 请求队列
	 */
	RequestQueue queue;
	/**
	 * 滑动到底部，没有更多了变量控制
	 */
	boolean isLast;
	/**
	 *当前加载的页数
	 */
	int currentPage;
	/**
	 * 共用底部条
	 */
	AtyComBtmView commonBottom;
	/**
	 * Request kinds passed to loadData; they choose the page parameter and which message codes a
	 * response posts.
	 */
	final int STATUS_INIT = 1;
	final int STATUS_REFRESH = 2;
	final int STATUS_LOAD_MORE = 3;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		GAUtil.addToGA(this,R.string.jin_ji_activity);
		setContentView(R.layout.activity_jin_ji);
		dao = new ListCacheDao(context);
		// findViews must run before setListener and init, which use the list and bottom-bar views
		// it assigns.
		findViews();
		setListener();
		init();

	}
	void findViews() {
		jinJiList = (PullToRefreshListView) findViewById(R.id.jinJiList);
		jinJiNone = (TextView) findViewById(R.id.jinJiNone);
		commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
	}
	void setListener() {
		jinJiList.setOnItemClickListener(this);
		jinJiList.setMode(PullToRefreshBase.Mode.BOTH);
		jinJiList.setOnRefreshListener(this);
	}
	/**
	 * 初始化
	 */
	void init() {
		// Created here because onResume, which runs after onCreate, reads its count.
		shopCartShowUtil = new ShopCartShowUtil(context);//初始化购物车
		//初始化 共用底部条
		commonBottom.config(this, AtyComBtmView.JinJiIndex);

		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		// The dialog stays up until the handler's first message, which cancels it whatever the
		// code.
		dialogUtil.showDialog(getString(R.string.loading));
		loadData(STATUS_INIT, 1);
	}


	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 获取购物车总数
		 */
		int number = shopCartShowUtil.getNumber();
		// Read on every resume, so the bar picks up count changes made while this screen was in
		// the background.
		commonBottom.setNumber(number);
	}
	/**
	 * 加载界面数据
	 * @param status 1 首次加载，2 下拉刷新，3 加载更多
	 * @param page
	 */
	void loadData(final int status,int page) {
		String url = "https://rest.shop.example/v3/home/list-home-jin-ji.html?fields=id,referenceTable,referenceId,crmUserId&expand=crmArticle,mallSaleHeader,crmUser";
		// Initial load and refresh always ask for page 1 and ignore the page argument; only
		// load-more uses it, e.g. loadData(STATUS_LOAD_MORE, 3) appends &page=3.
		switch (status) {
		case STATUS_INIT:
		case STATUS_REFRESH:
			url = url + "&page=1";
			break;
		case STATUS_LOAD_MORE:
			url = url + "&page=" + page;
			break;
		}
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				switch (status) {
				case STATUS_INIT:
				case STATUS_REFRESH:
					// A first-page result resets paging, so the next pull-up asks for page 2.
					currentPage = 1;
					storyData = JinJiJsonAnaly.analyJinJiList(response);
					Log.i("-----jinji",response);
					if (storyData != null) {
						_meta meta = storyData.getMeta();
						totalCount = meta.getTotalCount();
						storyItems = storyData.getStoryItems();
						if (storyItems != null) {
							if (storyItems.size() > 0) {
								// If the first page already holds every item, e.g. 10 items with
								// totalCount 10, pull-up will only report that all data is loaded.
								if (storyItems.size() >= totalCount) {
									isLast = true;
								} else {
									isLast = false;
								}
								// Only the initial load keeps the raw response for caching;
								// refreshed data is shown but not saved. Codes 1/17 mean items,
								// 2/18 an empty list, 3/19 a missing list or unparsable data.
								if (status == STATUS_INIT) {
									jinjiListStirng = response;
									handler.obtainMessage(1)
											.sendToTarget();
								} else {
									handler.obtainMessage(17).sendToTarget();
								}
							} else {
								if(status==STATUS_INIT){
									handler.obtainMessage(2).sendToTarget();
								}else {

									handler.obtainMessage(18).sendToTarget();
								}
							}
						} else {
							if(status==STATUS_INIT){
								handler.obtainMessage(3).sendToTarget();
							}else {

								handler.obtainMessage(19).sendToTarget();
							}
						}
					} else {
						if(status==STATUS_INIT){
							handler.obtainMessage(3).sendToTarget();
						}else {

							handler.obtainMessage(19).sendToTarget();
						}
					}
					break;
				case STATUS_LOAD_MORE:
					storyData = JinJiJsonAnaly.analyJinJiList(response);
					if (storyData != null) {
						ArrayList<StoryItem> items = storyData.getStoryItems();
						if (items != null) {
							if (items.size() > 0) {
								// The new page is appended to the shared list in place, and the
								// handler then hands that same list to the adapter.
								storyItems.addAll(items);
								handler.obtainMessage(33).sendToTarget();
							} else {
								// An empty page means no more data; isLast stays true from
								// onPullUpToRefresh, so later pulls only show the end notice.
								handler.obtainMessage(34)
										.sendToTarget();
							}
						} else {
							isLast = false;//加载更多失败：退回页数，可再上拉重试
							currentPage--;
							handler.obtainMessage(35)
									.sendToTarget();
						}
					} else {
						// Same rollback as above, for a response that could not be parsed at all.
						isLast = false;
						currentPage--;
						handler.obtainMessage(35)
								.sendToTarget();
					}
					break;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				switch (status) {
				case STATUS_INIT:
					handler.obtainMessage(4).sendToTarget();
					break;
				case STATUS_REFRESH:
					handler.obtainMessage(20).sendToTarget();
					break;
				case STATUS_LOAD_MORE:
					// On a network failure the page counter raised in onPullUpToRefresh is rolled
					// back and isLast cleared, so the next pull requests the same page again.
					isLast = false;
					currentPage--;
					handler.obtainMessage(36).sendToTarget();
					break;
				}
			}
		});
		// 设置10s超时

		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
		queue.add(request);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue so no further requests are dispatched once the screen is gone.
		queue.stop();
	}
	/**
	 * 界面更新操作
	 * 消息码：1~4 首次加载，1x 下拉刷新，3x 加载更多
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			// Every message also ends the pull animation, whatever the outcome.
			jinJiList.onRefreshComplete();
			switch (msg.what) {
			case 1:
				initList();
//				保存数据
				dao.open();
				dao.saveString("jinji", jinjiListStirng);
				dao.close();
				break;
			case 2:
			case 3:
			case 4://首次加载无数据或失败，读取缓存
				dao.open();
				String jinji = dao.getString("jinji");
				dao.close();
				// With no cache, the list is hidden and the empty-state text is shown; otherwise
				// the cached JSON is parsed and displayed as if it had just loaded.
				if(TextUtils.isEmpty(jinji)){
					ToastUtil.showShort(context, R.string.failed_to_load);
					jinJiNone.setVisibility(View.VISIBLE);
					jinJiList.setVisibility(View.GONE);
				}else {
					storyData = JinJiJsonAnaly.analyJinJiList(jinji);
					storyItems = storyData.getStoryItems();
					initList();
				}
				break;
			case 17://下拉刷新
				updateList();
				break;
			case 18:
				jinJiNone.setVisibility(View.VISIBLE);
				jinJiList.setVisibility(View.GONE);
				break;
			case 19:
			case 35:
				ToastUtil.showShort(context, R.string.failed_to_load);
				break;
			case 20:
			case 36:
				ToastUtil.showNetError(context);
				break;
			case 33://加载更多
				// Clears the flag set at pull-up, so the next pull-up may request another page.
				isLast = false;
				updateList();
				break;
			case 34:
			case 64://滑动到最底部
				jinJiList.onRefreshComplete();
				ToastUtil.showShort(context, R.string.all_data_has_been_loaded);
				break;
			}
		}
	};
	ShopCartShowUtil shopCartShowUtil;

	void initList() {
		// When storyItems is null, the list keeps whatever adapter it had.
		if (storyItems != null) {
			adapter = new JinJiListAdp(context, storyItems);
			jinJiList.setAdapter(adapter);
		}
	}

	void updateList() {
		// adapter is still null if no list has been shown yet, e.g. the first load was empty and a
		// refresh now returns items.
		if (adapter == null) {
			initList();
		} else {
			adapter.setDataSource(storyItems);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉刷新
		loadData(STATUS_REFRESH, 1);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉加载更多
		// isLast also guards against overlapping requests: it is set before a load-more request
		// and cleared only when that request adds items or fails, so pulls made while waiting just
		// show the end notice.
		if (!isLast) {
			isLast = true;
			if (storyItems != null) {
				// Asks for the next page only while fewer items are held than the server's total,
				// e.g. holding 20 of 45 requests page currentPage+1.
				if (storyItems.size() < totalCount) {
					loadData(STATUS_LOAD_MORE, ++currentPage);
				} else {
					handler.obtainMessage(64).sendToTarget();
				}
			}
		} else {
			handler.obtainMessage(64).sendToTarget();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id picks the item; its story id, cover URL (an empty string when there is no
		// cover), name and item id go to the detail screen.
		String saleId = storyItems.get((int) id).getStory().getId();
		Cover cover = storyItems.get((int) id).getStory().getCover();
		String imgUrl ="";
		if(cover!=null) {
			imgUrl = cover.getAbsoluteMediaUrl();
		}
		startActivity(new Intent(context, JinJiDetailAty.class)
				.putExtra("imgUrl", imgUrl)
				.putExtra("saleId", saleId)
				.putExtra("name", storyItems.get((int) id).getStory().getName())
				.putExtra("id", storyItems.get((int) id).getId())
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);

	}
	/*
	双击退出
	 */
	long mBackPressed;
	static final int TIME_INTERVAL =1500;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode== KeyEvent.KEYCODE_BACK){
			// Back finishes the screen only when the previous press came within 1500 ms. Otherwise
			// it shows a hint, records the time and consumes the event; other keys and the exiting
			// press return false.
			if(mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()){
				finish();
			}else{
				ToastUtil.showShort(context,getResources().getString(R.string.press_an_exit));
				mBackPressed = System.currentTimeMillis();
				return true;
			}
		}
		return false;
	}
}
