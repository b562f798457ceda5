/*
 * Drives ShopCartAty against StubServer. Each case is set up by calling the server directly with
 * http, as another screen or user would, and by editing the server's product data: stock, colours
 * and covers. Rows are found by their text, prices are read from the total label, and what the
 * cart saved is checked by listing the server cart again. Edits are expected to reach the server
 * when the cart pauses, so tests poll that listing after c.pause().
 */
package com.elnerel.bluebox.shopcart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.bluebox.jinji.ui.JinJiAty;
import com.elnerel.bluebox.login.bean.UserInfo;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.shopcart.ui.ShopCartAty;
import com.elnerel.bluebox.user.sqlite.dao.UserInfoDao;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 购物车：列表、选择与合计、编辑与离开时保存、改颜色尺码、长按收藏、打开商品；未登录与缺货 */
@Config(qualifiers = "w360dp-h640dp")// 改颜色尺码的窗口不滚动：商品图与确定按钮要在一屏里
public class ShopCartJobsTest extends AppTest {

	/** 直接向替身服务器发请求（别的界面或别的用户做的事），返回应答 */
	public static String http(String pathAndQuery) {
		// java.net.URL does not escape its input, so brackets, braces and quotes in JSON query
		// values are percent-encoded first: [{"quantity":4}] goes out as
		// %5B%7B%22quantity%22:4%7D%5D. Any failure becomes an AssertionError.
		try (InputStream in = new URL("https://rest.shop.example" + pathAndQuery.replace("[", "%5B").replace("]", "%5D")
				.replace("{", "%7B").replace("}", "%7D").replace("\"", "%22")).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static ActivityController<ShopCartAty> cart() {
		return Robolectric.buildActivity(ShopCartAty.class, new Intent(RuntimeEnvironment.getApplication(), ShopCartAty.class)).setup();
	}

	/** 列表里显示着该文字的一行 */
	public static View row(Activity a, String text) {
		// Only rows currently laid out are searched; a missing row fails the test with the text of
		// the whole list.
		ListView list = a.findViewById(R.id.shopCartList);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		throw new AssertionError("no line " + text + " in " + texts(list));
	}

	public static String total(Activity a) {
		return ((TextView) a.findViewById(R.id.shopCartTotal)).getText().toString();
	}

	public static void click(View v) {
		tap(v);
		waitUntil(() -> true);
	}

	public static Intent started() {
		// Reads the application-wide record of started activities, so it sees starts from any
		// activity; each call consumes one entry.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void cartListsSelectsEditsAndSavesOnLeaving() {
		String t = login();
		http("/v3/cart/delete-cart-batch.html?access-token=" + t);
		// Thread count before the cart opens; it is compared at the end to show that closing the
		// cart ends the threads it created.
		long threads = volleyThreads();
		ActivityController<ShopCartAty> c = cart();
		ShopCartAty a = c.get();
		waitUntil(() -> a.findViewById(R.id.shopCartEmptyImage).getVisibility() == View.VISIBLE);
		// 在商品页加进购物车，再回到购物车
		http("/v3/cart/set-cart.html?access-token=" + t + "&mallProductSkuId=41&quantity=1");
		http("/v3/cart/set-cart.html?access-token=" + t + "&mallProductSkuId=21&quantity=1");
		// Going through stop and restart makes the cart pick up the two items added behind its
		// back.
		c.pause().stop().restart().start().resume();
		waitUntil(() -> texts(a).contains("碎花连衣裙 | 红色 | S | ¥359.00 | 1件"));
		// ¥858.00 is ¥499.00 for the blue line plus ¥359.00 for the red one; unselecting the red
		// line leaves ¥499.00.
		assertEquals("¥858.00", total(a));
		click(row(a, "碎花连衣裙").findViewById(R.id.isSelectRL));
		assertEquals("¥499.00", total(a));

		click(a.findViewById(R.id.shopCartRight));
		// From 1 piece, three taps reach 4 and the fourth is refused with the out-of-stock toast,
		// so this line's stock is 4.
		for (int i = 0; i < 4; i++) click(row(a, "蓝色").findViewById(R.id.shopCartListItemAdd));
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertEquals("4件", ((TextView) row(a, "蓝色").findViewById(R.id.shopCartListItemEditNumber)).getText().toString());
		click(row(a, "红色").findViewById(R.id.shopCartListItemDelete));
		click(a.findViewById(R.id.shopCartRight));
		// Leaving edit mode with 4 × ¥499.00 and the red line deleted gives ¥1996.00.
		assertEquals("¥1996.00", total(a));

		c.pause();
		// The server listing is polled until quantity 4 appears; then sku 41 must remain and sku
		// 21 be gone.
		waitUntil(() -> http("/v3/cart/list-cart.html?access-token=" + t).contains("\"quantity\":4"));
		String saved = http("/v3/cart/list-cart.html?access-token=" + t);
		assertTrue(saved, saved.contains("\"id\":\"41\"") && !saved.contains("\"id\":\"21\""));
		// 关闭购物车：它的网络线程全部结束
		c.stop().destroy();
		waitUntil(() -> volleyThreads() <= threads);
	}

	@Test
	public void cartLineChangesSizeIsFavouritedAndOpensProducts() {
		String t = login();
		ActivityController<ShopCartAty> c = cart();
		ShopCartAty a = c.get();
		waitUntil(() -> texts(a).contains("羊毛围巾") && texts(a).contains("牛仔外套 | 蓝色 | M"));
		// 商品图、为你推荐、我的收藏都打开商品（商品 id，不是 sku id）
		click(row(a, "牛仔外套").findViewById(R.id.shopCartListItemImage));
		assertEquals("4", started().getStringExtra("productId"));
		tap(item(a, R.id.mayLike, 2));
		assertEquals("3", started().getStringExtra("productId"));
		tap(item(a, R.id.myLike, 0));
		assertEquals("2", started().getStringExtra("productId"));

		// 改尺码：M → L
		click(a.findViewById(R.id.shopCartRight));
		click(row(a, "蓝色 | M").findViewById(R.id.shopCartListItemModify));
		PopupWindow[] pop = new PopupWindow[1];
		waitUntil(() -> (pop[0] = popup()) != null);
		GridView sizes = pop[0].getContentView().findViewById(R.id.windowSizeGrid);
		// Position 1 in the size grid is L for this product; the row text changing from M to L
		// confirms the swap.
		sizes.performItemClick(sizes.getAdapter().getView(1, null, sizes), 1, 1);
		click(pop[0].getContentView().findViewById(R.id.windowConfirm));
		row(a, "蓝色 | L");

		// 长按收藏
		click(a.findViewById(R.id.shopCartRight));
		// The long press opens a dialog whose first item favourites the line; success must show in
		// the toast, the myLike strip and MeiWUCollectDao under product id 4.
		row(a, "牛仔外套").findViewById(R.id.shopCartListItemShowLayout).performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && texts(a.findViewById(R.id.myLike)).contains("牛仔外套"));
		MeiWUCollectDao dao = new MeiWUCollectDao(a);
		dao.open();
		assertTrue(dao.query("4"));
		dao.close();

		c.pause();
		// The size change reaches the server once the cart pauses; sku 42 in the listing is the L
		// line.
		waitUntil(() -> http("/v3/cart/list-cart.html?access-token=" + t).contains("\"id\":\"42\""));
	}

	@Test
	public void aColourAndSizeWithoutStockAreNotTakenIntoTheLine() throws Exception {
		String t = login();
		http("/v3/cart/set-cart.html?access-token=" + t + "&mallProductSkuId=41&quantity=2");// 蓝色 M 共 3 件
		JSONObject coat = StubServer.data().getJSONArray("products").getJSONObject(3);
		coat.getJSONArray("colors").put("黑色");// 黑色没有货
		coat.getJSONArray("skus").getJSONObject(1).put("stock", 2);// 蓝色 L 只剩 2 件
		ShopCartAty a = cart().get();
		waitUntil(() -> texts(a).contains("牛仔外套 | 蓝色 | M"));
		click(a.findViewById(R.id.shopCartRight));
		click(row(a, "蓝色 | M").findViewById(R.id.shopCartListItemModify));
		PopupWindow[] pop = new PopupWindow[1];
		waitUntil(() -> (pop[0] = popup()) != null);
		View v = pop[0].getContentView();
		GridView colors = v.findViewById(R.id.windowColorGrid), sizes = v.findViewById(R.id.windowSizeGrid);
		// Colour position 1 is the added black, which has no sku at all, so confirming is refused.
		colors.performItemClick(colors.getAdapter().getView(1, null, colors), 1, 1);
		click(v.findViewById(R.id.windowConfirm));
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		colors.performItemClick(colors.getAdapter().getView(0, null, colors), 0, 0);
		// Back to blue and size L: 3 pieces exceed the 2 in stock, so it is refused again, the
		// popup stays open and the line keeps M.
		sizes.performItemClick(sizes.getAdapter().getView(1, null, sizes), 1, 1);
		// The toast is reset so the next check proves a new refusal rather than the earlier toast.
		ShadowToast.reset();
		click(v.findViewById(R.id.windowConfirm));
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		assertTrue(pop[0].isShowing());
		row(a, "蓝色 | M");
		// One less makes 2, which fits the stock, so the line becomes blue L with 2 pieces.
		click(v.findViewById(R.id.windowReduction));
		click(v.findViewById(R.id.windowConfirm));
		assertEquals("2件", ((TextView) row(a, "蓝色 | L").findViewById(R.id.shopCartListItemEditNumber)).getText().toString());
	}

	static View item(Activity a, int recycler, int i) {
		return ((ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(recycler)).getChildAt(0)).getChildAt(0)).getChildAt(i);
	}

	@Test
	public void cartAsksLoginGoesHomeAndLeavesOutOfStockLines() {
		// 未登录：先登录；取消则回首页，不再打开登录页
		ActivityController<ShopCartAty> c = cart();
		ShopCartAty a = c.get();
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// Restarting before the result arrives checks that coming back does not open a second
		// login screen; a cancel carrying goHome must start JinJiAty and finish the cart.
		c.pause().stop().restart().start();
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, new Intent().putExtra("goHome", true));
		assertEquals(JinJiAty.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		for (IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; )
			assertNotEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());

		// 令牌失效：提示并重新登录
		UserInfo expired = new UserInfo();
		expired.setToken("expired");
		UserInfoDao dao = new UserInfoDao(a);
		dao.open();
		// A stored token the server refuses must bring the re-login toast and a new LoginActivity
		// request.
		dao.saveUserInfo(expired);
		dao.close();
		ShopCartAty e = cart().get();
		waitUntil(() -> "重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(e).getNextStartedActivityForResult().intent.getComponent().getClassName());

		String t = login();
		// An order for 4 of sku 41 uses up the 4 in stock, so the blue line must show as out of
		// stock.
		http("/v3/mall/create-om-sale-order.html?access-token=" + t + "&wmsShippingAddressId=1&omSaleOrderPaymentChannelKey=20"
				+ "&omSaleOrderDetail=[{\"mallProductSkuId\":\"41\",\"quantity\":4}]");
		ShopCartAty b = cart().get();
		waitUntil(() -> texts(b).contains("牛仔外套"));
		// 缺货的行：显示暂缺，不能选，不计入合计；没有选中的行不能结算
		assertEquals(View.VISIBLE, row(b, "牛仔外套").findViewById(R.id.noStockImage).getVisibility());
		assertEquals(View.GONE, row(b, "牛仔外套").findViewById(R.id.isSelectRL).getVisibility());
		// The only line is out of stock and cannot be selected, so the total is ¥0.00.
		assertEquals("¥0.00", total(b));
		while (started() != null) ;
		click(b.findViewById(R.id.shopCartSettlement));
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		// 从商品页进来：只有返回键关闭购物车
		ShopCartAty d = Robolectric.buildActivity(ShopCartAty.class, new Intent(RuntimeEnvironment.getApplication(), ShopCartAty.class).putExtra("from", "detail")).setup().get();
		// Volume down stands for any key other than back; it must leave the cart open.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(d.isFinishing());
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(d.isFinishing());
	}

	@Test
	public void cartLineWithoutCoverIsSelectableGrowsAndChecksOut() throws Exception {
		String t = login();
		http("/v3/cart/set-cart.html?access-token=" + t + "&mallProductSkuId=21&quantity=1");
		JSONArray products = StubServer.data().getJSONArray("products");
		products.getJSONObject(1).put("cover", "");// 碎花连衣裙没有封面
		products.getJSONObject(3).getJSONArray("skus").getJSONObject(0).put("stock", 0);// 牛仔外套 M 卖完了
		ShopCartAty a = cart().get();
		waitUntil(() -> texts(a.findViewById(R.id.shopCartList)).contains("碎花连衣裙"));
		// 删去上面缺货的一行，没有封面的一行移上来：可选，能加数量
		click(a.findViewById(R.id.shopCartRight));
		click(row(a, "蓝色").findViewById(R.id.shopCartListItemDelete));
		click(row(a, "红色").findViewById(R.id.shopCartListItemAdd));
		assertEquals("2件", ((TextView) row(a, "红色").findViewById(R.id.shopCartListItemEditNumber)).getText().toString());
		click(a.findViewById(R.id.shopCartRight));
		assertEquals(View.GONE, row(a, "碎花连衣裙").findViewById(R.id.noStockImage).getVisibility());
		assertEquals(View.VISIBLE, row(a, "碎花连衣裙").findViewById(R.id.isSelectRL).getVisibility());
		// 2 pieces × ¥359.00 give ¥718.00.
		assertEquals("¥718.00", total(a));

		// 结算时它也卖完了：缺货清单列出它
		products.getJSONObject(1).getJSONArray("skus").getJSONObject(0).put("stock", 0);
		// Stock drops to 0 only after the line was selected, so the check at settlement time must
		// catch it and list the line in the popup.
		click(a.findViewById(R.id.shopCartSettlement));
		PopupWindow[] pop = new PopupWindow[1];
		waitUntil(() -> (pop[0] = popup()) != null
				&& texts(pop[0].getContentView()).contains("碎花连衣裙"));
	}
}
