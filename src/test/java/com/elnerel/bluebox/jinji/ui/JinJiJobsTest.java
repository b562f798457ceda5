/*
 * Robolectric tests for the JinJiAty feed, JinJiDetailAty and ChildCommentAty, run against
 * StubServer, whose JSON tables are edited in place through db() and table() and counted
 * afterwards with count(). Seeding rows before a screen starts changes what the server returns,
 * and stopping, starting or resetting StubServer switches between network failure and normal
 * replies. Screens are driven by synthetic touches: tap, drag, and pull, which scrolls the list to
 * one end and then drags. Waits on adapters and toasts keep each step behind the asynchronous
 * requests.
 */
package com.elnerel.bluebox.jinji.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.CommentDetails;
import com.elnerel.bluebox.common.sqlite.dao.JinJiCollectDao;
import com.elnerel.bluebox.common.ui.ChildCommentAty;
import com.elnerel.bluebox.common.view.pullrefreshview.PullToRefreshListView;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.shesaid.ui.SheSaidAty;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.elnerel.bluebox.wxapi.WXEntryActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 锦集：底部条、列表、详情、评论、点赞、分享，对着替身服务器；小工具也供她说、首页各页的测试用 */
public class JinJiJobsTest extends AppTest {
	/**
	 * Application context used for intents, preferences and DAOs.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void bottomTabsSwitchScreensAndShowTheCartBadge() {
		// The badge number is saved before the screen starts, so the screen shows 12 as soon as it
		// is created.
		new ShopCartShowUtil(app).saveNumber(12);
		JinJiAty jinJi = start(JinJiAty.class, new Intent(app, JinJiAty.class));
		TextView badge = jinJi.findViewById(R.id.commonShopCartNumber);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("12", badge.getText().toString());
		// Tapping the tab of the current screen starts nothing; the SheSaid tab starts SheSaidAty
		// and finishes this screen.
		tap(jinJi.findViewById(R.id.commonJinJiLayout));
		assertNull(shadowOf(jinJi).getNextStartedActivity());
		tap(jinJi.findViewById(R.id.commonSheSaidLayout));
		next(jinJi, SheSaidAty.class);
		assertTrue(jinJi.isFinishing());
	}

	@Test
	public void feedLoadsMorePagesRefreshesAndOpensASale() throws Exception {
		// The ids come out as 10 to 19, then 110 to 119 (i=12 gives id 112). Together with the
		// seeded rows this makes 24, which the first page shows as 20.
		for (int i = 0; i < 20; i++) table("homeJinJi").put(new JSONObject("{id:1" + i + ",saleId:2}"));
		JinJiAty a = start(JinJiAty.class, new Intent(app, JinJiAty.class));
		waitUntil(() -> a.adapter != null);
		assertEquals(20, a.adapter.getCount());
		assertEquals("春日通勤", a.storyItems.get(0).getStory().getName());
		// 断网时上拉失败；网络恢复后再上拉，仍加载下一页
		StubServer.stop();
		// A negative dy pulls up to load more; with the server down this must fail with a toast.
		pull(a.jinJiList, -400);
		waitToast(R.string.network_request_failure);
		StubServer.start();
		// The rows are added again after the restart, since the count of 24 below depends on them.
		for (int i = 0; i < 20; i++) table("homeJinJi").put(new JSONObject("{id:1" + i + ",saleId:2}"));
		pull(a.jinJiList, -400);
		waitUntil(() -> a.adapter.getCount() == 24);
		// The second page brought the last 4 rows, so a further pull only reports that all data is
		// loaded.
		pull(a.jinJiList, -400);
		waitToast(R.string.all_data_has_been_loaded);
		// Changing the first row's sale and pulling down must reload from page one, giving 20 rows
		// and a new first story.
		table("homeJinJi").getJSONObject(0).put("saleId", "3");
		pull(a.jinJiList, 400);
		waitUntil(() -> a.adapter.getCount() == 20 && "造型师的衣橱".equals(a.storyItems.get(0).getStory().getName()));
		ListView list = a.jinJiList.findViewById(android.R.id.list);
		// Clicking position 1 of the inner ListView opens the sale with saleId 2 and id 2.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent open = next(a, JinJiDetailAty.class);
		assertEquals("2", open.getStringExtra("saleId"));
		assertEquals("2", open.getStringExtra("id"));
	}

	@Test
	public void feedFallsBackToTheCacheOrShowsNoneWhenTheServerFailsOrIsEmpty() throws Exception {
		// An empty table makes the server return no rows, so the screen shows its empty view and
		// the failed-to-load toast.
		db().put("homeJinJi", new JSONArray());
		JinJiAty empty = start(JinJiAty.class, new Intent(app, JinJiAty.class));
		waitUntil(() -> empty.jinJiNone.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.failed_to_load), ShadowToast.getTextOfLatestToast());
		// Reset brings the seed data back; loading once fills the cache, and the start after
		// stopping the server must show those 4 cached rows.
		StubServer.reset();
		JinJiAty loaded = start(JinJiAty.class, new Intent(app, JinJiAty.class));
		waitUntil(() -> loaded.adapter != null);
		StubServer.stop();
		JinJiAty cached = start(JinJiAty.class, new Intent(app, JinJiAty.class));
		waitUntil(() -> cached.adapter != null);
		assertEquals(4, cached.adapter.getCount());
		assertEquals("周末出游", cached.storyItems.get(1).getStory().getName());
	}

	@Test
	public void feedRowsWithoutCoverShowNoEarlierCover() throws Exception {
		// Six rows with ids 20 to 25 are added; as the loop's comment says, rows after the third
		// have no cover.
		for (int i = 0; i < 6; i++) table("homeJinJi").put(new JSONObject("{id:2" + i + ",saleId:4}"));
		JinJiAty a = start(JinJiAty.class, new Intent(app, JinJiAty.class));
		waitUntil(() -> a.adapter != null);
		ListView list = a.jinJiList.findViewById(android.R.id.list);
		for (int p = 0; p < 10; p++) { // 前三条有封面，等它显示出来；其后都没有封面（类型 40），复用的行不留别条的封面
			// Scrolls each position into view, so rows scrolled off the screen are reused for
			// later positions.
			shownRow(list, p);
			ImageView img = list.getChildAt(p - list.getFirstVisiblePosition()).findViewById(R.id.jinJiListItemImg);
			if (p < 3) waitUntil(() -> img.getDrawable() != null);
			else assertNull(img.getDrawable());
		}
	}

	@Test
	public void saleDetailShowsTheHeaderByTypeProductRowsAndStock() {
		// Sale 3 shows the crmLL block in its header and sale 2 hides it; sale 4's header carries
		// only its text.
		View header = header(sale("3", "3"));
		assertEquals("造型师的衣橱", text(header, R.id.title));
		assertEquals(View.VISIBLE, header.findViewById(R.id.crmLL).getVisibility());
		header = header(sale("2", "2"));
		assertEquals("周末出游", text(header, R.id.title));
		assertEquals(View.GONE, header.findViewById(R.id.crmLL).getVisibility());
		assertEquals("四月，愿你穿得舒服 | ", texts(header(sale("4", "4"))));
		JinJiDetailAty a = sale("1", "1");
		// Sale 1 has no header views, so adapter rows start at list position 0.
		assertEquals(0, a.jinJiDetailList.getHeaderViewsCount());
		// 商品行：库存来自库存接口，有货不显示缺货标
		waitUntil(() -> row(a, 1).findViewById(R.id.noStockImage).getVisibility() == View.GONE);
		View product = shownRow(a.jinJiDetailList, 1);
		assertEquals("蓝色衬衫", text(product, R.id.jinJiDetailItemProductName));
		assertEquals("一件好衬衫", text(row(a, 0), R.id.jinJiDetailItemImgDescribe));
		tap(product.findViewById(R.id.jinJiDetailItemProductLayout));
		Intent goods = next(a, GoodsDetailAty.class);
		assertEquals("1", goods.getStringExtra("productId"));
		assertEquals("JinJiDtl", goods.getStringExtra("from"));
		JinJiDetailAty noStock = sale("3", "3");
		// For sale 3 the stock string "0" is what makes the first row show the no-stock marker.
		waitUntil(() -> "0".equals(noStock.details.get(0).getMallProduct().getMallProductSkuStock()));
		assertEquals(View.VISIBLE, row(noStock, 0).findViewById(R.id.noStockImage).getVisibility());
	}

	@Test
	public void salesWithoutCoverOrAuthorAvatarOpen() throws Exception {
		// 没有封面的锦集（类型 20、30），作者没有头像
		table("sales").getJSONObject(1).put("cover", JSONObject.NULL);
		// Clears the covers of the second and third sales and removes the second user's avatar;
		// both sales must still open with their titles.
		table("sales").getJSONObject(2).put("cover", JSONObject.NULL);
		table("users").getJSONObject(1).remove("avatar");
		assertEquals("周末出游", text(header(sale("2", "2")), R.id.title));
		assertEquals("造型师的衣橱", text(header(sale("3", "3")), R.id.title));
	}

	@Test
	public void gifRowScrolledAwayLeavesNoGifOnTextRows() throws Exception {
		// One GIF detail followed by 30 text details; canComment "0" is set on the same sale.
		JSONArray details = new JSONArray("[{image:'g.gif:750x900'}]");
		for (int i = 0; i < 30; i++) details.put(new JSONObject("{describe:'第" + i + "段'}"));
		table("sales").getJSONObject(0).put("details", details).put("canComment", "0");
		ListView list = sale("1", "1").jinJiDetailList;
		for (int p = 0; p <= 30; p++) { // 往下滑：动图行滑出后被文字行复用
			shownRow(list, p);
			for (int i = 0; i < list.getChildCount(); i++) {
				View gif = list.getChildAt(i).findViewById(R.id.gifview);
				// Any row except position 0 must leave the GIF view hidden or zero-height.
				assertTrue(list.getFirstVisiblePosition() + i == 0 || !gif.isShown() || gif.getHeight() == 0);
			}
		}
	}

	@Test
	public void commentPostedAfterTheCommentListFailedIsShown() throws Exception {
		// Created only, without starting, so the main looper can be pumped by hand until the
		// detail arrives or 15 seconds pass.
		ActivityController<JinJiDetailAty> c = Robolectric.buildActivity(JinJiDetailAty.class,
				new Intent(app, JinJiDetailAty.class).putExtra("saleId", "3").putExtra("id", "3")).create();
		// 详情刚到、评论还没取时断网
		for (long end = System.currentTimeMillis() + 15000; c.get().jinJiDetail == null && System.currentTimeMillis() < end; )
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
			else shadowOf(Looper.getMainLooper()).runOneTask();
		// The server stops after the detail arrives, so the comment and stock requests fail.
		StubServer.stop();
		JinJiDetailAty a = c.start().resume().visible().get();
		waitUntil(() -> {
			int[] n = {0};
			// The predicate always returns false, because n starts at 0 and only grows, so
			// cancelAll just counts the pending requests; the wait ends when none are left.
			a.queue.cancelAll(r -> ++n[0] < 0); // 只数不取消：评论、库存请求都已失败结束
			return a.adapter != null && n[0] == 0;
		});
		StubServer.start();
		login();
		scrollToComments(a);
		((TextView) a.findViewById(R.id.commentEditText)).setText("好看");
		tap(a.findViewById(R.id.zhan));
		// The comment posted after the failed load must start a comment adapter holding just this
		// comment.
		waitUntil(() -> a.commentListAdp != null && a.commentListAdp.getCount() == 1);
		scrollToComments(a);
		assertEquals("好看", text(shownRow(a.commentList, 1), R.id.commentDetails));
	}

	@Test
	public void commentsLoadMorePostLikeUnlikeAndOpenReplies() throws Exception {
		login();
		// Adds 20 comments to sale 1; the first page shows 20 of them, and a tap on the list's
		// last row loads one more item, making 21.
		for (int i = 0; i < 20; i++)
			table("comments").put(new JSONObject("{id:1" + i + ",saleId:1,userId:3,comment:c" + i + "}"));
		JinJiDetailAty a = sale("1", "1");
		waitUntil(() -> a.commentListAdp != null);
		assertEquals(20, a.commentListAdp.getCount());
		ListView comments = a.commentList;
		scrollToComments(a);
		tap(shownRow(comments, comments.getCount() - 1));
		waitUntil(() -> a.commentListAdp.getCount() == 21);
		// 赞、取消赞第一条（按赞数排序：这套好看！）
		assertEquals("这套好看！", comment(a, 0).getComment());
		// List position 1 holds adapter item 0; each tap toggles the like, which is checked on the
		// count, the current-user flag and the likes table.
		tap(shownRow(comments, 1).findViewById(R.id.zhanLinerLayout));
		waitUntil(() -> "2".equals(comment(a, 0).getLikeCount()));
		assertEquals("1", comment(a, 0).getIsCurrentUserLike());
		assertEquals(1, count("likes", "userId", "1", "kind", "comment", "targetId", "1"));
		tap(shownRow(comments, 1).findViewById(R.id.zhanLinerLayout));
		waitUntil(() -> "1".equals(comment(a, 0).getLikeCount()));
		assertEquals(0, count("likes", "userId", "1", "kind", "comment", "targetId", "1"));
		// 发表评论（种子账户没有头像），新评论显示在最后
		((TextView) a.findViewById(R.id.commentEditText)).setText(" 好看 ");
		tap(a.findViewById(R.id.zhan));
		waitUntil(() -> a.commentListAdp.getCount() == 22);
		assertEquals(app.getString(R.string.comment_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("好看", text(shownRow(comments, 22), R.id.commentDetails));
		assertEquals(1, count("comments", "id", comment(a, 21).getId(), "saleId", "1", "userId", "1", "comment", "好看"));
		// 打开评论的回复
		comments.performItemClick(null, 1, 0);
		IntentForResult replies = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ChildCommentAty.class.getName(), replies.intent.getComponent().getClassName());
		assertEquals("1", replies.intent.getStringExtra("commentId"));
	}

	@Test
	public void repliesListLoadMoreAndPostAReply() throws Exception {
		login();
		// Adds 20 replies to comment 1; the counts asserted below are those shown by the list
		// after each load.
		for (int i = 0; i < 20; i++)
			table("comments").put(new JSONObject("{id:1" + i + ",saleId:1,parentId:1,userId:3,comment:r" + i + "}"));
		ChildCommentAty c = start(ChildCommentAty.class, new Intent(app, ChildCommentAty.class).putExtra("commentId", "1"));
		ListView list = c.findViewById(R.id.childList);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
		tap(shownRow(list, 20));
		waitUntil(() -> list.getAdapter().getCount() == 22);
		assertEquals("r19", ((CommentDetails) list.getAdapter().getItem(20)).getComment());
		// A further tap after the last page only shows the all-loaded toast.
		tap(shownRow(list, 21));
		waitToast(R.string.all_data_has_been_loaded);
		// 回复（种子账户没有头像），新回复显示在最后
		((TextView) c.findViewById(R.id.childCommentEditText)).setText("同意");
		tap(c.findViewById(R.id.childZhan));
		waitUntil(() -> list.getAdapter().getCount() == 23);
		assertEquals("同意", text(shownRow(list, 21), R.id.commentDetails));
		assertEquals(1, count("comments", "parentId", "1", "userId", "1", "comment", "同意"));
	}

	@Test
	public void aReplyIsPostedAndShownAfterTheListFailedToLoad() throws Exception {
		// The reply list fails to load with the server down; a reply posted once the server is
		// back must still show, giving a count of 2.
		StubServer.stop();
		ChildCommentAty c = start(ChildCommentAty.class, new Intent(app, ChildCommentAty.class).putExtra("commentId", "1"));
		waitToast(R.string.network_request_failure);
		StubServer.start();
		login();
		((TextView) c.findViewById(R.id.childCommentEditText)).setText("同意");
		tap(c.findViewById(R.id.childZhan));
		ListView list = c.findViewById(R.id.childList);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("同意", text(shownRow(list, 0), R.id.commentDetails));
		assertEquals(1, count("comments", "parentId", "1", "userId", "1", "comment", "同意"));
	}

	@Test
	public void withoutLoginEachActionAsksForLogin() {
		// Each login request uses its own request code: 1004 for liking the sale, 1001 for
		// commenting and 1003 for opening replies; liking a comment only shows a toast.
		JinJiDetailAty a = sale("1", "1");
		waitUntil(() -> a.commentListAdp != null);
		tap(a.findViewById(R.id.likeIamgeView));
		assertLogin(a, 1004);
		scrollToComments(a);
		((TextView) a.findViewById(R.id.commentEditText)).setText("好看");
		tap(a.findViewById(R.id.zhan));
		assertLogin(a, 1001);
		a.commentList.performItemClick(null, 1, 0);
		assertLogin(a, 1003);
		tap(shownRow(a.commentList, 1).findViewById(R.id.zhanLinerLayout));
		assertEquals("请先登录才能点赞哦...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeUnlikeAndShareTheSale() throws Exception {
		login();
		JinJiDetailAty a = sale("1", "1");
		ImageView like = a.findViewById(R.id.likeIamgeView);
		tap(like);
		// Each like toggle must agree in three places: the selected state, the server likes table
		// and the local collect table.
		waitUntil(like::isSelected);
		assertEquals(1, count("likes", "userId", "1", "kind", "jinji", "targetId", "1"));
		assertTrue(collected("1"));
		tap(like);
		waitUntil(() -> !like.isSelected());
		assertEquals(0, count("likes", "userId", "1", "kind", "jinji", "targetId", "1"));
		assertFalse(collected("1"));
		tap(a.findViewById(R.id.commonRight));
		waitUntil(() -> a.shareView != null && popup().isShowing());
		// 应用用这次锦集的标题、描述、网页和封面做分享
		assertEquals("春日通勤", a.shareObj.getTitle());
		assertEquals("一周通勤穿搭", a.shareObj.getDescribe());
		// The share object takes the sale's title, description and page address ending in its id,
		// plus a downloaded cover file.
		assertTrue(a.shareObj.getUrl().endsWith("?id=1"));
		assertTrue(new File(a.shareObj.getPicPath()).length() > 0);
		tap(popup().getContentView().findViewById(R.id.shareWXTimeLineLayout));
		next(a, WXEntryActivity.class);
		assertFalse(popup().isShowing());
	}

	@Test
	public void saleDetailReportsFailedRequests() {
		// An unknown saleId gives the get-data-failure toast.
		start(JinJiDetailAty.class, new Intent(app, JinJiDetailAty.class).putExtra("saleId", "99"));
		waitToast(R.string.to_get_data_failure);
		login();
		// With only saleId given, liking fails with a network toast and the button stays
		// unselected.
		JinJiDetailAty link = sale("1", null); // 深链接只带 saleId：赞不了
		tap(link.findViewById(R.id.likeIamgeView));
		waitToast(R.string.network_request_failure);
		assertFalse(link.findViewById(R.id.likeIamgeView).isSelected());
		ShadowToast.reset();
		StubServer.stop();
		start(JinJiDetailAty.class, new Intent(app, JinJiDetailAty.class).putExtra("saleId", "1"));
		waitToast(R.string.network_request_failure);
	}

	// ---- 小工具 ----
	JinJiDetailAty sale(String saleId, String id) {
		// The adapter is set only once the detail has been bound, so callers can read the rows
		// right away.
		JinJiDetailAty a = start(JinJiDetailAty.class, new Intent(app, JinJiDetailAty.class).putExtra("saleId", saleId).putExtra("id", id));
		waitUntil(() -> a.adapter != null);
		return a;
	}

	static View header(JinJiDetailAty a) {
		// Uses the list's own adapter, which includes headers, so position 0 is the first header;
		// row() uses a.adapter, which has none.
		return a.jinJiDetailList.getAdapter().getView(0, null, a.jinJiDetailList);
	}

	static View row(JinJiDetailAty a, int i) {
		return a.adapter.getView(i, null, a.jinJiDetailList);
	}

	/** 手指把详情列表拖到底：评论显示出来，评论栏随之出现 */
	static void scrollToComments(JinJiDetailAty a) {
		ListView list = a.jinJiDetailList;
		// Brings the last row into view first, then drags up 100 px from mid-height, as the
		// comment section needs a real drag.
		shownRow(list, list.getCount() - 1);
		drag(list, list.getHeight() / 2, -100);
	}

	static CommentDetails comment(JinJiDetailAty a, int i) {
		return (CommentDetails) a.commentListAdp.getItem(i);
	}

	static void assertLogin(JinJiDetailAty a, int requestCode) {
		// The request code tells which action asked for login.
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(requestCode, login.requestCode);
	}

	boolean collected(String id) {
		// The DAO is opened and closed around the single query, so nothing is held open between
		// checks.
		JinJiCollectDao dao = new JinJiCollectDao(app);
		dao.open();
		boolean liked = dao.query(id);
		dao.close();
		return liked;
	}

	/** 该界面接着启动的 Intent，界面类须为 cls */
	public static Intent next(Activity a, Class<?> cls) {
		// Reads from the activity's own shadow, unlike the application-wide queue.
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static void waitToast(int res) {
		// Only the latest toast is compared; a matching toast followed by another one would not be
		// seen.
		waitUntil(() -> RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 手指在列表上拉动 dy（正为下拉刷新，负为上拉加载）后松开；上拉前先滚到底 */
	public static void pull(PullToRefreshListView view, int dy) {
		ListView list = view.findViewById(android.R.id.list);
		int n = list.getCount() - 1;
		// Jumps to the first row for a pull down, or to the last row for a pull up, then waits for
		// layout to reach that end.
		list.setSelection(dy > 0 ? 0 : n);
		waitUntil(() -> list.getChildCount() > 0 && (dy > 0 ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == n));
		if (dy < 0) { // 最后一行底边对齐列表底边
			// Aligning the last row's bottom edge with the list's bottom edge puts the list
			// exactly at its end before the drag.
			list.setSelectionFromTop(n, list.getHeight() - list.getChildAt(list.getChildCount() - 1).getHeight());
			waitUntil(() -> list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
		}
		// Every pull starts at y 500 on the outer pull-to-refresh view.
		drag(view, 500, dy);
	}

	/** 手指在 view 上从 y 拖动 dy 后松开 */
	static void drag(View view, int y, int dy) {
		// All four events share one timestamp and x of 100; for y 500 and dy -400 they run down at
		// 500, move to 300, move to 100 and up at 100.
		long t = System.currentTimeMillis();
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, dy / 2}, {MotionEvent.ACTION_MOVE, dy}, {MotionEvent.ACTION_UP, dy}})
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, y + e[1], 0));
	}

	/** 替身服务器的数据 */
	public static JSONObject db() {
		// Returns the server's live data, so edits change later responses.
		return StubServer.data();
	}

	public static JSONArray table(String name) throws Exception {
		return db().getJSONArray(name);
	}

	/** 表中各键值都相符的行数 */
	public static int count(String name, String... kv) throws Exception {
		// kv holds key and value pairs; optString gives an empty string for a missing key, and the
		// labeled continue drops a row at its first mismatch.
		JSONArray rows = table(name);
		int n = 0;
		next:
		for (int i = 0; i < rows.length(); i++) {
			for (int k = 0; k < kv.length; k += 2)
				if (!kv[k + 1].equals(rows.getJSONObject(i).optString(kv[k]))) continue next;
			// Reached only when every pair matches, e.g. userId 1, kind jinji and targetId 1 for a
			// like row.
			n++;
		}
		return n;
	}
}
