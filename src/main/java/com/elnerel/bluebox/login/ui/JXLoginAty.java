/*
 * Runs the password login screen. It reads a mobile number and a password, rejects either if
 * blank, and POSTs them through Volley. The token that LoginJsonAnaly parses out of the reply is
 * returned to the calling activity. Volley callbacks post numbered messages to a Handler, which
 * closes the progress dialog and either returns the token under "token" with RESULT_OK or shows a
 * toast. Leaving by the back layout or the back key returns RESULT_CANCELED with no data.
 */
package com.elnerel.bluebox.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.elnerel.bluebox.common.util.DialogUtil;
import com.elnerel.bluebox.common.util.GAUtil;
import com.elnerel.bluebox.common.util.ToastUtil;
import com.elnerel.bluebox.login.json.LoginJsonAnaly;
import com.elnerel.bluebox.user.setting.ui.ResetPasswordAty;

import java.util.HashMap;
import java.util.Map;

public class JXLoginAty extends Activity implements View.OnClickListener {

	View commonBackLayout;
	TextView commonBackName, commonTitle;
	EditText loginMobile, loginPassword;
	Button loginLogin;
	TextView loginForgetPassword;

	Context context;
	RequestQueue queue;
	DialogUtil dialogUtil;

	/**
	 * Filled in onClick just before login() is called, and read later by getParams when Volley
	 * builds the request body, so they must be set before the request is queued.
	 */
	String strMobile, strPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_jx_login);
		GAUtil.addToGA(this,R.string.jx_login_activity);
		// One queue per screen; onDestroy stops it.
		queue = Volley.newRequestQueue(context);
		findViews();
		setListener();
		commonBackName.setText(getResources().getString(R.string.welcome));
		commonTitle.setText(getResources().getString(R.string.login));

	}

	void findViews() {
		commonBackLayout = findViewById(R.id.commonBackLayout);
		commonBackName = (TextView) findViewById(R.id.commonBackName);
		commonTitle = (TextView) findViewById(R.id.commonTitle);

		loginMobile = (EditText) findViewById(R.id.loginMobile);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		loginLogin = (Button) findViewById(R.id.loginLogin);
		loginForgetPassword = (TextView) findViewById(R.id.loginForgetPassword);

	}

	void setListener() {
		commonBackLayout.setOnClickListener(this);
		loginLogin.setOnClickListener(this);
		loginForgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commonBackLayout:
			backNothing();
			break;
		case R.id.loginLogin:
			// trim() makes whitespace-only input count as empty. The mobile is checked first, so
			// at most one toast appears per click.
			strMobile = loginMobile.getText().toString().trim();
			if (TextUtils.isEmpty(strMobile)) {
				ToastUtil.showShort(context, R.string.please_input_mobile_phone_no);
				return;
			}
			strPassword = loginPassword.getText().toString().trim();
			if (TextUtils.isEmpty(strPassword)) {
				ToastUtil.showShort(context, R.string.please_input_password);
				return;
			}
			login();
			break;
		case R.id.loginForgetPassword:
			Intent i=new Intent(context,ResetPasswordAty.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
			break;
		}
	}

	void login() {
		
		// A new dialog is made for each attempt, and the handler cancels it for every outcome.
		dialogUtil=new DialogUtil(context);
		dialogUtil.showDialog(getString(R.string.logging));
		StringRequest request = new StringRequest(Method.POST, "https://rest.shop.example/v3/profile/authorize.html",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						String token = LoginJsonAnaly.analyToken(response);
						
						// A reply with no parsable token goes to message 67, the bad-credentials
						// toast, not the network-error toast.
						if (token != null) {
							handler.obtainMessage(65, token).sendToTarget();
						} else {
							handler.obtainMessage(67).sendToTarget();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley reports connection failures, timeouts and non-success HTTP
						// statuses here, and all of them become message 68.
						handler.obtainMessage(68).sendToTarget();
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", strMobile);
				map.put("password", strPassword);
				return map;
			}

		};

		queue.add(request);

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs before the switch, so the dialog closes even for a message code with no case.
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				String token = msg.obj.toString();
				Intent data = new Intent();
				// LoginActivity.onActivityResult reads this "token" extra and uses it to fetch the
				// user profile.
				data.putExtra("token", token);
				setResult(Activity.RESULT_OK, data);
				finish();
				overridePendingTransition(
						R.anim.slide_in_from_right_fast,
						R.anim.slide_out_to_left_fast);
				break;
			case 67:
				ToastUtil.showLong(context,R.string.login_failed_please_check_the_username_and_password);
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
		// No data Intent is attached. LoginActivity acts only on RESULT_OK, so it ignores this
		// result.
		setResult(Activity.RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_in_from_right_fast,R.anim.slide_out_to_left_fast);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers once the screen is destroyed.
		queue.stop();
	}

}
