/*
 * Runs the login entry screen and finishes a login however it was started. A worker thread has
 * ResourceMgr copy a video, and the screen then plays it full-size on a loop. Registration,
 * password login (JXLoginAty) and WeChatLogin each end with an access token. saveUserInfo uses
 * that token to fetch the profile and stores it through UserInfoDao. loginOk then sets the result,
 * starts requests that sync liked items into local DAOs and registers the push device id, then
 * finishes. A single main-thread Handler is the hub: the copy thread and the Volley callbacks all
 * post numbered messages to it. It shares usertoken, dataSource and dialogUtil with the request
 * methods.
 */
package com.elnerel.bluebox.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.sqlite.dao.JinJiCollectDao;
import com.elnerel.bluebox.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.bluebox.common.sqlite.dao.SheSaidCollectDao;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ResourceMgr;
import com.elnerel.bluebox.common.util.SharedPreferencesUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.common.wechat.login.WeChatLogin;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.bean.CollectGood;
import com.elnerel.bluebox.user.collect.json.CollectJsonAnaly;
import com.elnerel.bluebox.user.json.UserJsonAnaly;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LoginActivity extends Activity implements View.OnClickListener {

	ImageView loginClose;
	VideoView loginVideo;
	TextView loginRegister;
	Button loginJXLogin;
	ImageView loginWeChatIcon;

	ResourceMgr resourceMgr;

	Context context;
	/**
	 * Window size in pixels, used as the video view's layout size so the video fills the screen.
	 */
	int width, height;
	/**
	 * False until initVideo has run. videoPlay uses it to wire up the controller and listener only
	 * once.
	 */
	boolean initVideoOk;
	MediaController mediaController;
	RequestQueue queue;
	String videoPath;

	WeChatLogin weChatLogin;


	/**
	 * Request codes for startActivityForResult. onActivityResult treats both the same way.
	 */
	final int REGISTER = 1;
	final int JX_LOGIN = 2;

	DialogUtil dialogUtil;
	/**
	 * Set only in handler case 65, from the stored user record. saveCollect, network and
	 * registerDevice all read it afterwards.
	 */
	String usertoken;
	/**
	 * Written by the response callback in network() and read in handler case 257.
	 */
	ArrayList<CollectGood> dataSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_login);
		GAUtil.addToGA(this,R.string.login_activity);
		queue = Volley.newRequestQueue(context);

		width = AppUtil.getWindowWidth(context);
		height = AppUtil.getWindowHeight(context);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		findViews();
		setListener();
		loginVideo.setLayoutParams(params);

		loadVideo();

	}

	void findViews() {
		loginClose = (ImageView) findViewById(R.id.loginClose);
		loginVideo = (VideoView) findViewById(R.id.loginVideo);
		loginRegister = (TextView) findViewById(R.id.loginRegister);
		loginJXLogin = (Button) findViewById(R.id.loginJXLogin);
		loginWeChatIcon = (ImageView) findViewById(R.id.loginWeChatIcon);
	}

	void setListener() {
		loginClose.setOnClickListener(this);
		loginRegister.setOnClickListener(this);
		loginJXLogin.setOnClickListener(this);
		loginWeChatIcon.setOnClickListener(this);
	}

	void loadVideo() {

		// The copy runs off the main thread. resourceMgr is assigned here before message 1 is
		// posted, so the handler reads it only after it exists.
		new Thread(new Runnable() {
			@Override
			public void run() {
				resourceMgr = new ResourceMgr(context);
				resourceMgr.copyVideo();
				handler.obtainMessage(1).sendToTarget();
			}
		}).start();

	}

	public void videoPlay() {
		if (!initVideoOk) {
			initVideo();
		} else {
			startPlay();
		}
	}

	void initVideo() {
		mediaController = new MediaController(context);
		// The controller is attached but hidden, so no playback controls appear over the video.
		mediaController.setVisibility(View.GONE);
		loginVideo.setMediaController(mediaController);
		mediaController.setMediaPlayer(loginVideo);

		// Restarting from the completion listener makes the video loop.
		loginVideo.setOnCompletionListener(VideoCompletionListener);
		startPlay();
		initVideoOk = true;
	}

	void startPlay() {
		// The path is set again on each call, so playback reopens the file from the start.
		loginVideo.setVideoPath(videoPath);
		loginVideo.start();
	}

	void stopPlay() {
		if (loginVideo.isPlaying()) {
			loginVideo.stopPlayback();
		}
	}

	MediaPlayer.OnCompletionListener VideoCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			startPlay();
		}
	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Case 1 comes from the copy thread. The copied file's path is read and playback
				// begins.
				videoPath = resourceMgr.getVideoPath();
				videoPlay();
				break;
			// Any stored user is cleared and the new one saved. usertoken is then read back from
			// the stored record rather than from msg.obj.
			case 65:
				UserInfo userInfo = (UserInfo) msg.obj;
				UserInfoDao dao = new UserInfoDao(context);
				dao.open();
				dao.clearUserInfo();
				if (!dao.exists(userInfo)) {
					dao.saveUserInfo(userInfo);
				}
				usertoken = dao.getUserInfo().getToken();
				dao.close();
				dialogUtil.cancelDialog();
				loginOk();
				break;
			// 67 (profile not parsed) and 68 (request error) show the same toast and keep the
			// screen open.
			case 67:
			case 68:
				dialogUtil.cancelDialog();
				ToastUtil.showShort(context,R.string.for_failure_to_obtain_user_information_please_login_again);
				break;
			// Posted from onActivityResult before the profile is fetched. It resets "counts" to
			// empty and "tokentocustomer" to "new" in the "count" preferences.
			case 81:
				SharedPreferences sharePrefernces = context.getSharedPreferences("count", Context.MODE_PRIVATE);
				sharePrefernces.edit();
				sharePrefernces.edit().putString("counts", "").putString("tokentocustomer", "new").commit();
				break;
			// The local MeiWU table is wiped and refilled with the good id of each CollectGood in
			// dataSource.
			case 257:
				MeiWUCollectDao mdao = new MeiWUCollectDao(context);
				mdao.open();
				mdao.deleteAll();
				Log.i("--------", dataSource.size() + "");
				for (int i = 0; i < dataSource.size(); i++) {
					mdao.save(dataSource.get(i).getGood().getId());
				}
				mdao.close();
				break;
			// Sent when the liked-product request fails.
			case 258:
				finish();
				overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// mediaController is non-null only after initVideo. Before that, message 1 starts playback
		// instead.
		if (loginVideo != null && mediaController != null) {
			startPlay();
		}
		// The WeChat flow leaves this app. wechatLogin stores an action flag, and on return the
		// flag, login status and token are read back from SharedPreferencesUtil. Status 0 means
		// success. Afterwards status becomes 1, the token is emptied and the action reset, so the
		// same result is not handled on a later resume.
		if (weChatLogin != null) {
			SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(context);
			String action = spfUtil.getAction();
			if (action.equals(getString(R.string.action_we_chat_login))) {
				int status = spfUtil.getLoginStatus();
				if (status == 0) {
					String token = spfUtil.getLoginToken();
					saveUserInfo(token);
				} else {
					ToastUtil.showShort(context, R.string.we_chat_login_failed);
				}
				spfUtil.setLoginStatus(1);
				spfUtil.setLoginToken("");
				spfUtil.setAction(getString(R.string.action_nothing));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loginVideo != null && loginVideo.isPlaying()) {
			stopPlay();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause already stops a playing video. This catches the case where playback is running
		// again by onStop.
		stopPlay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginRegister:
			Intent register = new Intent(context, RegisterAty.class);
			startActivityForResult(register,REGISTER);
			overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			break;
		case R.id.loginJXLogin:
			Intent jx = new Intent(context, JXLoginAty.class);
			startActivityForResult(jx, JX_LOGIN);
			overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
			// Choosing password login stores iswxlogin=false in the "count" preferences.
			SharedPreferences count = LoginActivity.this.getSharedPreferences("count", Context.MODE_PRIVATE);
			count.edit().putBoolean("iswxlogin", false).commit();
			break;
		case R.id.loginWeChatIcon:
			wechatLogin();
			break;
		case R.id.loginClose:
			stopPlay();
			backNothing();
			break;
		}
	}

	void wechatLogin() {
		weChatLogin = new WeChatLogin(LoginActivity.this);
		SharedPreferencesUtil spfUtil = new SharedPreferencesUtil(context);
		// The action is saved before the external login starts, so onResume can tell it is
		// returning from that flow.
		spfUtil.setAction(getString(R.string.action_we_chat_login));
		weChatLogin.weChatLogin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Register and password login both return the token under "token". Cancelled results are
		// ignored, and RESULT_OK without data closes this screen.
		if (resultCode == RESULT_OK && (requestCode == JX_LOGIN || requestCode == REGISTER)) {
			if (data != null) {
				handler.obtainMessage(81).sendToTarget();
				String token = data.getStringExtra("token");
				saveUserInfo(token);
			} else {
				backNothing();
			}
		}
	}

	/**
	 * Runs only when the push service reports a non-empty device id. The reply is only logged, and
	 * any exception is caught so it cannot interrupt loginOk.
	 */
	void registerDevice(final String token) {
		try {
			CloudPushService pushService = AlibabaSDK.getService(CloudPushService.class);
			final String deviceId = pushService.getDeviceId();
			if (!TextUtils.isEmpty(deviceId)) {
				// The token goes in the query string and the device id in the POST form body.
				StringRequest request = new StringRequest(Method.POST, "https://rest.shop.example/v3/profile/register-android-device-id.html?access-token=" + token, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("------register", response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}) {

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("androidDeviceId", deviceId);
						return map;
					}
				};
				queue.add(request);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The request uses Volley's default GET. The fields and expand parameters choose which profile
	 * parts come back. On success the token is copied onto the parsed UserInfo so it is stored
	 * with the profile.
	 */
	void saveUserInfo(final String token) {
		dialogUtil = new DialogUtil(context);
		dialogUtil.showDialog(getString(R.string.is_getting_user_information_please_later));
		StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/view-crm-user.html?access-token=" + token
				+ "&fields=id,email,name,params,mobile,birthday&expand=avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,mallBlueBoxCount,currentMallBlueBox", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				UserInfo userInfo = UserJsonAnaly.analyUserInfo(response);
				if (userInfo != null) {
					userInfo.setToken(token);
					handler.obtainMessage(65, userInfo).sendToTarget();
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
	}
	/**
	 * Two independent GET requests, one per local table. Each response clears its table before the
	 * OK check, so a non-OK reply leaves the table empty. Errors are ignored.
	 */
	void saveCollect(){
		StringRequest requestjinji=new StringRequest("https://rest.shop.example/v3/profile/list-crm-user-like-home-jin-ji.html?fields=homeJinJiId&access-token="+usertoken, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				JinJiCollectDao dao=new JinJiCollectDao(context);
				dao.open();
				dao.deleteAll();
				if (BaseJsonAnaly.analyOK(response)) {
					try {
						JSONObject obj=new JSONObject(response);
						JSONObject datas=obj.getJSONObject("data");
						JSONArray arr=datas.getJSONArray("items");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject collect=(JSONObject) arr.get(i);
							// The table stores only the id field named in the request's fields
							// parameter.
							dao.save(collect.getString("homeJinJiId"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dao.close();
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		
		StringRequest requestshesaid=new StringRequest("https://rest.shop.example/v3/profile/list-crm-user-like-home-ta-shuo.html?fields=homeTaShuoId&access-token="+usertoken, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				SheSaidCollectDao dao=new SheSaidCollectDao(context);
				dao.open();
				dao.deleteAll();
				if (BaseJsonAnaly.analyOK(response)) {
					try {
						JSONObject obj=new JSONObject(response);
						JSONObject datas=obj.getJSONObject("data");
						JSONArray arr=datas.getJSONArray("items");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject collect=(JSONObject) arr.get(i);
							dao.save(collect.getString("homeTaShuoId"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dao.close();
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		queue.add(requestjinji);
		queue.add(requestshesaid);
	}

	@Override
	public void onBackPressed() {
		// backNothing sets the result and calls finish before the default back handling runs.
		backNothing();
		super.onBackPressed();
	}

	/**
	 * The result is set before finish so the caller gets RESULT_OK with isLogin. The follow-up
	 * requests are only queued here, and their callbacks run after finish.
	 */
	void loginOk() {
		Intent intent = new Intent();
		intent.putExtra("isLogin", true);
		setResult(RESULT_OK, intent);
		saveCollect();
		network(usertoken);
		registerDevice(usertoken);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
	}

	/**
	 * The parameter shadows the field. loginOk passes the field's value.
	 */
	void network(String usertoken) {
		String url = "https://rest.shop.example/v3/profile/list-crm-user-like-mall-product.html?fields=id&expand=mallProduct&access-token=" + usertoken;
		StringRequest request = new StringRequest(Method.GET, url, new Response.Listener<String>() {
			// 这里返回源json数据
			@Override
			public void onResponse(String response) {
				dataSource = CollectJsonAnaly.analyCollectList(response);
				if (dataSource != null) {
					// Only a list that parses triggers the DAO refill in case 257.
					handler.obtainMessage(257, response).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(258).sendToTarget();
			}
		});
		// 10000 ms timeout, 0 retries and backoff multiplier 1.0 mean a single attempt that fails
		// after about 10 seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
		queue.add(request);
	}

	void backNothing() {
		Intent data = new Intent();
		// "goHome"=true goes with RESULT_CANCELED, so the caller can tell the user left without
		// logging in.
		data.putExtra("goHome", true);
		setResult(Activity.RESULT_CANCELED, data);
		finish();
		overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
