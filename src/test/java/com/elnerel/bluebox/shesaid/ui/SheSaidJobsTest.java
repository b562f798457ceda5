package com.elnerel.bluebox.shesaid.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.ui.WebViewActivity;
import com.elnerel.bluebox.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.wxapi.WXEntryActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 她说：文章与故事列表、内嵌视频、故事详情，对着替身服务器 */
public class SheSaidJobsTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void feedShowsArticlesAndStoriesPagesRefreshesAndOpensThem() throws Exception {
		for (int i = 0; i < 20; i++) table("homeTaShuo").put(new JSONObject().put("id", "1" + i).put("articleId", "101"));
		ActivityController<SheSaidAty> controller = Robolectric.buildActivity(SheSaidAty.class, new Intent(app, SheSaidAty.class)).setup();
		SheSaidAty a = controller.get();
		waitUntil(() -> a.adapter != null);
		assertEquals(20, a.adapter.getCount());
		assertEquals("如何挑一件衬衫 | 2024-04-02 | 从面料到版型 | ", texts(row(a, 0)));
		assertEquals(0, a.adapter.getItemViewType(1));
		assertEquals("她的衣橱故事 | 2024-04-08 | 64人阅读 | ", texts(row(a, 1)));
		pull(a.storyList, -400);
		waitUntil(() -> a.adapter.getCount() == 23);
		assertEquals("三分钟叠衣法", a.storyItems.get(2).getArticle().getName());
		// 文章打开网页
		row(a, 0).findViewById(R.id.articleItemImg).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://prd.storefront.example/embed/crm-article/view.html?id=101", web.getStringExtra("url"));
		assertEquals("1", web.getStringExtra("id"));
		assertEquals("如何挑一件衬衫", web.getStringExtra("title"));
		// 从文章回来后仍能刷新
		controller.pause().stop().restart().resume();
		table("homeTaShuo").getJSONObject(0).put("articleId", "102");
		pull(a.storyList, 400);
		waitUntil(() -> a.adapter.getCount() == 20 && "三分钟叠衣法".equals(a.storyItems.get(0).getArticle().getName()));
		// 故事打开故事详情
		ListView list = a.storyList.findViewById(android.R.id.list);
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent story = shadowOf(a).getNextStartedActivity();
		assertEquals(StoryDetailAty.class.getName(), story.getComponent().getClassName());
		assertEquals("5", story.getStringExtra("storyId"));
		assertEquals("https://rest.shop.example/media/s5.jpg", story.getStringExtra("bgImgUrl"));
	}

	@Test
	public void articleVideoPlaysInline() {
		SheSaidAty a = start(SheSaidAty.class, new Intent(app, SheSaidAty.class));
		waitUntil(() -> a.adapter != null);
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.articleItemVideo).getVisibility());
		View video = row(a, 2).findViewById(R.id.articleItemVideo);
		assertEquals(View.VISIBLE, video.getVisibility());
		video.performClick();
		assertEquals(View.VISIBLE, a.homeVideoLayout.getVisibility());
		waitUntil(() -> shadowOf(a.homeVideo).getVideoPath() != null);
		assertTrue(shadowOf(a.homeVideo).getVideoPath().endsWith("/a2.mp4"));
		assertTrue(new File(shadowOf(a.homeVideo).getVideoPath()).length() > 0);
		a.homeVideoClose.performClick();
		assertEquals(View.GONE, a.homeVideoLayout.getVisibility());
	}

	@Test
	public void feedFallsBackToTheCacheOrShowsNoneWhenTheServerFailsOrIsEmpty() throws Exception {
		db().put("homeTaShuo", new JSONArray());
		SheSaidAty empty = start(SheSaidAty.class, new Intent(app, SheSaidAty.class));
		waitUntil(() -> empty.homeNone.getVisibility() == View.VISIBLE);
		StubServer.reset();
		SheSaidAty loaded = start(SheSaidAty.class, new Intent(app, SheSaidAty.class));
		waitUntil(() -> loaded.adapter != null);
		StubServer.stop();
		SheSaidAty cached = start(SheSaidAty.class, new Intent(app, SheSaidAty.class));
		waitUntil(() -> cached.adapter != null);
		assertEquals(3, cached.adapter.getCount());
		assertEquals("她的衣橱故事", cached.storyItems.get(1).getStory().getName());
		start(StoryDetailAty.class, new Intent(app, StoryDetailAty.class).putExtra("storyId", "5"));
		waitUntil(() -> app.getString(R.string.network_request_failure).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void storyPagesShowTheCoverAndImagesBuyAndShare() {
		StoryDetailAty s = start(StoryDetailAty.class, new Intent(app, StoryDetailAty.class).putExtra("storyId", "5")
				.putExtra("bgImgUrl", "https://rest.shop.example/media/s5.jpg"));
		waitUntil(() -> s.storyDtlViewPager.getAdapter() != null && page(s, "她的衣橱故事") != null);
		assertEquals(3, s.storyDtlViewPager.getAdapter().getCount());
		assertEquals("她的衣橱故事 | 一件衬衫的三种穿法 | 65" + app.getString(R.string.read_count) + " | 0" + app.getString(R.string.like_count) + " | ",
				texts(page(s, "她的衣橱故事")));
		page(s, "她的衣橱故事").findViewById(R.id.storyDtlCoverMore).performClick();
		assertEquals(1, s.storyDtlViewPager.getCurrentItem());
		assertEquals(View.VISIBLE, s.storyDtlDotLayout.getVisibility());
		s.storyDtlViewPager.setCurrentItem(2);
		waitUntil(() -> page(s, "主角") != null);
		page(s, "第一种").findViewById(R.id.storyDtlImg).performClick();
		assertNull(shadowOf(s).getNextStartedActivity());
		page(s, "主角").findViewById(R.id.storyDtlBuy).performClick();
		Intent goods = shadowOf(s).getNextStartedActivity();
		assertEquals(GoodsDetailAty.class.getName(), goods.getComponent().getClassName());
		assertEquals("1", goods.getStringExtra("productId"));
		assertEquals("StoryDtl", goods.getStringExtra("from"));
		page(s, "主角").findViewById(R.id.storyDtlShare).performClick();
		waitUntil(() -> s.shareView != null && popup().isShowing());
		assertEquals("她的衣橱故事", s.shareObj.getTitle());
		assertTrue(s.shareObj.getUrl().endsWith("?id=5"));
		assertTrue(new File(s.shareObj.getPicPath()).length() > 0);
		popup().getContentView().findViewById(R.id.shareWXFriendLayout).performClick();
		assertEquals(WXEntryActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		assertFalse(popup().isShowing());
	}

	// ---- 小工具 ----
	static View row(SheSaidAty a, int i) {
		return a.adapter.getView(i, null, a.storyList);
	}

	/** 故事详情里显示着这段文字的那一页 */
	static View page(StoryDetailAty s, String text) {
		ViewGroup pager = s.storyDtlViewPager;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (texts(pager.getChildAt(i)).contains(text)) return pager.getChildAt(i);
		return null;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** 手指在列表上拉动 dy（正为下拉刷新，负为上拉加载）后松开；上拉前先滚到底 */
	static void pull(PullToRefreshListView view, int dy) {
		ListView list = view.findViewById(android.R.id.list);
		int n = list.getCount() - 1;
		list.setSelection(dy > 0 ? 0 : n);
		waitUntil(() -> list.getChildCount() > 0 && (dy > 0 ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == n));
		if (dy < 0) { // 最后一行底边对齐列表底边
			list.setSelectionFromTop(n, list.getHeight() - list.getChildAt(list.getChildCount() - 1).getHeight());
			waitUntil(() -> list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
		}
		long t = System.currentTimeMillis();
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}})
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, 500 + e[1], 0));
	}

	/** 替身服务器的数据 */
	static JSONObject db() throws Exception {
		Field f = StubServer.class.getDeclaredField("db");
		f.setAccessible(true);
		return (JSONObject) f.get(null);
	}

	static JSONArray table(String name) throws Exception {
		return db().getJSONArray(name);
	}
}
