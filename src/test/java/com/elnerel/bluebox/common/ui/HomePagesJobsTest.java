package com.elnerel.bluebox.common.ui;

import static org.junit.Assert.*;
import static com.elnerel.bluebox.jinji.ui.JinJiJobsTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.sqlite.dao.SheSaidCollectDao;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.goodthings.ui.GoodsListAty;
import com.elnerel.bluebox.jinji.ui.JinJiAty;
import com.elnerel.bluebox.jinji.ui.JinJiDetailAty;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.shesaid.ui.SheSaidAty;
import com.elnerel.bluebox.shopcart.ui.ShopCartAty;
import com.elnerel.bluebox.user.order.ui.OrderDetailAty;
import com.elnerel.bluebox.wxapi.WXEntryActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import server.StubServer;

/** 闪屏、深链接、她说文章页，对着替身服务器 */
public class HomePagesJobsTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void splashShowsTheServersImageAndReportsTheVersionOfALoggedInUser() throws Exception {
		StartActivity guest = start(StartActivity.class, new Intent(app, StartActivity.class));
		// A guest splash loads the image but reports no version, so the seed user's appVersion
		// stays "".
		waitUntil(() -> guest.imgUrl != null);
		assertEquals("", db().getJSONArray("users").getJSONObject(0).optString("appVersion"));
		login();
		StartActivity s = start(StartActivity.class, new Intent(app, StartActivity.class));
		// With a user logged in, the splash also stores versionname "1" in the version prefs; wait
		// for both.
		waitUntil(() -> s.imgUrl != null && "1".equals(app.getSharedPreferences("version", Context.MODE_PRIVATE).getString("versionname", null)));
		// The version reported to the server is "android" followed by the version name.
		assertEquals("android1", db().getJSONArray("users").getJSONObject(0).optString("appVersion"));
		assertEquals("https://rest.shop.example/media/splash.jpg", s.imgUrl);
		// No animation runs before the 0.5-second delay.
		assertTrue(shadowOf(s.startImage).getAnimations().isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // 0.5 秒后淡入
		assertTrue(shadowOf(s.startImage).getAnimations().contains(s.animation));
	}

	@Test
	public void backOnTheSplashOpensNoScreenLater() {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup();
		// Back, then destroy; three seconds of looper time pass the jump delay, and no screen may
		// open.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void deepLinksOpenTheirScreens() {
		// Each row: link, expected screen, extra key, extra value; a null key means no extra is
		// checked.
		String[][] links = {{"bluebox://app/jinjiList", JinJiAty.class.getName(), null, null},
				{"bluebox://app/tashuoList", SheSaidAty.class.getName(), null, null},
				{"bluebox://app/cart", ShopCartAty.class.getName(), null, null},
				{"bluebox://app/jinjisaledetail/3", JinJiDetailAty.class.getName(), "saleId", "3"},
				{"bluebox://app/product/1", GoodsDetailAty.class.getName(), "productId", "1"},
				{"bluebox://app/productList/衬衫", GoodsListAty.class.getName(), "searchTerms", "衬衫"},
				{"bluebox://app/orderDetail/1", OrderDetailAty.class.getName(), "odrId", "1"}};
		for (String[] link : links) {
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]));
			// The manifest routes every link to SchemeAty.
			assertEquals(SchemeAty.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
			// create() alone is enough: SchemeAty forwards and finishes in onCreate.
			SchemeAty scheme = Robolectric.buildActivity(SchemeAty.class, view).create().get();
			Intent next = shadowOf(scheme).getNextStartedActivity();
			// The link is the message, so a failure names its row.
			assertEquals(link[0], link[1], next.getComponent().getClassName());
			if (link[2] != null) assertEquals(link[0], link[3], next.getStringExtra(link[2]));
			assertTrue(scheme.isFinishing());
		}
	}

	@Test
	public void articlePageLikesAfterLoginUnlikesAndShares() throws Exception {
		String url = "http://prd.storefront.example/embed/crm-article/view.html?id=101";
		WebViewActivity w = start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("backName", "她说")
				.putExtra("title", "如何挑一件衬衫").putExtra("imgUrl", "https://rest.shop.example/media/a1.jpg").putExtra("url", url).putExtra("id", "1"));
		assertEquals(url, shadowOf(w.webView).getLastLoadedUrl());
		// 未登录：先去登录，登录回来后赞上
		tap(w.findViewById(R.id.likeSheSaid));
		// Without a login, the like button opens LoginActivity for a result instead of liking.
		IntentForResult toLogin = shadowOf(w).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		login();
		// The token is stored before the result arrives, as after a real login; RESULT_OK then
		// makes the like go through.
		shadowOf(w).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
		waitUntil(() -> w.findViewById(R.id.likeSheSaid).isSelected());
		// A like is one server row plus one local collect row; unliking removes both.
		assertEquals(1, count("likes", "userId", "1", "kind", "tashuo", "targetId", "1"));
		assertTrue(collected("1"));
		tap(w.findViewById(R.id.likeSheSaid));
		waitUntil(() -> !w.findViewById(R.id.likeSheSaid).isSelected());
		assertEquals(0, count("likes", "userId", "1", "kind", "tashuo", "targetId", "1"));
		assertFalse(collected("1"));
		// 分享：微博关掉弹窗，微信交给微信
		tap(w.findViewById(R.id.commonRight));
		// The share view is made on the first tap, so wait for it and for the popup.
		waitUntil(() -> w.shareView != null && popup().isShowing());
		assertEquals("如何挑一件衬衫", w.shareObj.getTitle());
		assertEquals(url, w.shareObj.getUrl());
		// The share picture must be a non-empty file on disk.
		assertTrue(new File(w.shareObj.getPicPath()).length() > 0);
		tap(popup().getContentView().findViewById(R.id.shareSinaWeiBoLayout));
		assertFalse(popup().isShowing());
		tap(w.findViewById(R.id.commonRight));
		waitUntil(() -> popup().isShowing());
		tap(popup().getContentView().findViewById(R.id.shareWXFriendLayout));
		next(w, WXEntryActivity.class);
		// 请求失败
		StubServer.stop();
		tap(w.findViewById(R.id.likeSheSaid));
		waitToast(R.string.network_request_failure);
		assertFalse(w.findViewById(R.id.likeSheSaid).isSelected());
	}

	@Test
	public void leavingAFullScreenVideoGivesTheArticleBackItsScreen() {
		WebViewActivity w = start(WebViewActivity.class, new Intent(app, WebViewActivity.class).putExtra("title", "穿搭视频")
				.putExtra("url", "http://prd.storefront.example/embed/crm-article/view.html?id=101"));
		WebChromeClient chrome = shadowOf(w.webView).getWebChromeClient();
		// Showing a custom view sets FLAG_FULLSCREEN; hiding it must clear the flag, empty the
		// R.id.fragmet container and show the WebView again.
		chrome.onShowCustomView(new View(w), null);// 网页里的视频全屏播放
		int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		assertEquals(fullScreen, w.getWindow().getAttributes().flags & fullScreen);
		chrome.onHideCustomView();
		assertEquals(0, w.getWindow().getAttributes().flags & fullScreen);
		assertEquals(0, ((ViewGroup) w.findViewById(R.id.fragmet)).getChildCount());
		assertTrue(w.webView.isShown());
	}

	// ---- 小工具 ----
	boolean collected(String id) {
		// Reads the local collect table for articles, which liking and unliking keep in step.
		SheSaidCollectDao dao = new SheSaidCollectDao(app);
		dao.open();
		boolean liked = dao.query(id);
		dao.close();
		return liked;
	}
}
