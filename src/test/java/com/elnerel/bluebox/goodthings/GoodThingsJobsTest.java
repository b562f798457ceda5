package com.elnerel.bluebox.goodthings;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.ui.NewSearchAty;
import com.elnerel.bluebox.common.ui.SchemeAty;
import com.elnerel.bluebox.goodthings.brand.ui.BrandListAty;
import com.elnerel.bluebox.goodthings.channel.ui.ChannelListAty;
import com.elnerel.bluebox.goodthings.filter.ui.FilterAty;
import com.elnerel.bluebox.goodthings.ui.GoodThingsAty;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.goodthings.ui.GoodsListAty;
import com.elnerel.bluebox.goodthings.ui.GoodsListChannelAty;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** 好物首页、搜索、商品列表与筛选、品牌与频道列表 */
public class GoodThingsJobsTest extends AppTest {

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Each call takes one intent off the app's started list, so calls must follow the order
	 * screens are opened.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Intent opened(Class<?> aty) {
		Intent i = next();
		assertEquals(aty.getName(), i.getComponent().getClassName());
		return i;
	}

	static void click(AdapterView<?> v, int position) {
		// No row view is passed; the listeners use only position and id.
		v.performItemClick(null, position, v.getAdapter().getItemId(position));
	}

	GoodThingsAty home() {
		GoodThingsAty a = start(GoodThingsAty.class, new Intent());
		AbsListView grid = a.findViewById(R.id.goodsthings_gridview);
		// The grid holds two items ahead of the products, so more than two means products have
		// arrived.
		waitUntil(() -> grid.getCount() > 2);
		return a;
	}

	/** 种子加上 n 件商品（新上架的，排在后面），让全部商品有第二页 */
	static void moreProducts(int n) throws Exception {
		// The path is relative, so tests must run from the project root.
		JSONObject db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), UTF_8));
		JSONArray ps = db.getJSONArray("products");
		for (int i = 0; i < n; i++)
			ps.put(new JSONObject(ps.getJSONObject(3).toString()).put("id", "9" + i).put("name", "新品" + i).put("created", "2024-05-" + (10 + i)));
		File f = File.createTempFile("seed", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), db.toString().getBytes(UTF_8));
		// The property points reset at the temporary seed; it is cleared in finally so later
		// resets use the normal seed even if this one throws.
		System.setProperty("stub.seed", f.getPath());
		try {
			StubServer.reset();
		} finally {
			System.clearProperty("stub.seed");
		}
	}

	static void scrollToEnd(AbsListView.OnScrollListener aty, AbsListView list) {
		list.setSelection(list.getCount() - 1);
		// Measuring at the current size with EXACTLY lays rows out at the new selection, so the
		// last row counts as visible.
		list.measure(list.getWidth() | View.MeasureSpec.EXACTLY, list.getHeight() | View.MeasureSpec.EXACTLY);// EXACTLY：按新的选中行重新布局
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		// An idle scroll state at the end of the list asks for the next page.
		aty.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void shopHomeShowsTheModulesPagesAllProductsAndOpensEachTile() throws Exception {
		// 4 seed products plus 17 make 21; at 20 per page the first load shows 20, the next 1, and
		// a third asks for nothing.
		moreProducts(17);
		GoodThingsAty a = home();
		AbsListView grid = a.findViewById(R.id.goodsthings_gridview);
		String t = texts(a);
		for (String s : new String[]{"蓝色衬衫", "碎花连衣裙", "羊毛围巾", "新品", "通勤", "蓝调", "Acme"}) assertTrue(t, t.contains(s));

		click(a.findViewById(R.id.productGrid), 1);
		Intent i = opened(GoodsDetailAty.class);
		assertEquals("2", i.getStringExtra("productId"));
		assertEquals("GoodThings", i.getStringExtra("from"));
		click(a.findViewById(R.id.productChannelGrid), 1);
		i = opened(GoodsListChannelAty.class);
		assertEquals("&mallProductTagId=2", i.getStringExtra("searchTerms"));
		assertFalse(i.getBooleanExtra("showBrand", true));
		click(a.findViewById(R.id.productBrandGrid), 1);
		i = opened(GoodsListChannelAty.class);
		assertEquals("&mallProductBrandId=2", i.getStringExtra("searchTerms"));
		assertTrue(i.getBooleanExtra("showBrand", false));
		assertEquals(str(R.string.good_things), i.getStringExtra("backName"));
		tap(a.findViewById(R.id.productAll));
		assertEquals("", opened(GoodsListAty.class).getStringExtra("searchTerms"));
		tap(a.findViewById(R.id.productChannelAll));
		opened(ChannelListAty.class);
		tap(a.findViewById(R.id.productBrandAll));
		opened(BrandListAty.class);
		// Position 2 is the first product after the two leading grid items.
		click(grid, 2);// 全部商品按上架先后，第一件是羊毛围巾
		assertEquals("3", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("productId"));

		assertEquals(2 + 20, grid.getCount());
		scrollToEnd(a, grid);
		waitUntil(() -> grid.getCount() == 2 + 21);
		// Another scroll at the end loads nothing and toasts that all data is loaded.
		scrollToEnd(a, grid);
		assertEquals(str(R.string.all_data_has_been_loaded), ShadowToast.getTextOfLatestToast());
	}

	/** 首页点搜索框，在搜索页输入关键字（text 为空时点历史第 row 行），结果交回首页 */
	static void search(GoodThingsAty a, String text, int row) {
		tap(a.findViewById(R.id.searchEditText));
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		// The same intent is also on the app's started list; taking it here keeps later opened()
		// calls aligned.
		assertEquals(req, next());
		NewSearchAty s = Robolectric.buildActivity(NewSearchAty.class, req).setup().get();
		if (text != null) {
			((EditText) s.findViewById(R.id.editText)).setText(text);
			tap(s.findViewById(R.id.search_button));
		} else {
			click(s.findViewById(R.id.listView), row);
		}
		// Picking a word finishes the search page; its result is handed to the home screen by
		// hand.
		assertTrue(s.isFinishing());
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, shadowOf(s).getResultIntent());
		// Wait until the home screen opens a screen or toasts; peek leaves the intent for the
		// caller to take.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
	}

	static ListView history() {
		// A fresh search page reads the stored history.
		return Robolectric.buildActivity(NewSearchAty.class).setup().get().findViewById(R.id.listView);
	}

	@Test
	public void searchOpensTheResultListOrTheSchemeListAndKeepsAHistory() {
		GoodThingsAty a = home();
		search(a, "衬衫", 0);
		Intent i = opened(GoodsListAty.class);
		// The keyword is URL-encoded as UTF-8.
		assertEquals("&keyword=%E8%A1%AC%E8%A1%AB", i.getStringExtra("searchTerms"));
		GoodsListAty list = start(GoodsListAty.class, i);
		waitUntil(() -> texts(list).contains("蓝色衬衫"));

		search(a, "通勤", 0);// 频道名：服务器回 scheme，经 SchemeAty 打开该频道的商品列表
		i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// SchemeAty forwards the view intent to the channel's list.
		Robolectric.buildActivity(SchemeAty.class, i).setup();
		assertEquals("&mallProductTagId=2", opened(GoodsListAty.class).getStringExtra("searchTerms"));

		search(a, null, 1);// 历史：新的在前
		assertEquals("&keyword=%E8%A1%AC%E8%A1%AB", opened(GoodsListAty.class).getStringExtra("searchTerms"));

		// Worked string: "k14fgxk13fgx...fgxk0".
		StringBuilder full = new StringBuilder("k14");// 已有 15 条历史（应用的存法：以 fgx 相连，新的在前）
		for (int k = 13; k >= 0; k--) full.append("fgxk").append(k);
		RuntimeEnvironment.getApplication().getSharedPreferences("searchhistory", Context.MODE_PRIVATE).edit().putString("history", full.toString()).commit();
		// After adding k15 the list keeps 15: k15 first, k1 last, and k0 dropped.
		search(a, "k15", 0);
		ListView h = history();
		assertEquals(15 + 1, h.getAdapter().getCount());// 15 行与清空按钮
		assertEquals("k15", h.getAdapter().getItem(0));
		assertEquals("k1", h.getAdapter().getItem(14));
		// Row 15 is the clear button; its first child clears the history.
		tap(((ViewGroup) shownRow(h, 15)).getChildAt(0));
		// After clearing, a missing adapter and an adapter with only the clear row both count as
		// empty.
		assertEquals(0, history().getAdapter() == null ? 0 : history().getAdapter().getCount() - 1);
	}

	@Test
	public void searchWithoutResultsOrWithTheServerDownSaysSearchFailed() {
		GoodThingsAty a = home();
		search(a, "不存在的东西", 0);
		assertEquals(str(R.string.searcherror), ShadowToast.getTextOfLatestToast());
		StubServer.stop();
		// Without the reset, the earlier toast would end the search's wait at once.
		ShadowToast.reset();
		search(a, "衬衫", 0);
		assertEquals(str(R.string.searcherror), ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}

	@Test
	public void shopHomeShowsTheCachedListsWhenTheServerFails() {
		// The first start has no cache yet, so only the failure toast shows.
		StubServer.stop();
		start(GoodThingsAty.class, new Intent());
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(str(R.string.network_request_failure), ShadowToast.getTextOfLatestToast());
		StubServer.start();
		// A successful load fills the cache, so the next start with the server down shows those
		// lists: 2 items plus 4 products.
		home();
		StubServer.stop();
		GoodThingsAty cached = home();
		String t = texts(cached);
		assertTrue(t, t.contains("碎花连衣裙") && t.contains("Acme"));
		assertEquals(2 + 4, ((AbsListView) cached.findViewById(R.id.goodsthings_gridview)).getCount());
	}

	static Intent list(String terms, boolean showBrand) {
		return new Intent().putExtra("backName", "好物").putExtra("showBrand", showBrand).putExtra("searchTerms", terms);
	}

	@Test
	public void goodsListsShowAChannelABrandAllProductsAndTheFilterNarrowsThem() {
		GoodsListChannelAty channel = start(GoodsListChannelAty.class, list("&mallProductTagId=2", false));
		waitUntil(() -> texts(channel).contains("牛仔外套"));
		// The text order pins the layout: back name, then each product's name, sale price and
		// original price.
		assertTrue(texts(channel).startsWith("好物 | 蓝色衬衫 | ￥199 | ¥299 | 牛仔外套"));
		GoodsListChannelAty brand = start(GoodsListChannelAty.class, list("&mallProductBrandId=2", true));
		waitUntil(() -> texts(brand).contains("法式日常") && texts(brand).contains("碎花连衣裙")); // 品牌头部与商品列表各自到达
		assertEquals("好物 | Acme | 法式日常 | 碎花连衣裙 | ￥359 | ¥459 | BlueBox | ", texts(brand));

		GoodsListAty all = start(GoodsListAty.class, list("", false));
		AbsListView grid = all.findViewById(R.id.goodsListGrid);
		// All 4 seed products, unfiltered.
		waitUntil(() -> grid.getCount() == 4);
		tap(all.findViewById(R.id.goodsListFilter));
		Intent req = shadowOf(all).getNextStartedActivityForResult().intent;
		FilterAty f = start(FilterAty.class, req);
		ListView words = f.findViewById(R.id.filterworldList);
		AdapterView<?> grid2 = f.findViewById(R.id.filterList);
		waitUntil(() -> words.getAdapter() != null);
		((EditText) f.findViewById(R.id.filterKeyWordInput)).setText("外套");
		// Suggestions list only products matching the keyword.
		waitUntil(() -> words.getAdapter().getCount() == 1);
		click(words, 0);
		assertEquals("4", opened(GoodsDetailAty.class).getStringExtra("productId"));
		((EditText) f.findViewById(R.id.filterKeyWordInput)).setText("");
		waitUntil(() -> words.getAdapter().getCount() == 0);

		tap(f.findViewById(R.id.filterBrand));
		// Row 0 is the "all" entry; Acme is row 2 with 1 product.
		assertEquals("Acme/1件", ((TextView) grid2.getAdapter().getView(2, null, grid2).findViewById(R.id.filterItemName)).getText());
		click(grid2, 2);
		TextView low = f.findViewById(R.id.filterPriceLow);
		waitUntil(() -> low.getText().toString().equals("300"));// 价格区间随品牌收窄（359 元）
		tap(f.findViewById(R.id.filterClassify));
		assertEquals(2, grid2.getAdapter().getCount());// 全部 与 裙装
		tap(f.findViewById(R.id.filterPrice));
		// Calls the seek bar callback directly with the range 300 to 400.
		f.onProgressChanged(300, 400);
		tap(f.findViewById(R.id.filterOK));
		Intent result = shadowOf(f).getResultIntent();
		// Brand and price join into one query string in this order.
		assertEquals("&mallProductBrandId=2&salePriceLow=300&salePriceHigh=400", result.getStringExtra("searchTerms"));
		shadowOf(all).receiveResult(req, Activity.RESULT_OK, result);
		waitUntil(() -> texts(all).contains("法式日常"));
		// Brand and price together leave one product.
		assertEquals(1, grid.getCount());
		assertTrue(texts(all).contains("碎花连衣裙"));
	}

	@Test
	public void brandListIsSortedByPinyinJumpsToALetterAndChannelListOpensAChannel() {
		BrandListAty b = start(BrandListAty.class, new Intent());
		ListView brands = b.findViewById(R.id.brandList);
		waitUntil(() -> brands.getAdapter() != null);
		assertTrue(texts(b).contains("Acme | 法式日常 | 蓝调 | 简约通勤女装 | 织里 | 手工织物"));
		// Z jumps to 织里, the third row.
		b.onLetterTouching("Z");
		assertEquals(2, brands.getSelectedItemPosition());
		click(brands, 1);
		Intent i = opened(GoodsListChannelAty.class);
		assertEquals("&mallProductBrandId=1", i.getStringExtra("searchTerms"));
		assertEquals(str(R.string.all_brand), i.getStringExtra("backName"));
		assertTrue(i.getBooleanExtra("showBrand", false));

		ChannelListAty c = start(ChannelListAty.class, new Intent());
		ListView channels = c.findViewById(android.R.id.list);
		waitUntil(() -> texts(c).contains("通勤"));
		click(channels, channels.getCount() - 1);
		i = opened(GoodsListChannelAty.class);
		assertEquals("&mallProductTagId=2", i.getStringExtra("searchTerms"));
		assertEquals(str(R.string.all_channels), i.getStringExtra("backName"));
	}

	@Test
	public void listScreensToastAnEmptyPageOrAFailedRequest() {
		start(GoodsListAty.class, list("&keyword=nothing", false));
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(str(R.string.not_get_to_the_data), ShadowToast.getTextOfLatestToast());
		StubServer.stop();
		// Each list screen toasts the network failure; screens that do not use these extras get
		// them anyway.
		for (Class<? extends Activity> c : Arrays.asList(GoodsListAty.class, FilterAty.class, BrandListAty.class, ChannelListAty.class)) {
			ShadowToast.reset();
			start(c, list("", false));
			waitUntil(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(c.getSimpleName(), str(R.string.network_request_failure), ShadowToast.getTextOfLatestToast());
		}
	}

	/** 像手指那样一段段滑到底（滑出去的行给新露出的行复用），回最后一行 */
	static View swipeToLast(AbsListView list) {
		// At most 50 steps of a third of the height, idling each time so reused rows are bound to
		// their new items.
		for (int k = 0; k < 50 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
			list.scrollListBy(list.getHeight() / 3);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition());
	}

	/** 品牌、商品多到要滑动：复用的行显示没有图的品牌、没有原价的商品时，不留上一项的图和原价 */
	@Test
	public void reusedRowsShowNoPictureOfTheLastBrandNorOldPriceOfTheLastProduct() throws Exception {
		// Edits the stub's live data; reset in startServer restores the seed before the next test.
		JSONArray brands = StubServer.data().getJSONArray("brands"), ps = StubServer.data().getJSONArray("products");
		for (int k = 0; k < 10; k++) {
			// Copies of the first brand, which has a picture; their pinyin b0 to b9 sorts them
			// ahead of 织里, so its row is a reused one.
			brands.put(new JSONObject(brands.getJSONObject(0).toString()).put("id", "8" + k).put("name", "品牌" + k).put("namePinyin", "b" + k));
			ps.put(new JSONObject(ps.getJSONObject(0).toString()).put("id", "8" + k).put("name", "衬衫" + k));// 有折扣，显示原价
		}
		// The last product has no original price and lands on a reused row.
		JSONObject plain = new JSONObject(ps.getJSONObject(0).toString()).put("id", "99").put("name", "没有原价");
		plain.remove("originalPrice");
		ps.put(plain);
		new Instrumentation().setInTouchMode(true);// 手指滑动的界面处在触摸模式

		BrandListAty b = start(BrandListAty.class, new Intent());
		ListView list = b.findViewById(R.id.brandList);
		waitUntil(() -> list.getAdapter() != null);
		View row = swipeToLast(list);
		assertEquals("织里", ((TextView) row.findViewById(R.id.brandListItemName)).getText().toString());// 织里没有品牌图
		assertNull(((ImageView) row.findViewById(R.id.brandListItemImg)).getDrawable());
		assertEquals(1f, row.findViewById(R.id.brandListItemImg).getAlpha(), 0);

		GoodsListAty all = start(GoodsListAty.class, list("", false));
		AbsListView grid = all.findViewById(R.id.goodsListGrid);
		// 4 seed products plus 11 added.
		waitUntil(() -> grid.getCount() == 4 + 11);
		row = swipeToLast(grid);
		assertEquals("没有原价", ((TextView) row.findViewById(R.id.goodListItemName)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.goodListItemOldPrice).getVisibility());
	}

	/** 筛选页首次加载失败；网络恢复后输入关键字，这次刷新就载入各筛选项 */
	@Test
	public void aFilterThatFailedToLoadLoadsWithTheFirstKeyword() {
		StubServer.stop();
		// The first load fails, so the filter has no lists yet.
		FilterAty f = start(FilterAty.class, list("", false));
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		StubServer.start();
		tap(f.findViewById(R.id.filterKeyword));
		((EditText) f.findViewById(R.id.filterKeyWordInput)).setText("外套");
		ListView words = f.findViewById(R.id.filterworldList);
		waitUntil(() -> words.getAdapter() != null);
		assertEquals(1, words.getAdapter().getCount());
		tap(f.findViewById(R.id.filterBrand));
		assertEquals(2, ((AdapterView<?>) f.findViewById(R.id.filterList)).getCount());// 全部 与 蓝调
	}

	/** 选了品牌、没选价格，再打开筛选：价格条用服务器的区间；输入关键字时仍按所选品牌查询 */
	@Test
	public void aReopenedFilterKeepsTheServerPriceRangeAndTheChosenBrandForAKeyword() {
		FilterAty f = start(FilterAty.class, list("", false));
		waitUntil(() -> ((ListView) f.findViewById(R.id.filterworldList)).getAdapter() != null);
		tap(f.findViewById(R.id.filterBrand));
		click(f.findViewById(R.id.filterList), 2);// Acme
		waitUntil(() -> ((TextView) f.findViewById(R.id.filterPriceLow)).getText().toString().equals("300"));
		tap(f.findViewById(R.id.filterOK));
		String terms = shadowOf(f).getResultIntent().getStringExtra("searchTerms");
		// The price range was left alone, so only the brand is in the terms.
		assertEquals("&mallProductBrandId=2", terms);

		FilterAty again = start(FilterAty.class, list(terms, true));
		ListView words = again.findViewById(R.id.filterworldList);
		waitUntil(() -> words.getAdapter() != null);
		tap(again.findViewById(R.id.filterPrice));
		int[] marks = ReflectionHelpers.getField(again.findViewById(R.id.doubleSeekBar), "points");// 价格条上画出的刻度
		// Five ticks from 300 to 400, the server's range for the chosen brand.
		assertEquals(300, marks[0]);
		assertEquals(400, marks[4]);
		tap(again.findViewById(R.id.filterKeyword));
		((EditText) again.findViewById(R.id.filterKeyWordInput)).setText("新品");// 蓝色衬衫（蓝调）与碎花连衣裙（Acme）都是新品
		waitUntil(() -> words.getAdapter().getCount() > 0);
		// Only one 新品 belongs to Acme, so the keyword query still uses the chosen brand.
		assertEquals(1, words.getAdapter().getCount());
	}
}
