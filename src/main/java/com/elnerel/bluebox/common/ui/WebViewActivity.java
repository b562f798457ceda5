/*
 * In-app browser for a URL passed in the intent extras, with a back label and title, a share
 * button and a like toggle for the item given by the "id" extra. Sharing downloads the item's
 * image on a worker thread, and the handler then opens the share view with or without that
 * picture. Liking needs a stored access token; without one the login screen opens, and a
 * successful login returns here to retry. Server results come back as handler messages that update
 * the toggle and the local collect table, while the chrome client swaps the page for a fullscreen
 * landscape player view.
 */
package com.elnerel.bluebox.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.ShareObj;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.sqlite.dao.SheSaidCollectDao;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.FileUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.SDUtil;
import com.elnerel.bluebox.common.util.ShareUtil;
import com.elnerel.bluebox.common.util.SharedPreferencesUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.view.ShareView;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

/**
 * 内嵌的webView
 */
public class WebViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the login screen; a RESULT_OK with this code re-runs likeSheSaid.
	 */
	private static final int LIKELOGIN = 1001;
	View commonBackLayout;
	TextView commonBackName, commonTitle;
	ImageView commonRight;
	private ImageView likeSheSaid;
	WebView webView;
	Context context;
	/**
	 * url, backName, title, imgUrl and id come from the extras; picName, localPicPath and token
	 * are set later by sharing and login checks.
	 */
	String url, backName, title, imgUrl, picName, id, localPicPath, token;
	SharedPreferencesUtil spfUtil;
	ShareObj shareObj;
	DialogUtil dialogUtil;
	ShareView shareView;
	private RequestQueue queue;
	/**
	 * Created and opened only when id is non-empty; the like paths are guarded by the same check.
	 */
	private SheSaidCollectDao dao;
	/**
	 * Holds the player view while a page is in fullscreen, while ll, the normal content, is
	 * hidden.
	 */
	private FrameLayout fullScreenLayout;
	private View ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_webview);
		Bundle bundle = getIntent().getExtras();
		// All view lookup, request-queue creation, loading and listener setup happen only when
		// extras are present.
		if (bundle != null) {
			findViews();
			url = bundle.getString("url");
			backName = bundle.getString("backName");
			title = bundle.getString("title");
			imgUrl = bundle.getString("imgUrl");
			id = bundle.getString("id");
			GAUtil.addToGA(this, getString(R.string.web_view_activity) + "_" + url);
			// A null or empty backName shows as an empty label instead.
			String name = "";
			if (!TextUtils.isEmpty(backName))
				name = backName;
			commonBackName.setText(name);
			commonTitle.setText(title);
			queue = Volley.newRequestQueue(context);
			dialogUtil = new DialogUtil(context);
			webView.loadUrl(url);

			setListener();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停 WebView 不是pauseTimers停掉全局timers
		webView.onPause();
	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		commonRight = (ImageView) findViewById(R.id.commonRight);
		webView = (WebView) findViewById(R.id.webView);
		fullScreenLayout = (FrameLayout) findViewById(R.id.fragmet);
		ll = findViewById(R.id.webViewll);
		likeSheSaid = (ImageView) findViewById(R.id.likeSheSaid);
	}

	void setListener() {
		likeSheSaid.setOnClickListener(this);
		commonBackLayout.setOnClickListener(this);
		commonRight.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);

		// Appends an app-specific suffix to the default user agent so pages can recognize this
		// client.
		webView.getSettings().setUserAgentString((webView.getSettings().getUserAgentString() + getString(R.string.web_view_user_agent)));

		webView.setWebChromeClient(new MyWebChromeClient());
		// 设置WebViewClient
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link here keeps navigation inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);// 当点击详情加载本页面
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		// The initial toggle state reflects whether this id is already saved locally; the dao
		// stays open after this query.
		if (!TextUtils.isEmpty(id)) {
			dao = new SheSaidCollectDao(context);
			dao.open();
			if (dao.query(id))
				likeSheSaid.setSelected(true);
			else
				likeSheSaid.setSelected(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			back();
			break;
		case R.id.commonRight:
			createShareImg();
			break;
		case R.id.likeSheSaid:
			// Toggles by current state: selected sends the unlike request, unselected sends the
			// like request; nothing happens when id is empty.
			if (!TextUtils.isEmpty(id)) {
				if (likeSheSaid.isSelected())
					unLikeSheSaid();
				else
					likeSheSaid();
			}
			break;
		}
	}

	void share(boolean hasPic) {
		// picName begins with "/" because it is cut at the last slash, e.g. imgUrl ".../img/a.jpg"
		// gives "/a.jpg" appended to the share directory path.
		localPicPath = hasPic ? SDUtil.getShareDirPath() + picName : null;
		shareObj = new ShareObj();
		shareObj.setTitle(title);
		shareObj.setPicPath(localPicPath);
		shareObj.setUrl(url);
		shareView = ShareUtil.show(this, shareObj, commonRight);
	}

	/**
	 * Downloads on a worker thread because it is network I/O, then posts 257 on success or 258 on
	 * failure so the handler can close the dialog and share on the main thread.
	 */
	public void createShareImg() {
		dialogUtil.showDialog(getString(R.string.loading));
		if (!TextUtils.isEmpty(imgUrl)) {
			picName = imgUrl.substring(imgUrl.lastIndexOf("/"));
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.obtainMessage(FileUtil.downloadShareImage(imgUrl, picName) ? 257 : 258).sendToTarget();
				}
			}).start();
		} else {
			dialogUtil.cancelDialog();
			share(false);
		}
	}

	void likeSheSaid() {
		// getToken either sets the token or opens the login screen; in the latter case the request
		// is sent only after login returns RESULT_OK.
		getToken();
		if (!TextUtils.isEmpty(token))
			like("crm-user-like-home-ta-shuo.html", 129, 131);
	}

	void unLikeSheSaid() {
		getToken();
		if (!TextUtils.isEmpty(token))
			like("crm-user-unlike-home-ta-shuo.html", 97, 99);
	}

	/** 点赞/取消点赞：成功发 ok，失败发 fail */
	void like(String path, final int ok, final int fail) {
		// The path picks like or unlike; like reports 129 or 131 and unlike reports 97 or 99, with
		// a non-OK body or a network error both giving the fail code.
		queue.add(new StringRequest("https://rest.shop.example/v3/profile/" + path + "?access-token=" + token + "&homeTaShuoId=" + id,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handler.obtainMessage(BaseJsonAnaly.analyOK(response) ? ok : fail).sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.obtainMessage(fail).sendToTarget();
					}
				}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled login leaves the toggle unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case LIKELOGIN:
				likeSheSaid();
				break;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super already finishes the activity; back() adds the slide-out transition.
		back();
	}

	void back() {
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the WebView after super.onDestroy to release its resources along with the
		// activity.
		webView.destroy();
	}

	public void getToken() {// 是否登录，获取TOKEN
		UserInfoDao dao = new UserInfoDao(context);
		dao.open();
		// The token field is assigned only when non-empty; otherwise it keeps its earlier value
		// and the login screen opens.
		String token = dao.getUserInfo().getToken();
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivityForResult(intent, LIKELOGIN);
		} else {
			this.token = token;
		}
	}

	/**
	 * Entering fullscreen forces landscape, hides the normal layout and hosts the player view;
	 * leaving reverses each step and restores portrait.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			ll.setVisibility(View.GONE);
			fullScreenLayout.setVisibility(View.VISIBLE);
			fullScreenLayout.addView(view);

		}

		@Override
		public void onHideCustomView() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 退出全屏
			fullScreenLayout.removeAllViews();
			fullScreenLayout.setVisibility(View.GONE);
			ll.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 257 and 258 finish sharing with or without the picture, 129 and 97 apply like and unlike
	 * success, and 131 and 99 show a network-failure toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 257:
				dialogUtil.cancelDialog();
				share(true);
				break;
			case 258:
				dialogUtil.cancelDialog();
				share(false);
				break;
			// Success marks the toggle and saves the id, reopening the dao around the write and
			// closing it afterward.
			case 129:
				ToastUtil.showShort(context, getResources().getString(R.string.collect_success));
				likeSheSaid.setSelected(true);
				dao.open();
				dao.save(id);
				dao.close();
				break;
			case 131:
				ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));
				break;
			// Unlike success updates the toggle and removes the id locally without showing a
			// toast.
			case 97:
				likeSheSaid.setSelected(false);
				dao.open();
				dao.delete(id);
				dao.close();
				break;
			case 99:
				ToastUtil.showShort(context, getResources().getString(R.string.network_request_failure));
				break;

			default:
				break;
			}
		};
	};

}
