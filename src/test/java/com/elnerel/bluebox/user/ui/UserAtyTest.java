/*
 * Tests UserAty, the me-tab screen, both for a logged-in user and for a missing or stale login.
 * The first test keeps one activity across a recreate and then follows its buttons. The tabs swap
 * the fragment in userContent, the other entries are checked only by the intent they start, and
 * the settings screen is run for real so that its result code can be delivered back. The second
 * test checks that login is demanded first, and that cancelling it with goHome leaves for
 * JinJiAty.
 */
package com.elnerel.bluebox.user.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.view.ViewGroup;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.UserTest;
import com.elnerel.bluebox.user.collect.ui.CollectFrm;
import com.elnerel.bluebox.user.coupon.ui.CouponFrm;
import com.elnerel.bluebox.user.order.ui.OrderFrm;
import com.elnerel.bluebox.user.setting.ui.UserSettingAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

public class UserAtyTest extends UserTest {

	@Test
	public void meTabShowsProfileTabsEntriesAndFollowsTheSettings() throws Exception {
		login();
		// setup runs create, start and resume; recreate then rebuilds the activity as a
		// configuration change does, and get returns the new instance.
		ActivityController<UserAty> c = Robolectric.buildActivity(UserAty.class, new Intent()).setup();
		c.recreate(); // 旋转屏幕：重建后仍只有一个订单 Fragment
		UserAty aty = c.get();
		waitUntil(() -> texts(aty).contains("小蓝"));
		assertEquals(1, ((ViewGroup) aty.findViewById(R.id.userContent)).getChildCount());
		String t = texts(aty);
		// On failure, the message is the whole screen text.
		assertTrue(t, t.contains("订单 1") && t.contains("现金券 1") && t.contains("收藏 1") && t.contains("蓝盒子 3 挑选中"));
		assertTrue(aty.getSupportFragmentManager().findFragmentById(R.id.userContent) instanceof OrderFrm);
		tap(aty.findViewById(R.id.userCoupon));
		waitUntil(() -> aty.getSupportFragmentManager().findFragmentById(R.id.userContent) instanceof CouponFrm);
		tap(aty.findViewById(R.id.userCollect));
		waitUntil(() -> aty.getSupportFragmentManager().findFragmentById(R.id.userContent) instanceof CollectFrm);
		tap(aty.findViewById(R.id.userSysSetting));
		// These two entries are checked only by the screen name of the intent they start.
		assertEquals("SysSettingAty", screen(next()));
		tap(aty.findViewById(R.id.userBlueBox));
		assertEquals("BlueBoxActivity", screen(next()));

		// 设置页返回：昵称改过则头部更新；退出登录则去登录
		tap(aty.findViewById(R.id.userSetting));
		// The recorded intent is kept so that receiveResult can match it to its request code.
		IntentForResult setting = shadowOf(aty).getNextStartedActivityForResult();
		assertEquals("UserSettingAty", screen(setting.intent));
		// The nickname is changed on the server, outside the settings screen, so only a reload
		// after the result can show it.
		api("profile/update-crm-user.html?CrmUser%5Bname%5D=%E8%93%9D%E8%93%9D");
		UserSettingAty s = start(UserSettingAty.class, setting.intent);
		tap(s.findViewById(R.id.commonBackLayout));
		shadowOf(aty).receiveResult(setting.intent, shadowOf(s).getResultCode(), null);
		waitUntil(() -> texts(aty).contains("蓝蓝"));

		tap(aty.findViewById(R.id.userSetting));
		setting = shadowOf(aty).getNextStartedActivityForResult();
		s = start(UserSettingAty.class, setting.intent);
		tap(s.findViewById(R.id.userSettingExit));
		// Logout finishes the settings screen within the tap.
		assertTrue(s.isFinishing());
		shadowOf(aty).receiveResult(setting.intent, shadowOf(s).getResultCode(), null);
		assertEquals("LoginActivity", screen(shadowOf(aty).getNextStartedActivityForResult().intent));
	}

	@Test
	public void withoutLoginOrWithAStaleTokenLoginComesFirstAndCancelGoesHome() {
		// No login was made, so LoginActivity must be started at once.
		UserAty aty = start(UserAty.class, new Intent());
		IntentForResult login = shadowOf(aty).getNextStartedActivityForResult();
		assertEquals("LoginActivity", screen(login.intent));
		shadowOf(aty).receiveResult(login.intent, Activity.RESULT_CANCELED, new Intent().putExtra("goHome", true));
		assertEquals("JinJiAty", screen(shadowOf(aty).getNextStartedActivityForResult().intent));
		assertTrue(aty.isFinishing());

		staleLogin();
		UserAty again = start(UserAty.class, new Intent());
		// With a stale token the login screen comes later; peek leaves the intent in place for the
		// get below.
		waitUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
		assertEquals("LoginActivity", screen(shadowOf(again).getNextStartedActivityForResult().intent));
		// showedToast matches any toast shown, not just the latest one.
		assertTrue(ShadowToast.showedToast(again.getString(R.string.for_failure_to_obtain_user_information_please_login_again)));
	}
}
