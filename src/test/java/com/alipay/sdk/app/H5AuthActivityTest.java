package com.alipay.sdk.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class H5AuthActivityTest {

	@Test
	public void showsTheAuthPageOrFinishesWithoutOne() {
		String url = "https://m.alipay.com/auth";
		// The url extra is the page to load; an intent without it makes the activity finish at
		// once, as the last assertion checks.
		H5AuthActivity aty = Robolectric.buildActivity(H5AuthActivity.class, new Intent().putExtra("url", url)).setup().get();
		ViewGroup content = aty.findViewById(android.R.id.content);
		// The WebView sits as the first child of the first child of the content view, so a layout
		// change here breaks this cast.
		WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertFalse(aty.isFinishing());
		// 页面里唤起支付宝的链接不交给网页；没装支付宝时什么也不打开
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?appId=1"));
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(aty).getNextStartedActivity());
		// 页面里点到下一页，返回键先回到上一页
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url + "/next");
		// Two history entries make the first back go back inside the page; with one left, back
		// finishes the activity.
		shadowOf(webView).pushEntryToHistory(url);// 网页的浏览记录：两页
		shadowOf(webView).pushEntryToHistory(url + "/next");
		aty.onBackPressed();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(aty.isFinishing());
		aty.onBackPressed();
		assertTrue(aty.isFinishing());

		assertTrue(Robolectric.buildActivity(H5AuthActivity.class, new Intent()).setup().get().isFinishing());
	}
}
