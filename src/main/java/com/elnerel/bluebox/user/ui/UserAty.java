/*
 * Shows the signed-in user's screen: avatar, name, counts, and a content area that switches
 * between order, coupon and collection fragments. onCreate wires the views and helpers, then calls
 * init, which reads the stored token. With no token init opens login; otherwise it shows the
 * current tab and fetches the profile with Volley. The network callbacks post codes to handler,
 * which closes the loading dialog and then fills the views, sends the user back to login, or shows
 * a network error. onActivityResult runs init again after login or settings, and a cancelled login
 * moves the user to the home screen.
 */
package com.elnerel.bluebox.user.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import com.elnerel.bluebox.common.view.AtyComBtmView;
import com.elnerel.bluebox.jinji.ui.JinJiAty;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.elnerel.bluebox.user.bluebox.ui.BlueBoxActivity;
import com.elnerel.bluebox.user.collect.ui.CollectFrm;
import com.elnerel.bluebox.user.coupon.ui.CouponFrm;
import com.elnerel.bluebox.user.json.UserJsonAnaly;
import com.elnerel.bluebox.user.order.ui.OrderFrm;
import com.elnerel.bluebox.user.setting.ui.SysSettingAty;
import com.elnerel.bluebox.user.setting.ui.UserSettingAty;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的界面：个人信息 + 订单/现金券/收藏 三个 Fragment
 */
public class UserAty extends FragmentActivity implements View.OnClickListener {
	Context context;
	ImageView userAvatar;
	TextView userName, userBlueBox, userOrder, userCoupon, userCollect;
	View userSetting, userSysSetting;
	AtyComBtmView commonBottom;
	ShopCartShowUtil shopCartShowUtil;
	RequestQueue queue;
	DialogUtil dialogUtil;
	UserInfoDao userInfoDao;
	UserInfo userInfo;
	String token;
	int curTab;/**0 订单，1 现金券，2 收藏**/
	/**
	 * One cached fragment per tab, indexed like curTab; showTab creates each one on first use and
	 * reuses it after that through detach and attach.
	 */
	Fragment[] frms = new Fragment[3];
	/**
	 * Request codes that onActivityResult checks.
	 */
	final int GO_LOGIN = 1;
	final int GO_SETTING = 2;
	/**
	 * Time of the last back press in milliseconds. It starts at 0, so 0 + 1500 is always below the
	 * current time and the first press only shows the toast.
	 */
	long mBackPressed;
	/**
	 * Window in milliseconds in which a second back press exits.
	 */
	static final int TIME_INTERVAL = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);/*Fragment 由 init() 重新建立，不恢复旧的，否则重建时与新的叠在一起*/
		context = this;
		GAUtil.addToGA(this, "user_activity");
		setContentView(R.layout.activity_user);
		findViews();
		setListener();
		commonBottom.config(this, AtyComBtmView.UserIndex);
		shopCartShowUtil = new ShopCartShowUtil(context);
		// This activity has its own queue, which onDestroy stops.
		queue = Volley.newRequestQueue(context);
		dialogUtil = new DialogUtil(context);
		userInfoDao = new UserInfoDao(context);
		// init must run after the DAO, queue and dialog helper exist, because it and loadUser use
		// them.
		init();
	}

	void findViews() {
		userAvatar = (ImageView) findViewById(R.id.userAvatar);
		userName = (TextView) findViewById(R.id.userName);
		userSetting = findViewById(R.id.userSetting);
		userSysSetting = findViewById(R.id.userSysSetting);
		userBlueBox = (TextView) findViewById(R.id.userBlueBox);
		userOrder = (TextView) findViewById(R.id.userOrder);
		userCoupon = (TextView) findViewById(R.id.userCoupon);
		userCollect = (TextView) findViewById(R.id.userCollect);
		commonBottom = (AtyComBtmView) findViewById(R.id.commonBottom);
	}

	void setListener() {
		userSetting.setOnClickListener(this);
		userSysSetting.setOnClickListener(this);
		userBlueBox.setOnClickListener(this);
		userOrder.setOnClickListener(this);
		userCoupon.setOnClickListener(this);
		userCollect.setOnClickListener(this);
	}

	/*没有 token 去登录，有则加载个人信息和当前 Fragment*/
	void init() {
		// The database is opened only for this read and closed at once; getUserInfo must return a
		// non-null object or the next call throws.
		userInfoDao.open();
		token = userInfoDao.getUserInfo().getToken();
		userInfoDao.close();
		if (TextUtils.isEmpty(token)) {
			// The result arrives in onActivityResult under GO_LOGIN.
			startActivityForResult(new Intent(context, LoginActivity.class), GO_LOGIN);
		} else {
			// The tab is shown before the profile request, so the fragment can load while the
			// profile is on the way.
			showTab(curTab);
			loadUser();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back, so the cart number in the bottom bar reflects
		// changes made on other screens.
		commonBottom.setNumber(shopCartShowUtil.getNumber());
	}

	void loadUser() {
		// handleMessage closes this dialog for each outcome: 65, 67 or 68.
		dialogUtil.showDialog(getString(R.string.loading));
		StringRequest request = new StringRequest("https://rest.shop.example/v3/profile/view-crm-user.html?access-token=" + token
				+ "&fields=id,email,name,params,mobile,birthday&expand=avatar,baseGender,omSaleOrderCount,crmCouponCount,crmUserLikeMallProductCount,mallBlueBoxCount,currentMallBlueBox", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				userInfo = UserJsonAnaly.analyUserInfo(response);
				// 65 when parsing gave a UserInfo, 67 when it gave null, which is taken as an
				// expired token.
				handler.obtainMessage(userInfo == null ? 67 : 65).sendToTarget();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handler.obtainMessage(68).sendToTarget();
			}
		});
		// 10-second timeout, 0 retries, backoff multiplier 1.0, so a slow server fails once after
		// 10 s and leads to code 68.
		request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, 1.0f));
		queue.add(request);
	}

	void showUser() {
		// userInfo must be set; handler calls this only for code 65, right after a successful
		// parse.
		ImageLoader.getInstance().displayImage(userInfo.getAvatar_url(), userAvatar);
		userName.setText(userInfo.getName());
		userOrder.setText("订单 " + userInfo.getOmSaleOrderCount());
		userCoupon.setText("现金券 " + userInfo.getCrmCouponCount());
		userCollect.setText("收藏 " + userInfo.getCrmUserLikeMallProductCount());
		String status = userInfo.getCurrentMallBlueBox();
		// A space and the status are appended only when the status is non-empty: count 2 with an
		// empty status shows just the label and 2.
		userBlueBox.setText("蓝盒子 " + userInfo.getBlueBoxNum() + (TextUtils.isEmpty(status) ? "" : " " + status));
	}

	/*切换 Fragment：旧的 detach（未到的应答仍有宿主），新的 attach 时重新加载*/
	void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The old tab's fragment is detached before curTab changes. On the first call its slot is
		// still null, so nothing is detached. When init calls again with the same tab, the same
		// fragment is detached and then attached in one transaction.
		if (frms[curTab] != null) ft.detach(frms[curTab]);
		curTab = index;
		if (frms[index] == null) {
			// Any index other than 0 or 1 gets CollectFrm.
			if (index == 0) {
				frms[index] = new OrderFrm();
			} else if (index == 1) {
				frms[index] = new CouponFrm();
			} else {
				frms[index] = new CollectFrm();
			}
			// Added to userContent only the first time; later visits go through attach.
			ft.add(R.id.userContent, frms[index]);
		} else {
			ft.attach(frms[index]);
		}
		// Commits even when state has already been saved, for example during onActivityResult. A
		// change made then can be lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Created while the activity is being built on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed first, whatever the code.
			dialogUtil.cancelDialog();
			switch (msg.what) {
			case 65:
				showUser();
				break;
			case 67:// token 失效，重新登录
				ToastUtil.showShort(context, R.string.for_failure_to_obtain_user_information_please_login_again);
				startActivityForResult(new Intent(context, LoginActivity.class), GO_LOGIN);
				break;
			// Network error or timeout: the screen stays as it is and nothing retries.
			case 68:
				ToastUtil.showNetError(context);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Cases that open another screen break and reach the slide animation below; tab clicks
		// return early so no transition runs.
		switch (v.getId()) {
		case R.id.userSetting:
			// Started for a result so that coming back runs init and reloads the profile.
			startActivityForResult(new Intent(context, UserSettingAty.class), GO_SETTING);
			break;
		case R.id.userSysSetting:
			startActivity(new Intent(context, SysSettingAty.class));
			break;
		case R.id.userBlueBox:
			startActivity(new Intent(context, BlueBoxActivity.class));
			break;
		case R.id.userOrder:
			showTab(0);
			return;
		case R.id.userCoupon:
			showTab(1);
			return;
		case R.id.userCollect:
			showTab(2);
			return;
		}
		overridePendingTransition(R.anim.slide_in_from_right_fast, R.anim.slide_out_to_left_fast);
	}

	/*Fragment 的结果由 super 分发*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from settings reloads for any result code; login counts only with RESULT_OK.
		// Example: login returning RESULT_CANCELED takes the else branch and leaves this screen
		// through goHome.
		if (requestCode == GO_SETTING || (requestCode == GO_LOGIN && resultCode == RESULT_OK)) {
			init();
		} else if (requestCode == GO_LOGIN) {
			goHome();
		}
	}

	void goHome() {
		startActivity(new Intent(context, JinJiAty.class));
		finish();
		// Called after finish so the fade covers both this screen closing and the home screen
		// opening.
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a press at t=1000 shows the toast and stores 1000. Another press at t=2400
			// gives 2500 >= 2400 and finishes. A press at t=2600 instead shows the toast again and
			// starts a new window.
			if (mBackPressed + TIME_INTERVAL >= System.currentTimeMillis()) {
				// After finish the event still falls through to super.onKeyDown.
				finish();
			} else {
				ToastUtil.showShort(context, R.string.press_an_exit);
				mBackPressed = System.currentTimeMillis();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue made in onCreate.
		queue.stop();
	}
}
