/*
 * Checks the SheSaid feed and the story detail screen against StubServer, changing the server's
 * tables between steps to cover paging, refresh, cache fallback and an empty feed. row builds feed
 * rows straight from the adapter, while clicks go through shownRow on the views on screen. Story
 * pages are found by their text, since the pager keeps only some pages as children.
 */
package com.elnerel.bluebox.shesaid.ui;

import static org.junit.Assert.*;
import static com.elnerel.bluebox.jinji.ui.JinJiJobsTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.ui.WebViewActivity;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.wxapi.WXEntryActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/** 她说：文章与故事列表、内嵌视频、故事详情，对着替身服务器 */
public class SheSaidJobsTest extends AppTest {
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void feedShowsArticlesAndStoriesPagesRefreshesAndOpensThem() throws Exception {
		// Adds 20 entries with ids 10 to 19 and 110 to 119 (1 followed by i), all pointing at
		// article 101, so the feed has more than its first page of 20.
		for (int i = 0; i < 20; i++) table("homeTaShuo").put(new JSONObject("{id:1" + i + ",articleId:101}"));
		ActivityController<SheSaidAty> controller = Robolectric.buildActivity(SheSaidAty.class, new Intent(app, SheSaidAty.class)).setup();
		SheSaidAty a = controller.get();
		waitUntil(() -> a.adapter != null);
		assertEquals(20, a.adapter.getCount());
		assertEquals("如何挑一件衬衫 | 2024-04-02 | 从面料到版型 | ", texts(row(a, 0)));
		assertEquals("她的衣橱故事 | 2024-04-08 | 64人阅读 | ", texts(row(a, 1)));
		// 断网时上拉失败；网络恢复后再上拉，仍加载下一页
		StubServer.stop();
		// A negative distance pulls up to load the next page; a positive one, as further down,
		// pulls down to refresh.
		pull(a.storyList, -400);
		waitToast(R.string.network_request_failure);
		StubServer.start();
		// The entries are put again after the restart so the next page exists on the restarted
		// server.
		for (int i = 0; i < 20; i++) table("homeTaShuo").put(new JSONObject("{id:1" + i + ",articleId:101}"));
		pull(a.storyList, -400);
		// 23 is the first page of 20 plus 3 more from the next page.
		waitUntil(() -> a.adapter.getCount() == 23);
		// 文章图（载入后才看得见）打开网页
		ImageView img = shownRow(list(a), 0).findViewById(R.id.articleItemImg);
		waitUntil(() -> img.getDrawable() != null);
		tap(img);
		Intent web = next(a, WebViewActivity.class);
		assertEquals("http://prd.storefront.example/embed/crm-article/view.html?id=101", web.getStringExtra("url"));
		assertEquals("1", web.getStringExtra("id"));
		assertEquals("如何挑一件衬衫", web.getStringExtra("title"));
		// 从文章回来后仍能刷新
		controller.pause().stop().restart().resume();
		// Pointing the first entry at article 102 and pulling down must replace the list: back to
		// 20 items with the new article first.
		table("homeTaShuo").getJSONObject(0).put("articleId", "102");
		pull(a.storyList, 400);
		waitUntil(() -> a.adapter.getCount() == 20 && "三分钟叠衣法".equals(a.storyItems.get(0).getArticle().getName()));
		// 故事打开故事详情
		list(a).performItemClick(null, 1, list(a).getItemIdAtPosition(1));
		Intent story = next(a, StoryDetailAty.class);
		assertEquals("5", story.getStringExtra("storyId"));
		assertEquals("https://rest.shop.example/media/s5.jpg", story.getStringExtra("bgImgUrl"));
	}

	@Test
	public void articleVideoPlaysInline() {
		SheSaidAty a = start(SheSaidAty.class, new Intent(app, SheSaidAty.class));
		waitUntil(() -> a.adapter != null);
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.articleItemVideo).getVisibility());
		tap(shownRow(list(a), 2).findViewById(R.id.articleItemVideo));
		assertEquals(View.VISIBLE, a.homeVideoLayout.getVisibility());
		waitUntil(() -> shadowOf(a.homeVideo).getVideoPath() != null);
		assertTrue(shadowOf(a.homeVideo).getVideoPath().endsWith("/a2.mp4"));
		// The path ends in the video's file name and the file is non-empty, so the view plays a
		// local file.
		assertTrue(new File(shadowOf(a.homeVideo).getVideoPath()).length() > 0);
		tap(a.homeVideoClose);
		assertEquals(View.GONE, a.homeVideoLayout.getVisibility());
	}

	@Test
	public void feedFallsBackToTheCacheOrShowsNoneWhenTheServerFailsOrIsEmpty() throws Exception {
		db().put("homeTaShuo", new JSONArray());
		SheSaidAty empty = start(SheSaidAty.class, new Intent(app, SheSaidAty.class));
		waitUntil(() -> empty.homeNone.getVisibility() == View.VISIBLE);
		StubServer.reset();
		// This load has to finish before the server stops, since the next screen can only show
		// what it left in the cache.
		SheSaidAty loaded = start(SheSaidAty.class, new Intent(app, SheSaidAty.class));
		waitUntil(() -> loaded.adapter != null);
		StubServer.stop();
		SheSaidAty cached = start(SheSaidAty.class, new Intent(app, SheSaidAty.class));
		waitUntil(() -> cached.adapter != null);
		assertEquals(3, cached.adapter.getCount());
		assertEquals("她的衣橱故事", cached.storyItems.get(1).getStory().getName());
		start(StoryDetailAty.class, new Intent(app, StoryDetailAty.class).putExtra("storyId", "5"));
		waitToast(R.string.network_request_failure);
	}

	@Test
	public void storyPagesShowTheCoverAndImagesBuyAndShare() {
		StoryDetailAty s = start(StoryDetailAty.class, new Intent(app, StoryDetailAty.class).putExtra("storyId", "5")
				.putExtra("bgImgUrl", "https://rest.shop.example/media/s5.jpg"));
		waitUntil(() -> s.storyDtlViewPager.getAdapter() != null && page(s, "她的衣橱故事") != null);
		assertEquals(3, s.storyDtlViewPager.getAdapter().getCount());
		// The feed row showed 64 reads and the cover shows 65, one more, for this visit; likes
		// start at 0.
		assertEquals("返回 | 她的衣橱故事 | 一件衬衫的三种穿法 | 65" + app.getString(R.string.read_count) + " | 0" + app.getString(R.string.like_count) + " | 更多 | ",
				texts(page(s, "她的衣橱故事")));
		tap(page(s, "她的衣橱故事").findViewById(R.id.storyDtlCoverMore));
		// More moves from the cover to page 1 and shows the dot indicator.
		assertEquals(1, s.storyDtlViewPager.getCurrentItem());
		assertEquals(View.VISIBLE, s.storyDtlDotLayout.getVisibility());
		s.storyDtlViewPager.setCurrentItem(2);
		// Page 2 becomes a pager child only after setCurrentItem creates it, hence the wait before
		// page can find it.
		waitUntil(() -> page(s, "主角") != null);
		tap(page(s, "主角").findViewById(R.id.storyDtlBuy));
		Intent goods = next(s, GoodsDetailAty.class);
		assertEquals("1", goods.getStringExtra("productId"));
		assertEquals("StoryDtl", goods.getStringExtra("from"));
		tap(page(s, "主角").findViewById(R.id.storyDtlShare));
		waitUntil(() -> s.shareView != null && popup().isShowing());
		assertEquals("她的衣橱故事", s.shareObj.getTitle());
		assertTrue(s.shareObj.getUrl().endsWith("?id=5"));
		assertTrue(new File(s.shareObj.getPicPath()).length() > 0);
		tap(popup().getContentView().findViewById(R.id.shareWXFriendLayout));
		next(s, WXEntryActivity.class);
		assertFalse(popup().isShowing());
	}

	// ---- 小工具 ----
	static View row(SheSaidAty a, int i) {
		// A new view from the adapter, not the one on screen, so any position can be read even if
		// scrolled away.
		return a.adapter.getView(i, null, a.storyList);
	}

	static ListView list(SheSaidAty a) {
		return a.storyList.findViewById(android.R.id.list);
	}

	/** 故事详情里显示着这段文字的那一页 */
	static View page(StoryDetailAty s, String text) {
		ViewGroup pager = s.storyDtlViewPager;
		// Only current children are searched, so a page the pager has not created yet gives null.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (texts(pager.getChildAt(i)).contains(text)) return pager.getChildAt(i);
		return null;
	}
}
