/*
 * Splash screen that shows a server-provided launch image, reports the installed app version to
 * the server, and after three seconds opens JinJiAty. The background is sized to the full screen
 * and the image to the screen width at a 828:1088 ratio. Two flags decide when the image appears.
 * The 500 ms timer sets status, and a parsed response sets downloadOk, so whichever of the two
 * arrives second displays and fades in the image. The timers, the Volley callbacks and the handler
 * all run on the main thread, so these flags need no locking.
 */
package com.elnerel.bluebox.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.AppUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.jinji.ui.JinJiAty;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页面
 */
public class StartActivity extends Activity {

	/**
	 * Kept as a field because the version-update response callback reads versionName from it after
	 * version() has returned.
	 */
	private PackageInfo packageInfo;
	private SharedPreferences version;
	Context context;
	RequestQueue queue;
	String imgUrl;
	ImageView startImage, startBg;
	Animation animation;

	/**
	 * picHeight is derived from screenWidth in onCreate and used only for the image's layout
	 * params.
	 */
	int screenHeight, screenWidth, picHeight;
	/**
	 * status turns 1 once the 500 ms delay has passed, and downloadOk turns 1 once the image URL
	 * has been parsed; 0 means "not yet".
	 */
	int status, downloadOk;
	RelativeLayout.LayoutParams bgParams, picParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_start);

		GAUtil.addToGA(this, R.string.start_activity);

		GAUtil.addToGA(this);

		startImage = (ImageView) findViewById(R.id.startImage);
		startBg = (ImageView) findViewById(R.id.startBg);
		screenWidth = AppUtil.getWindowWidth(context);
		screenHeight = AppUtil.getWindowHeight(context);
		// Multiplies before dividing so integer division loses only the remainder, e.g. width 1080
		// gives 1080*1088/828 = 1175040/828 = 1419.
		picHeight = (screenWidth * 1088 / 828);
		bgParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		picParams = new RelativeLayout.LayoutParams(screenWidth, picHeight);// 828*1088

		startBg.setLayoutParams(bgParams);
		startImage.setLayoutParams(picParams);

		// Fades the image from 10% to full opacity over 1.2 s when it is shown.
		animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1200);

		queue = Volley.newRequestQueue(context);
		// Volley delivers the response on the main thread only after onCreate returns, so
		// resetting the flags just after queuing the request cannot overwrite a result.
		getImage();
		status = 0;
		downloadOk = 0;

		version();
		// If the URL is already parsed, the image is shown here; otherwise the handler's case 65
		// shows it when the response arrives.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				status = 1;
				if (downloadOk == 1) {
					ImageLoader.getInstance().displayImage(imgUrl, startImage);
					startImage.startAnimation(animation);
				}
			}
		}, 500);
		// Navigation happens after 3 s whether or not the image was ever loaded.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				intentCls(JinJiAty.class);
			}
		}, 3000);
	}

	/**
	 * Receives what 65 with the raw JSON for an OK response; what 67, sent for a non-OK response,
	 * falls to default and is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 65:// 启动图获取成功
				String json = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(json);
					// Expects data.image.absoluteMediaUrl; a missing key throws JSONException,
					// leaving downloadOk at 0 so no image is shown.
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject image = data.getJSONObject("image");
					imgUrl = image.getString("absoluteMediaUrl");
					downloadOk = 1;
					if (status == 1) {
						ImageLoader.getInstance().displayImage(imgUrl, startImage);
						startImage.startAnimation(animation);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The error listener is empty, so a network failure only leaves the image blank; the 3 s jump
	 * still happens.
	 */
	void getImage() {
		StringRequest mStringRequest = new StringRequest("https://rest.shop-api.example/v3/home/view-sys-splash-image.html?fields=name&expand=image", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (BaseJsonAnaly.analyOK(response)) {
					Log.i("------uuu", response);
					handler.obtainMessage(65, response).sendToTarget();
				} else {
					handler.obtainMessage(67).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
		queue.add(mStringRequest);
	}

	/**
	 * Finishing removes the splash from the back stack, so Back from the next screen does not
	 * return here; the transition is applied after finish.
	 */
	void intentCls(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
	}

	/**
	 * Reports the version when no name is stored or the stored name differs from the installed
	 * one; any exception, such as a missing package, is swallowed and nothing is reported.
	 */
	void version() {
		try {
			PackageManager packageManager = context.getPackageManager();
			this.packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = context.getSharedPreferences("version", Context.MODE_PRIVATE);
			String versionname = version.getString("versionname", null);
			if (TextUtils.isEmpty(versionname)) {
				putversionName("android" + packageInfo.versionName);
			} else {
				if (!packageInfo.versionName.equals(versionname)) {
					putversionName("android" + packageInfo.versionName);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);// 闪屏已关闭：不再打开首页
		// Stopping the queue halts dispatch of pending requests, so their callbacks do not touch
		// this finished activity.
		queue.stop();
	}

	/**
	 * Reads the locally stored user and contacts the server only when that user has a non-empty
	 * token; otherwise nothing is sent or stored, so the next launch tries again.
	 */
	void putversionName(final String versionName) {
		UserInfoDao dao = new UserInfoDao(context);
		dao.open();
		UserInfo userInfo = dao.getUserInfo();
		dao.close();

		if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
			String url = "https://rest.shop-api.example/v3/profile/update-version.html?access-token=" + userInfo.getToken() + "&version=" + versionName;
			Log.i("-------url", "version=" + versionName);
			StringRequest mStringRequest = new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Log.i("----versionname", response);
					// Any response, OK or not, stores the bare versionName without the "android"
					// prefix, which is the value version() compares against, so later launches
					// skip the report; on a network error nothing is stored and the report repeats
					// next launch.
					version.edit().putString("versionname", packageInfo.versionName).commit();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

				}
			});
			queue.add(mStringRequest);
		}
	}
}
