/*
 * Checks the favourites tabs reached from the user page. Liked products, sales and articles each
 * list the account's likes and open their own screen with the ids and origin that screen needs.
 * The product grid loads 20 items at a time and fetches the next page when scrolled to its end.
 */
package com.elnerel.bluebox.user.collect.ui;

import static org.junit.Assert.*;

import android.content.*;
import android.widget.*;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.UserTest;
import com.elnerel.bluebox.user.ui.UserAty;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import server.StubServer;

public class CollectJobsTest extends UserTest {

	@Test
	public void favouriteProductsSalesAndArticlesOpenTheirScreensPageByPage() throws Exception {
		// Likes a sale and an article so that those two tabs have a row each.
		api("profile/crm-user-like-home-jin-ji.html?homeJinJiId=2");
		api("profile/crm-user-like-home-ta-shuo.html?homeTaShuoId=1");
		UserAty aty = start(UserAty.class, new Intent());
		tap(aty.findViewById(R.id.userCollect));
		// The favourites views exist only after the tab is tapped, so they are looked up after
		// this wait.
		waitUntil(() -> aty.findViewById(R.id.collectGrid) != null);
		GridView grid = aty.findViewById(R.id.collectGrid);
		ListView list = aty.findViewById(R.id.listView);
		assertEquals("碎花连衣裙 | 359 | ", rows(grid));
		grid.performItemClick(null, 0, 0);
		Intent i = next();
		assertEquals("GoodsDetailAty", screen(i));
		assertEquals("2", i.getStringExtra("productId"));
		assertEquals("usercollect", i.getStringExtra("from"));

		tap(aty.findViewById(R.id.jinji));
		assertTrue(rows(list), rows(list).contains("周末出游"));
		list.performItemClick(null, 0, 0);
		i = next();
		assertEquals("JinJiDetailAty", screen(i));
		assertEquals("2", i.getStringExtra("saleId"));
		assertEquals("2", i.getStringExtra("id"));

		tap(aty.findViewById(R.id.shesaid));
		assertTrue(rows(list), rows(list).contains("如何挑一件衬衫"));
		list.performItemClick(null, 0, 0);
		i = next();
		assertEquals("WebViewActivity", screen(i));
		assertEquals("如何挑一件衬衫", i.getStringExtra("title"));
		assertEquals("https://prd.shop-api.example/embed/crm-article/view.html?id=101", i.getStringExtra("url"));

		// 收藏满一页（20 件）以上：滚到底时取下一页
		JSONArray likes = StubServer.data().getJSONArray("likes");
		// 21 extra likes of product 4 plus the existing like make 22: a first page of 20 and a
		// second page of 2.
		for (int n = 0; n < 21; n++) likes.put(new JSONObject().put("id", "9" + n).put("userId", "1").put("kind", "product").put("targetId", "4"));
		StubServer.data().getJSONArray("products").getJSONObject(1).put("cover", JSONObject.NULL); // 碎花连衣裙没有封面
		tap(aty.findViewById(R.id.meiwu));
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
		// Selecting the last loaded item asks for the next page.
		grid.setSelection(19);
		waitUntil(() -> grid.getAdapter().getCount() == 22);
		assertTrue(rows(grid).endsWith("牛仔外套 | 499 | ;碎花连衣裙 | 359 | "));
		// 没有封面的商品落在复用的格子里：不显示上一件的图
		assertNull(((ImageView) shownRow(grid, 21).findViewById(R.id.goodListItemImage)).getDrawable());
	}
}
