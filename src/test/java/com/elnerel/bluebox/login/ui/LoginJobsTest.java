/*
 * Drives the login flows in Robolectric against StubServer. LoginActivity hands off to JXLoginAty,
 * RegisterAty or WXEntryActivity, and each child's result has to be passed back by hand with
 * receiveResult before LoginActivity can load the profile and finish. Outcomes are read from
 * toasts, from the local tables through UserInfoDao and BaseDao, and from the seeded account in
 * StubServer's data. Tests that end logged in cancel everything still queued on the login screen.
 */
package com.elnerel.bluebox.login.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.push.CloudPushService;
import com.android.volley.Request;
import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.sqlite.dao.BaseDao;
import com.elnerel.bluebox.common.util.ResourceMgr;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.shopcart.ui.ShopCartAty;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;
import com.elnerel.bluebox.wxapi.WXEntryActivity;

import java.net.URL;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import server.StubServer;

/** 登录、注册、微信登录：从 LoginActivity 起，对着替身服务器 */
public class LoginJobsTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginWithMobileAndPasswordStoresProfileLikesAndDevice() throws Exception {
		// Likes are recorded on the server for the seeded account before logging in, so the login
		// is expected to copy them down: jinji id 3 and tashuo id 2 are checked in the local
		// tables further on.
		String t = StubServer.token(MOBILE);
		new URL("https://rest.shop.example/v3/profile/crm-user-like-home-jin-ji.html?homeJinJiId=3&access-token=" + t).openStream().close();
		new URL("https://rest.shop.example/v3/profile/crm-user-like-home-ta-shuo.html?homeTaShuoId=2&access-token=" + t).openStream().close();
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		// videoPath is set only some time after the activity starts, so the video view is checked
		// after it appears: it must hold the path ResourceMgr gives and be in the START state.
		waitUntil(() -> login.videoPath != null);
		assertEquals(new ResourceMgr(app).getVideoPath(), shadowOf(login.loginVideo).getVideoPath());
		assertEquals(ShadowVideoView.START, shadowOf(login.loginVideo).getCurrentVideoState());

		tap(login.findViewById(R.id.loginJXLogin));
		IntentForResult jx = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(JXLoginAty.class.getName(), jx.intent.getComponent().getClassName());
		JXLoginAty aty = jxLogin(jx.intent, MOBILE, "123456");
		waitUntil(aty::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());

		// Robolectric does not pass results between activities by itself; here JXLoginAty's result
		// intent, carrying the token, is delivered to LoginActivity, which must then log in and
		// finish with RESULT_OK.
		shadowOf(login).receiveResult(jx.intent, Activity.RESULT_OK, shadowOf(aty).getResultIntent());
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		UserInfo user = user();
		assertEquals(shadowOf(aty).getResultIntent().getStringExtra("token"), user.getToken());
		assertEquals("小蓝", user.getName());
		assertEquals(MOBILE, user.getMobile());
		// Polled rather than asserted because the like lists may still be arriving after
		// LoginActivity has finished; each table must hold exactly one id.
		waitUntil(() -> "2".equals(ids("meiwucollection")) && "3".equals(ids("jinjicollection")) && "2".equals(ids("shesaidcollection")));
		String device = AlibabaSDK.getService(CloudPushService.class).getDeviceId();
		// The push service's device id has to reach the server record of the account, read back
		// through serverUser.
		waitUntil(() -> device.equals(serverUser().optString("androidDeviceId")));
		login.queue.cancelAll(r -> true); // 登录后还在路上的应答不带进下一个测试
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordBadProfileAndNetErrorAndCloseReturnsWithoutLogin() {
		// One JXLoginAty takes every attempt in turn: empty mobile, then empty password, each with
		// its own toast, then a wrong password refused by the server, and the screen stays open
		// each time.
		JXLoginAty aty = jxLogin(new Intent(app, JXLoginAty.class), "", "123456");
		assertEquals(app.getString(R.string.please_input_mobile_phone_no), ShadowToast.getTextOfLatestToast());
		jxLogin(aty, MOBILE, "");
		assertEquals(app.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
		jxLogin(aty, MOBILE, "654321");
		waitUntil(() -> app.getString(R.string.login_failed_please_check_the_username_and_password).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(aty.isFinishing());

		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		tap(login.findViewById(R.id.loginJXLogin));
		// A result carrying the token "bad" makes the profile request fail, so LoginActivity must
		// stay open with the please-login-again toast.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("token", "bad"));
		waitUntil(() -> app.getString(R.string.for_failure_to_obtain_user_information_please_login_again).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		tap(login.findViewById(R.id.loginClose));
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertNull(user().getToken());

		StubServer.stop(); // 请求失败：下一个测试的 @Before 重新启动
		// aty is the JXLoginAty from the start of this test, still open; with correct credentials
		// only the stopped server can cause the failure.
		jxLogin(aty, MOBILE, "123456");
		waitUntil(() -> app.getString(R.string.network_request_failure).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(aty.isFinishing());
	}

	@Test
	public void registerWithSmsCodeLogsTheNewAccountIn() throws Exception {
		String mobile = "13900139000";
		LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
		tap(login.findViewById(R.id.loginRegister));
		IntentForResult reg = shadowOf(login).getNextStartedActivityForResult();
		RegisterAty aty = start(RegisterAty.class, reg.intent);
		type(aty, R.id.registerMobile, mobile);
		tap(aty.findViewById(R.id.registerGetVerifyCode));
		waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The code is looked up from StubServer after the send toast, once the server has answered
		// the send request for this mobile.
		type(aty, R.id.registerVerifyCode, StubServer.smsCode(mobile));
		type(aty, R.id.registerPassword, "abcdef");
		tap(aty.findViewById(R.id.registerRegister));
		// 验证码与密码在 POST 表单里，不在 URL 里
		Request<?> sent = onlyRequest(aty.queue);
		assertEquals(Request.Method.POST, sent.getMethod());
		assertEquals("https://rest.shop.example/v3/profile/register.html", sent.getUrl());
		// The form body is decoded as UTF-8 and searched for the password pair; the exact URL
		// above already shows there is no query string.
		assertTrue(new String(sent.getBody(), "UTF-8").contains("password=abcdef"));
		waitUntil(aty::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());

		// The registration result goes to LoginActivity the same way a JX login result does, and
		// it must log the new account in.
		shadowOf(login).receiveResult(reg.intent, Activity.RESULT_OK, shadowOf(aty).getResultIntent());
		waitUntil(login::isFinishing);
		login.queue.cancelAll(r -> true);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(mobile, user().getMobile());
		// The expected name ends with 9000, the last four digits of 13900139000.
		assertEquals("用户9000", user().getName());
	}

	@Test
	public void weChatLoginCancelledShowsFailureAndLogsNobodyIn() {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
		tap(c.get().findViewById(R.id.loginWeChatIcon));
		Intent wx = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		// WXEntryActivity finishes during setup without any WeChat response; the failure toast is
		// expected only after LoginActivity is paused and resumed, as on coming back from that
		// screen.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, wx).setup().get().isFinishing());
		c.pause().resume();
		assertEquals(app.getString(R.string.we_chat_login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(c.get().isFinishing());
		assertNull(user().getToken());
	}

	@Test
	public void cartWithoutLoginLoadsAfterTheLogin() {
		// With nobody logged in the cart must start LoginActivity for a result; results are then
		// passed back up the chain, JXLoginAty to LoginActivity to the cart, which must then load
		// its list and liked items.
		ShopCartAty cart = start(ShopCartAty.class, new Intent(app, ShopCartAty.class));
		IntentForResult toLogin = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		LoginActivity login = start(LoginActivity.class, toLogin.intent);
		tap(login.findViewById(R.id.loginJXLogin));
		IntentForResult jx = shadowOf(login).getNextStartedActivityForResult();
		JXLoginAty aty = jxLogin(jx.intent, MOBILE, "123456");
		waitUntil(aty::isFinishing);
		shadowOf(login).receiveResult(jx.intent, shadowOf(aty).getResultCode(), shadowOf(aty).getResultIntent());
		waitUntil(login::isFinishing);
		login.queue.cancelAll(r -> true);
		shadowOf(cart).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		waitUntil(() -> texts(cart.findViewById(R.id.shopCartList)).contains("牛仔外套") && texts(cart.findViewById(R.id.myLike)).contains("碎花连衣裙"));
		assertFalse(cart.isFinishing());
	}

	static void type(Activity aty, int id, String text) {
		((EditText) aty.findViewById(id)).setText(text);
	}

	/**
	 * Starts a fresh JXLoginAty; the overload below reuses an open one, retyping both fields so no
	 * earlier input is left.
	 */
	JXLoginAty jxLogin(Intent intent, String mobile, String password) {
		return jxLogin(start(JXLoginAty.class, intent), mobile, password);
	}

	JXLoginAty jxLogin(JXLoginAty aty, String mobile, String password) {
		type(aty, R.id.loginMobile, mobile);
		type(aty, R.id.loginPassword, password);
		tap(aty.findViewById(R.id.loginLogin));
		return aty;
	}

	/** 替身服务器里种子账户的记录 */
	static JSONObject serverUser() {
		try {
			// The seeded account is the first entry of the users array; any JSON error becomes an
			// AssertionError so callers need not declare exceptions.
			return StubServer.data().getJSONArray("users").getJSONObject(0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	UserInfo user() {
		UserInfoDao dao = new UserInfoDao(app);
		dao.open();
		UserInfo u = dao.getUserInfo();
		dao.close();
		return u;
	}

	/** 本地点赞表里的 id，逗号相连 */
	String ids(String table) {
		BaseDao dao = new BaseDao(app);
		dao.open();
		// Only the id column, sorted by id, so ids 2 and 3 give "2,3" whatever the insert order;
		// an empty table gives a string of length zero.
		Cursor c = dao.getSqlDb().query(table, new String[]{"id"}, null, null, null, null, "id");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(sb.length() > 0 ? "," : "").append(c.getString(0));
		c.close();
		dao.close();
		return sb.toString();
	}
}
