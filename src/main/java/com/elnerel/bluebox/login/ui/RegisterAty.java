/*
 * Registration screen: the user enters a mobile number, requests a code, then submits number, code
 * and password. onClick trims and checks the input and stores it in the str fields that both
 * requests read. The code request reports its outcome with a toast straight from the Volley
 * callback; the register request shows a loading dialog and routes its result through handler,
 * which on success returns the token with RESULT_OK. Leaving by back returns RESULT_CANCELED.
 */
package com.elnerel.bluebox.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.login.json.LoginJsonAnaly;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册：手机号 + 短信验证码 + 密码，成功后带 token 返回
 */
public class RegisterAty extends Activity implements View.OnClickListener {

	View commonBackLayout;
	TextView commonBackName, commonTitle;
	EditText registerMobile, registerVerifyCode, registerPassword;
	TextView registerGetVerifyCode;
	Button registerRegister;

	Context context;
	RequestQueue queue;
	DialogUtil dialogUtil;

	/**
	 * Filled by onClick just before a request; getVerifyCode and register read these instead of
	 * the views.
	 */
	String strMobile, strVerifyCode, strPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_register);
		// Registers the screen with GAUtil under a fixed name.
		GAUtil.addToGA(this, "register_activity");
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		findViews();
		setListener();
		commonBackName.setText(R.string.login);
		commonTitle.setText("注册");
	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);
		registerMobile = (EditText) findViewById(R.id.registerMobile);
		registerVerifyCode = (EditText) findViewById(R.id.registerVerifyCode);
		registerGetVerifyCode = (TextView) findViewById(R.id.registerGetVerifyCode);
		registerPassword = (EditText) findViewById(R.id.registerPassword);
		registerRegister = (Button) findViewById(R.id.registerRegister);
	}

	void setListener() {
		commonBackLayout.setOnClickListener(this);
		registerGetVerifyCode.setOnClickListener(this);
		registerRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			backNothing();
			break;
		case R.id.registerGetVerifyCode:
			// The code request needs only the mobile number; the other inputs are not read here.
			strMobile = registerMobile.getText().toString().trim();
			if (TextUtils.isEmpty(strMobile)) {
				ToastUtil.showShort(context, R.string.please_input_mobile_phone_no);
			} else {
				getVerifyCode();
			}
			break;
		case R.id.registerRegister:
			strMobile = registerMobile.getText().toString().trim();
			// Checks run in screen order and stop at the first empty field, so only one message
			// shows per tap.
			if (TextUtils.isEmpty(strMobile)) {
				ToastUtil.showShort(context, R.string.please_input_mobile_phone_no);
				break;
			}
			strVerifyCode = registerVerifyCode.getText().toString().trim();
			if (TextUtils.isEmpty(strVerifyCode)) {
				ToastUtil.showShort(context, "请输入验证码");
				break;
			}
			strPassword = registerPassword.getText().toString().trim();
			if (TextUtils.isEmpty(strPassword)) {
				ToastUtil.showShort(context, R.string.please_input_password);
				break;
			}
			register();
			break;
		}
	}

	// 获取验证码
	void getVerifyCode() {
		// Uri.encode escapes the number so characters such as + or spaces cannot change the query.
		StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/send-register-token.html" + "?mobile=" + Uri.encode(strMobile), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Volley delivers this on the main thread, so the toast is shown directly without
				// going through handler.
				if (BaseJsonAnaly.analyOK(response)) {
					ToastUtil.showShort(context, "验证码发送成功");
				} else {
					ToastUtil.showShort(context, BaseJsonAnaly.analyFailedReason(response));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.showNetError(context);
			}
		});
		queue.add(request);
	}

	// 注册，data 即 token
	void register() {
		// The dialog stays up until handler runs, which cancels it for every message type.
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest(Method.POST, "https://rest.shop.example/v3/profile/register.html", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (BaseJsonAnaly.analyOK(response)) {
					// what 65 carries the token string parsed from the response; 67 carries the
					// server's failure reason.
					handler.obtainMessage(65, LoginJsonAnaly.analyToken(response)).sendToTarget();
				} else {
					handler.obtainMessage(67, BaseJsonAnaly.analyFailedReason(response)).sendToTarget();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();
			}
		}) {

			// 手机号、验证码和密码放在 POST 表单里，不进 URL
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the body, so the values are whatever the
				// str fields hold at send time; registerToken carries the code the user typed.
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", strMobile);
				map.put("registerToken", strVerifyCode);
				map.put("password", strPassword);
				return map;
			}
		};
		queue.add(request);
	}

	/**
	 * Created on the main thread, so messages posted from the network callbacks are handled there
	 * and can touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				Intent data = new Intent();
				data.putExtra("token", (String) msg.obj);
				// The caller receives the token under the extra "token".
				setResult(Activity.RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
				break;
			case 67:
				ToastUtil.showShort(context, (String) msg.obj);
				break;
			case 68:
				ToastUtil.showNetError(context);
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backNothing();
	}

	void backNothing() {
		// Marks the result cancelled so the caller can tell leaving apart from a finished
		// registration.
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left_fast, R.anim.slide_out_to_right_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers once the screen is destroyed.
		queue.stop();
	}
}
