/*
 * Shows one sale's detail screen: the sale is fetched by saleId, its type picks a list header, its
 * detail items fill a ListView, and product stock and paged comments are fetched afterwards and
 * merged in. Most Volley callbacks only post a message code to the handler, which runs on the main
 * thread, dismisses the loading dialog and updates the views. The load chain is loadData, then
 * GETDETAILLIST, then initListHead, then initList, which starts getCommentList and getStock;
 * getStock re-issues itself in windows of 20 items. Liking the sale, liking a comment and posting
 * a comment read a token through getToken, and the like and comment actions open the login screen
 * when it is empty. The like state is mirrored in a local collect table, and sharing downloads the
 * cover first when there is one.
 */
package com.elnerel.bluebox.jinji.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.CommentDetails;
import com.elnerel.bluebox.common.bean.ShareObj;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.sqlite.dao.JinJiCollectDao;
import com.elnerel.bluebox.common.ui.ChildCommentAty;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.FileUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.SDUtil;
import com.elnerel.bluebox.common.util.ShareUtil;
import com.elnerel.bluebox.common.util.SharedPreferencesUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.CircleImageView;
import com.elnerel.bluebox.common.view.CustomListView;
import com.elnerel.bluebox.common.view.ShareView;
import com.elnerel.bluebox.jinji.adapter.CommentListAdp;
import com.elnerel.bluebox.jinji.adapter.JinJiDetailListAdp;
import com.elnerel.bluebox.jinji.bean.Avatar;
import com.elnerel.bluebox.jinji.bean.CrmUser;
import com.elnerel.bluebox.jinji.bean.JinJiDetail;
import com.elnerel.bluebox.jinji.bean.MallSaleDetail;
import com.elnerel.bluebox.jinji.json.JinJiJsonAnaly;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the back, like and share views, and as scroll listener on the
 * detail list so the comment bar shows only near the end of the list.
 */
public class JinJiDetailAty extends Activity implements OnClickListener,
		OnScrollListener {

	View commonBackLayout;
	TextView commonBackName;
	ImageView commonRight;
	Context context;
	RequestQueue queue;

	ListView jinJiDetailList;

	String saleId;

	ArrayList<MallSaleDetail> details;

	JinJiDetail jinJiDetail;

	JinJiDetailListAdp adapter;

	@Override
	public void onBackPressed() {
		// back() adds the reverse slide animation after the default back handling.
		super.onBackPressed();
		back();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Pan mode moves the window so the focused comment EditText stays visible above the soft
		// keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_jin_ji_detail);
		// findViews must run before setListener, because setListener attaches to likeView,
		// commentList and commentFlooter, which findViews creates.
		findViews();
		setListener();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Everything that loads data depends on the extras; without them the screen stays empty
		// and queue, dao and dialogUtil remain null.
		if (bundle != null) {
			saleId = bundle.getString("saleId");
			id = bundle.getString("id");
			GAUtil.addToGA(this, getString(R.string.jin_ji_detail_activity) + "saleId_" + saleId);
			commonBackName.setText(R.string.jin_ji);
			queue = Volley.newRequestQueue(context);

			dao = new JinJiCollectDao(context);

			dao.open();
			// The collect table is keyed by id, not saleId; saleId drives fetching and sharing, id
			// drives liking.
			if (dao.query(id)) {
				likeView.setSelected(true);
			}else {
				likeView.setSelected(false);
			}
			dao.close();

			// dialogUtil must exist before loadData, which shows the loading dialog first.
			dialogUtil = new DialogUtil(context);
			loadData();
		}

	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonRight = (ImageView) findViewById(R.id.commonRight);
		jinJiDetailList = (ListView) findViewById(R.id.jinJiDetailList);
		commentLinearLayout = (LinearLayout) findViewById(R.id.commentLinearLayout);
		commentEditText = (EditText) findViewById(R.id.commentEditText);

		// The comment list is built in code and only attached, as a footer of the detail list, by
		// the handler once comments exist.
		commentList = new CustomListView(context);
		commentList.setBackgroundColor(getResources().getColor(
				R.color.old_color));
		commentList.setDivider(null);
		LinearLayout header = new LinearLayout(context);

		header.setOrientation(LinearLayout.VERTICAL);
		TextView commentTextView = new TextView(context);
		commentTextView.setText(getResources().getString(R.string.comment));
		commentTextView.setPadding(10, 10, 10, 10);
		View xian = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 2);
		xian.setLayoutParams(params);
		xian.setBackgroundColor(getResources().getColor(R.color.black));
		header.addView(commentTextView);
		header.addView(xian);
		// The header takes position 0, so item clicks subtract 1 to reach the adapter index.
		commentList.addHeaderView(header);
		// The footer acts as the load-more button; its click handler is set in setListener.
		commentFlooter = LayoutInflater.from(context).inflate(
				R.layout.hollowbutton, null);
		commentList.addFooterView(commentFlooter);

		TextView zhanView = (TextView) findViewById(R.id.zhan);
		zhanView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				comment();
			}
		});

		likeView = (ImageView) findViewById(R.id.likeIamgeView);
	}

	/**
	 * status is true for the first page and false for a later page requested from the footer.
	 */
	void getCommentList(final boolean status) {
		String url = "";
		
		UserInfoDao userInfoDao = new UserInfoDao(context);
		userInfoDao.open();
		UserInfo info = userInfoDao.getUserInfo();
		userInfoDao.close();
		// With a token the request also expands isCurrentUserLike so the list can show the user's
		// own likes.
		if (!TextUtils.isEmpty(info.getToken())) {
			commentToken = info.getToken();
			url = "https://rest.shopsite.example/v3/profile/list-mall-sale-comment.html?"
					+ "sortField=likeCount"
					+ "&fields=id,comment,likeCount"
					+ "&expand=crmUser,subCommentCount,isCurrentUserLike"
					+ "&mallSaleId=" + saleId + "&access-token=" + commentToken;
		}else {

			url = "https://rest.shopsite.example/v3/profile/list-mall-sale-comment.html?"
					+ "sortField=likeCount"
					+ "&fields=id,comment,likeCount"
					+ "&expand=crmUser,subCommentCount"
					+ "&mallSaleId=" + saleId;
		}
		// page starts at 1 and only the handler raises it, on success, so a failed page is asked
		// for again with the same number.
		url+="&page="+page;
		StringRequest request = new StringRequest(url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("-----commlist", response);
						// commentDetails is replaced on every response, so it holds only the
						// latest page, which the handler hands to the adapter.
						commentDetails = JinJiJsonAnaly
								.analyJinJiCommentList(response);

						if (status) {
							if (commentDetails == null) {
								handler.obtainMessage(NO_COMMENT)
										.sendToTarget();
							} else {
								// totalCount is read only with the first page; the footer click
								// later compares it with the number of loaded comments.
								if (BaseJsonAnaly.analyOK(response)) {
									try {
										JSONObject json = new JSONObject(response);
										json = json.getJSONObject("data");
										json = json.getJSONObject("_meta");
										totalCount = json
												.getString("totalCount");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								handler.obtainMessage(GET_SUCCESS)
										.sendToTarget();
							}

						} else {
							// null means the page could not be parsed; an empty list means there
							// are no more comments.
							if (commentDetails == null) {
								handler.obtainMessage(
										COMMENT_PULLUP_NO)
										.sendToTarget();

							} else if (commentDetails.size() == 0) {
								handler.obtainMessage(
										COMMENT_PULLUP_NO_MORE)
										.sendToTarget();
							} else {

								handler.obtainMessage(
										COMMENT_PULLUP_SUCCESS)
										.sendToTarget();
							}
						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The same code is posted for first and later pages; the handler has no
						// case for it, so it only dismisses the dialog.
						handler.obtainMessage(COMMENT_PULLUP_FAIL)
								.sendToTarget();
					}
				});
		// 10-second timeout, no retries, backoff multiplier 1.
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000, 0, 1.0f));
		queue.add(request);
	}

	/**
	 * Returns the request without queuing it; the caller must add it to a queue. With islike true
	 * the path becomes crm-user-like-mall-sale-comment.html with the comment id as its query.
	 */
	public StringRequest zhan(boolean islike, String commentId) {
		getToken();
		return request((islike ? "crm-user-like" : "crm-user-unlike") + "-mall-sale-comment.html?mallSaleCommentId=" + commentId, ZHAN_SUCCESS);
	}

	/** 点赞类请求：成功发 ok，失败发 LIKEFAIL */
	StringRequest request(String path, final int ok) {
		// path must already carry its own query, since the token is appended with an ampersand.
		StringRequest request = new StringRequest("https://rest.shopsite.example/v3/profile/" + path + "&access-token=" + token,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A response that is not OK and a network error both map to LIKEFAIL, so
						// the user sees the same toast.
						handler.obtainMessage(BaseJsonAnaly.analyOK(response) ? ok : LIKEFAIL).sendToTarget();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(LIKEFAIL).sendToTarget();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		return request;
	}

	void setListener() {
		likeView.setOnClickListener(this);
		commonBackLayout.setOnClickListener(this);
		commonRight.setOnClickListener(this);
		commentList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position 0 is the header, so it opens nothing.
				if(position>0){
					UserInfoDao userInfoDao = new UserInfoDao(context);
					userInfoDao.open();
					UserInfo info=userInfoDao.getUserInfo();
					userInfoDao.close();

					// currentClick is recorded before either branch, so it is set even when login
					// is required first.
					currentClick = position;

					if(TextUtils.isEmpty(info.getToken())){
						startActivityForResult(new Intent(context, LoginActivity.class),
								CHILDCOMMENTLOGIN);
						JinJiDetailAty.this.overridePendingTransition(
								R.anim.slide_in_from_right_fast,
								R.anim.slide_out_to_left_fast);
					}else{
						// Position 3 maps to adapter index 2, the third comment, because of the
						// header.
						CommentDetails details = (CommentDetails) commentListAdp
								.getItem(position - 1);
						startActivityForResult(new Intent(context,
								ChildCommentAty.class).putExtra("commentId",
								details.getId()), 1111);
					}
				}
			}
		});
		jinJiDetailList.setOnScrollListener(this);
		commentFlooter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// With totalCount "25" and 20 comments loaded, the next page is fetched; with
					// "20" only the toast shows. If totalCount was never set, parseInt throws and
					// the catch makes the click do nothing.
					if (Integer.parseInt(totalCount) > commentListAdp.getCount()) {
						getCommentList(false);
					} else {
						ToastUtil.showShort(
								context,
								getResources().getString(
										R.string.all_data_has_been_loaded));
					}
				} catch (Exception e) {

				}

			}
		});
	}

	void loadData() {
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest(
				"https://rest.shopsite.example/v4/mall/view-mall-sale.html?"
				+ "fields=id,name,describe,displayDate,likeCount,readCount,crmUserId,type,canComment"
				+ "&expand=cover,baseWeather,mallSaleDetail,crmUser"
				+ "&mallSaleId=" + saleId,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						jinJiDetail = JinJiJsonAnaly.analyJinJiDetail(response);
						Log.i("-----jinjidetail", response);
						if (jinJiDetail == null) {
							handler.obtainMessage(JINJIDETAILFAIL)
									.sendToTarget();
						} else {
							details = jinJiDetail.getSaleDetails();
							// A sale with no detail items gets a toast and no header, list,
							// comments or stock.
							if (details == null || details.size() == 0) {
								handler.obtainMessage(NODETAIL).sendToTarget();
							} else {
								handler.obtainMessage(GETDETAILLIST)
										.sendToTarget();
							}

						}

					}
				}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(NETERROR).sendToTarget();
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(
				10000, 0, 1.0f));
		queue.add(request);
	}

	void likeJinJi() {
		getToken();
		if (TextUtils.isEmpty(token)) {
			startActivityForResult(new Intent(context, LoginActivity.class), LIKELOGIN);
		} else {
			// Both like calls send id, not saleId, and succeed only when a token is present.
			queue.add(request("crm-user-like-home-jin-ji.html?homeJinJiId=" + id, LIKESUCCESS));
		}
	}

	void unLikeJinJi() {
		getToken();
		if (TextUtils.isEmpty(token)) {
			startActivityForResult(new Intent(context, LoginActivity.class), LIKELOGIN);
		} else {
			queue.add(request("crm-user-unlike-home-jin-ji.html?homeJinJiId=" + id, UNLIKESUCCESS));
		}
	}

	// 封面按屏宽等比的高度：没有封面不占高度，封面没有尺寸时为方图
	int coverHeight(int widht) {
		// A cover of 800 by 600 on a 1080-pixel-wide screen gives 600 * 1080 / 800 = 810; when the
		// cover is null, the parse line throws and the catch keeps 0.
		int height = jinJiDetail.getCover() == null ? 0 : widht;
		try {
			height = Integer.parseInt(jinJiDetail.getCover().getMediaHeight()) * widht / Integer.parseInt(jinJiDetail.getCover().getMediaWidth());
		} catch (Exception e) {
		}
		return height;
	}

	void initListHead() {
		// The type is compared as a string; types other than 30, 20 and 40 get no header but still
		// reach initList.
		if (jinJiDetail.getType().equals("30")) {
			View headView = LayoutInflater.from(context).inflate(
					R.layout.jinji_listheaderview, null);
			ImageView coverView = (ImageView) headView
					.findViewById(R.id.coverimage);

			// The width of the default display in pixels, used as the cover width.
			int widht = this.getWindowManager().getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widht, coverHeight(widht));
			coverView.setLayoutParams(params);
			CircleImageView crmUserView = (CircleImageView) headView
					.findViewById(R.id.crmUserImage);
			TextView titleView = (TextView) headView.findViewById(R.id.title);
			titleView.setText(jinJiDetail.getName());

			// imgUrl is set in GETDETAILLIST just before this method runs, and is an empty string
			// when the sale has no cover.
			ImageLoader.getInstance().displayImage(
					imgUrl, coverView);
			// A missing avatar passes a null URL to the image loader.
			Avatar avatar = jinJiDetail.getCrmUser().getAvatar();
			ImageLoader.getInstance().displayImage(
					avatar == null ? null : avatar.getAbsoluteMediaUrl(),
					crmUserView);
			// Headers are added here, before initList calls setAdapter, which Android versions
			// before 4.4 require.
			jinJiDetailList.addHeaderView(headView);
		}
		// 类型 20：只显示封面和标题
		if (jinJiDetail.getType().equals("20")) {
			View headView = LayoutInflater.from(context).inflate(
					R.layout.jinji_listheaderview, null);
			headView.findViewById(R.id.crmLL).setVisibility(View.GONE);
			headView.findViewById(R.id.upview).setVisibility(View.GONE);
			ImageView coverView = (ImageView) headView
					.findViewById(R.id.coverimage);
			int widht = this.getWindowManager().getDefaultDisplay().getWidth();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widht, coverHeight(widht));
			coverView.setLayoutParams(params);
			TextView titleView = (TextView) headView.findViewById(R.id.title);
			titleView.setText(jinJiDetail.getName());

			// Only the type-20 header swaps a substring of the host in the cover URL before
			// loading it.
			ImageLoader
					.getInstance()
					.displayImage(
							imgUrl
									.replace("image.dev.shopsite","image.prd.shopsite"), coverView);

			jinJiDetailList.addHeaderView(headView);

		}
		// 类型 40：只显示文字描述
		if (jinJiDetail.getType().equals("40")) {
			LinearLayout headView = new LinearLayout(context);
			headView.setOrientation(LinearLayout.VERTICAL);
			headView.setBackgroundColor(getResources().getColor(R.color.white));
			// AbsListView.LayoutParams is used because this view is a direct child of the
			// ListView.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			headView.setLayoutParams(params);
			headView.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView textView = new TextView(context);
			textView.getPaint().setFakeBoldText(true);
			textView.setTextSize(16);
			textView.setTextColor(getResources().getColor(R.color.maxblack));
			textView.setText(jinJiDetail.getDescribe());
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			headView.addView(textView);
			jinJiDetailList.addHeaderView(headView);
		}

		// Runs for every type, after any header has been added.
		initList();
	}

	void initList() {
		adapter = new JinJiDetailListAdp(context, details, queue);
		jinJiDetailList.setAdapter(adapter);
		// Only a canComment value of "1" loads comments; otherwise the comment bar is hidden for
		// good.
		if (jinJiDetail.getCanCommnet().equals("1")) {
			getCommentList(true);
		} else {
			commentLinearLayout.setVisibility(View.GONE);
		}

		// Stock is fetched whether or not comments are enabled.
		getStock();

	}

	/**
	 * Index of the first detail in the next 20-item stock window, raised by 20 after each
	 * successful stock response.
	 */
	private int stockNum = 0;

	void getStock() {
		// Collects product ids as a bracketed, comma-separated list, such as [7,9,12].
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("[");
			// A full window is taken when 20 items remain from stockNum; with 45 items, the
			// windows 0 to 19 and 20 to 39 use this branch and 40 to 44 the else branch.
			if (stockNum + 20 <= details.size()) {
				// The first 19 items of the window get a trailing comma; the 20th is handled below
				// so the list ends without one.
				for (int i = stockNum; i < stockNum + 20 - 1; i++) {
					String productId = details.get(i).getMallProductId();
					if (!TextUtils.isEmpty(productId)) {
						buffer.append(details.get(i).getMallProduct().getId()
								+ ",");
					}

				}
				String productId = details.get(stockNum + 20 - 1)
						.getMallProductId();
				if (details.size() == 0) {
					return;
				}
				if (!TextUtils.isEmpty(productId)) {
					buffer.append(details.get(stockNum + 20 - 1)
							.getMallProduct().getId());
				} else {
					// When the last item has no product, the comma left by the previous id is
					// removed instead, turning [7,9, into [7,9 before the bracket closes it.
					buffer.deleteCharAt(buffer.lastIndexOf(","));
				}
				buffer.append("]");
			} else {
				for (int i = stockNum; i < details.size() - 1; i++) {
					String productId = details.get(i).getMallProductId();
					if (!TextUtils.isEmpty(productId)) {
						buffer.append(details.get(i).getMallProduct().getId()
								+ ",");
					}
				}
				String productId = details.get(details.size() - 1)
						.getMallProductId();
				if (details.size() == 0) {
					return;
				}
				if (!TextUtils.isEmpty(productId)) {
					buffer.append(details.get(details.size() - 1)
							.getMallProduct().getId());
				} else {
					buffer.deleteCharAt(buffer.lastIndexOf(","));
				}
				buffer.append("]");
			}

		} catch (Exception e) {

		}

		// The catch above swallows any exception from building, so the request below goes out with
		// whatever the buffer holds at that point.
		Log.i("---------stockurl",
				"https://rest.shopsite.example/v4/wms/list-mall-product-mku-stock.html?mallProductIds=" + buffer.toString());
		// 20-second timeout and no retries for stock lookups.
		StringRequest request = new StringRequest("https://rest.shopsite.example/v4/wms/list-mall-product-mku-stock.html?mallProductIds="
				+ buffer.toString(), new Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (BaseJsonAnaly.analyOK(response)) {
					Log.i("-----stock", response);
					JSONObject json;
					try {
						json = new JSONObject(response);
						json = json.getJSONObject("data");
						json = json.getJSONObject("mallProductMkuStock");

						// Keys of mallProductMkuStock are product ids; each value is stored on the
						// matching product as a string.
						Iterator<String> iterator = json.keys();
						while (iterator.hasNext()) {
							String id = iterator.next();
							// The scan starts at stockNum but runs to the end of the list, and
							// stops at the first detail whose product id matches.
							for (int k = stockNum; k < details.size(); k++) {
								String productId = details.get(k)
										.getMallProductId();
								if (!TextUtils.isEmpty(productId)) {
									if (details.get(k).getMallProduct().getId()
											.equals(id)) {
										details.get(k)
												.getMallProduct()
												.setMallProductSkuStock(
														json.getString(id));
										break;
									}
								}
							}

						}
						// The adapter is refreshed only after the windows starting at 0 and 20;
						// later windows only change the data.
						if (stockNum <= 20) {
							adapter.update();
						}
						// With 45 items, stockNum becomes 20, 40 and then 60, where the chain
						// stops; a failed or non-OK response stops it too, as nothing advances or
						// re-calls.
						stockNum = stockNum + 20;
						if (details.size() > stockNum) {
							getStock();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		request.setRetryPolicy(new DefaultRetryPolicy(
				20000, 0, 1.0f));
		queue.add(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commonBackLayout:
				back();
				break;
			case R.id.likeIamgeView:
				// The selected state means collected, so a tap toggles it.
				if(likeView.isSelected()){
					unLikeJinJi();
				}else{
					likeJinJi();
				}
				break;
			case R.id.commonRight:
				createShareImg();
				break;
			default:
				break;
		}

	}

	public void createShareImg() {
		dialogUtil.showDialog(getString(R.string.loading));
		// A URL ending in /covers/a.jpg gives picName /a.jpg, whose leading slash share() relies
		// on when joining it to the share directory.
		if (!TextUtils.isEmpty(imgUrl)) {
			picName = imgUrl.substring(imgUrl.lastIndexOf("/"),
					imgUrl.length());
			// The download runs off the main thread; the handler then dismisses the dialog and
			// calls share with the result.
			new Thread(new Runnable() {

				@Override
				public void run() {
					boolean dowload = FileUtil.downloadShareImage(imgUrl,
							picName);
					if (dowload) {
						handler.obtainMessage(IMAGE_OK).sendToTarget();
					} else {
						handler.obtainMessage(IMAGE_FAIL).sendToTarget();
					}

				}
			}).start();
		} else {
			// Without a cover the share goes out with no picture.
			dialogUtil.cancelDialog();
			share(false);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	void back() {
		// Finishes, then plays the reverse slide so leaving mirrors the way in.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast,
				R.anim.slide_out_to_right_fast);

	}

	// 列表相关
	ArrayList<CommentDetails> commentDetails;

	CommentListAdp commentListAdp;

	private LinearLayout commentLinearLayout;

	String id;

	private EditText commentEditText;

	CustomListView commentList;

	private View commentFlooter;

	/**
	 * List position of the comment last tapped; -1 until the first tap.
	 */
	int currentClick = -1;

	/**
	 * Request codes used when opening the login screen from the comment, comment-like, sub-comment
	 * and like flows.
	 */
	private static int COMMENTLOGIN = 1001;

	private static int ZHANLOGIN = 1002;

	private static int CHILDCOMMENTLOGIN = 1003;

	private static int LIKELOGIN = 1004;

	String commentToken = "";

	/**
	 * Next comment page to request.
	 */
	int page = 1;
	
	/**
	 * Total comment count read from the first page's meta, kept as a string.
	 */
	private String totalCount;

	void comment() {
		// getToken also loads userInfo, which the COMMENTOK case uses to build the local comment.
		getToken();
		if (TextUtils.isEmpty(token)) {
			startActivityForResult(new Intent(context, LoginActivity.class), COMMENTLOGIN);
			return;
		}
		String text = commentEditText.getText().toString().trim();
		// Blank text is ignored with no dialog or message.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		dialogUtil.showDialog(getString(R.string.commenting));
		// Uri.encode keeps spaces and ampersands in the comment from breaking the query.
		StringRequest request = new StringRequest("https://rest.shopsite.example/v3/profile/create-mall-sale-comment.html?"
				+ "access-token=" + token + "&mallSaleId=" + saleId + "&comment=" + Uri.encode(text),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (BaseJsonAnaly.analyOK(response)) {
							try {
								// If the id can't be read, commentId keeps its previous value,
								// initially null, and COMMENTOK is still posted.
								commentId = new JSONObject(response).getJSONObject("data").getString("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							handler.obtainMessage(COMMENTOK).sendToTarget();
						} else {
							handler.obtainMessage(COMMENTFAIL).sendToTarget();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(NETERROR).sendToTarget();
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		queue.add(request);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread;
	 * every message dismisses the dialog first, including codes with no case such as NO_COMMENT.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			switch (msg.what) {
				case GET_SUCCESS:
					// After the first page, page becomes 2, so the next footer click asks for page
					// 2.
					page++;
					commentListAdp = new CommentListAdp(commentDetails, context,
							queue);

					commentList.setAdapter(commentListAdp);
					// The comment list becomes a footer of the detail list, below the sale's
					// items.
					jinJiDetailList.addFooterView(commentList);
					break;
				case COMMENT_PULLUP_NO:
					ToastUtil.showShort(context, R.string.to_get_data_failure);
					break;
				case COMMENT_PULLUP_NO_MORE:
					ToastUtil.showShort(context,
							getResources().getString(R.string.all_data_has_been_loaded));
					break;
				case COMMENT_PULLUP_SUCCESS:
					page++;
					// The comment adapter gets the new page, then the detail adapter is refreshed
					// as well, since the comment list sits in its footer.
					commentListAdp.upDataList(commentDetails);
					adapter.update();

					break;
				case GETDETAILLIST:// 拿到图片 和 里面获得商品号 查询库存

					name = jinJiDetail.getName();
					// An empty imgUrl here makes createShareImg share without a picture.
					imgUrl = jinJiDetail.getCover() == null ? "" : jinJiDetail.getCover().getAbsoluteMediaUrl();
					initListHead();
					break;
				case NETNOCONNECT:
					ToastUtil.showNetError(context);
					break;
				case NETERROR:
					ToastUtil.showNetError(context);
					break;
				case JINJIDETAILFAIL:
					ToastUtil.showShort(context, R.string.to_get_data_failure);
					break;
				case NODETAIL:
					ToastUtil.showShort(context, R.string.not_get_to_the_data);
					break;

				case IMAGE_OK:// 下载成功
					share(true);
					break;
				case IMAGE_FAIL:
					share(false);
					break;
				case LIKESUCCESS:
					ToastUtil.showShort(context, getString(R.string.collect_success));
					likeView.setSelected(true);

					// The local collect table is changed only after the server confirms.
					dao.open();
					dao.save(id);
					dao.close();

					break;
				case LIKEFAIL:
					ToastUtil.showShort(context,
							getString(R.string.network_request_failure));
					break;
				case UNLIKESUCCESS:
					likeView.setSelected(false);
					dao.open();
					dao.delete(id);
					dao.close();
					break;

				case COMMENTOK:
					// When no comment page was ever shown, an empty adapter and the footer are
					// created here so the new comment has somewhere to appear.
					if (commentListAdp == null) {
						commentListAdp = new CommentListAdp(new ArrayList<CommentDetails>(),
								context, queue);// 评论列表没取到：新建并显示
						commentList.setAdapter(commentListAdp);
						jinJiDetailList.addFooterView(commentList);
					}
					// The new comment is built locally from the edit text and userInfo, with zero
					// likes and sub-comments, rather than being fetched again.
					CommentDetails mDetails = new CommentDetails();
					mDetails.setLikeCount("0");
					mDetails.setIsCurrentUserLike("0");
					mDetails.setComment(
							commentEditText.getText().toString().trim());
					mDetails.setId(commentId);
					mDetails.setSubCommentCount("0");
					CrmUser crmUser = new CrmUser();
					crmUser.setId(userInfo.getId());
					crmUser.setName(userInfo.getName());
					if (userInfo.getAvatar_url() != null) {
						Avatar avatar = new Avatar();
						avatar.setAbsoluteMediaUrl(userInfo.getAvatar_url());
						crmUser.setAvatar(avatar);
					}
					mDetails.setCrmUser(crmUser);
					commentListAdp.updata(mDetails);
					// The text is cleared only after it has been copied into mDetails.
					commentEditText.setText("");
					adapter.update();
					ToastUtil.showShort(context, R.string.comment_ok);
					break;
				case COMMENTFAIL:
					ToastUtil.showShort(context, R.string.comment_fail);
					break;
				case ZHAN_SUCCESS:
					commentListAdp.upZhan();
					adapter.update();
					break;
			}
		}

		;
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so queued requests are not processed after the screen is
		// gone.
		queue.stop();
	}

	/**
	 * Re-reads the user table on every call, so a login that happened in between is picked up.
	 */
	public void getToken() {
		UserInfoDao userInfoDao = new UserInfoDao(context);
		userInfoDao.open();
		userInfo = userInfoDao.getUserInfo();
		userInfoDao.close();
		token = userInfo.getToken();
	}

	private UserInfo userInfo;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (jinJiDetail != null
				&& jinJiDetail.getCanCommnet().equals("1")) {
			// getLastVisiblePosition counts headers, but adapter.getCount counts only detail
			// items; with one header and 10 items, the bar shows once position 10, the last item,
			// or the comment footer is visible.
			if (jinJiDetailList.getLastVisiblePosition() >= adapter.getCount()) {
				commentLinearLayout.setVisibility(View.VISIBLE);
			} else {
				commentLinearLayout.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private ImageView likeView;

	private JinJiCollectDao dao;
	private String name;
	String imgUrl;

	/**
	 * 分享
	 */
	ShareView shareView;
	ShareObj shareObj;
	SharedPreferencesUtil spfUtil;
	String token;
	String picName;
	DialogUtil dialogUtil;
	private String commentId=null;

	void share(boolean issharepic) {
		// picName begins with a slash, so it joins the share directory path directly.
		localPicPath = issharepic ? SDUtil.getShareDirPath() + picName : null;
		shareObj = new ShareObj();
		shareObj.setTitle(name);
		shareObj.setDescribe(jinJiDetail == null ? "" : jinJiDetail.getDescribe());
		shareObj.setPicPath(localPicPath);
		// The shared link is built from saleId.
		shareObj.setUrl("http://prd.storefront.example/embed/mall-sale/view.html?id=" + saleId);
		shareView = ShareUtil.show(this, shareObj, commonRight);
	}

	String localPicPath;

	/**
	 * Message codes for the handler; only their distinctness matters.
	 */
	private static final int GET_SUCCESS = 1;

	private static final int NO_COMMENT = 3;

	private static final int COMMENT_PULLUP_FAIL = 4;

	private static final int COMMENT_PULLUP_SUCCESS = 33;

	private static final int COMMENT_PULLUP_NO_MORE = 34;

	private static final int COMMENT_PULLUP_NO = 35;

	private static final int IMAGE_OK = 257;

	private static final int IMAGE_FAIL = 258;

	private static final int NODETAIL = 66;

	private static final int JINJIDETAILFAIL = 67;

	private static final int LIKESUCCESS = 129;

	private static final int LIKEFAIL = 131;

	private static final int NETERROR = 68;

	private static final int NETNOCONNECT = 276;

	private static final int UNLIKESUCCESS = 4097;

	private static final int GETDETAILLIST = 65;

	private static final int COMMENTOK = 274;

	private static final int COMMENTFAIL = 275;

	private static final int ZHAN_SUCCESS = 277;

}
