/*
 * Tests the blue box screens: the current and past box lists, and the detail screen whose slot
 * grid removes items or opens the chooser. It also covers the chooser, which adds from the cart or
 * from favourites, and the received-box screen, which prices the kept items by discount tier and
 * opens checkout. skus reads the server's current box so each add or removal can be checked on the
 * server. Some steps edit StubServer.data() directly to create an unnamed box or prices with
 * cents.
 */
package com.elnerel.bluebox.user.bluebox.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.view.*;
import android.widget.*;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.UserTest;
import com.elnerel.bluebox.user.order.bean.OrderDetail;

import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import server.StubServer;

public class BlueBoxJobsTest extends UserTest {
	/**
	 * expand makes each box in the reply carry its status and its detail lines, which skus and the
	 * detail screen read.
	 */
	static final String BOXES = "mall/list-mall-blue-box.html?expand=mallBlueBoxHeaderStatus,mallBlueBoxDetail";

	/** 服务器上当前（五月）蓝盒子里的 sku */
	String skus() throws Exception {
		String s = "";
		// Box 0 is taken as the current box. Its SKU ids are joined by spaces, so SKUs 41 and 14
		// give "41 14" and an empty box gives "".
		JSONArray ds = items(BOXES).getJSONObject(0).getJSONArray("mallBlueBoxDetail");
		for (int i = 0; i < ds.length(); i++) s += ds.getJSONObject(i).getJSONObject("mallProductSku").getString("id") + " ";
		return s.trim();
	}

	@Test
	public void currentAndPastBoxesAndChoosingItemsForTheBox() throws Exception {
		// Liking product 1 gives the favourites tab of the chooser something to list later.
		api("profile/crm-user-like-mall-product.html?mallProductId=1");
		BlueBoxActivity aty = start(BlueBoxActivity.class, new Intent());
		ListView boxes = aty.findViewById(R.id.listView);
		assertEquals("五月蓝盒子 | 挑选中 | ", rows(boxes));
		tap(aty.findViewById(R.id.oldTime));
		assertEquals("三月蓝盒子 | 已完成 | ", rows(boxes));
		boxes.performItemClick(null, 0, 0);
		// Restarting the detail screen checks that a reload fills in the title and the items
		// again.
		ActivityController<BlueBoxDetailActivity> past = Robolectric.buildActivity(BlueBoxDetailActivity.class, next()).setup();
		past.pause().stop().restart().start().resume();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // 重新加载完
		assertEquals("三月蓝盒子 蓝色衬衫;碎花连衣裙;牛仔外套", ((TextView) past.get().findViewById(R.id.title)).getText() + " " + names(past.get().findViewById(R.id.listView)));
		tap(aty.findViewById(R.id.current));
		assertEquals("五月蓝盒子 | 挑选中 | ", rows(boxes));
		boxes.performItemClick(null, 0, 0);

		ActivityController<BlueBoxDetailActivity> c = Robolectric.buildActivity(BlueBoxDetailActivity.class, next()).setup();
		BlueBoxDetailActivity dtl = c.get();
		GridView slots = dtl.findViewById(R.id.userChooseGrid);
		assertEquals("碎花连衣裙 | ¥359 | 删除 | ;", rows(slots));
		assertEquals(2, ((GridView) dtl.findViewById(R.id.defaultGrid)).getAdapter().getCount());
		// The empty second slot opens the chooser for a result. The intent carries the box header
		// id and the ids already in the box, here 3 and [2].
		slots.performItemClick(null, 1, 1);
		IntentForResult choose = shadowOf(dtl).getNextStartedActivityForResult();
		assertEquals("3 [2]", choose.intent.getStringExtra("mallBlueBoxHeaderId") + " " + choose.intent.getStringArrayListExtra("hasedId"));
		// Once the item is deleted both slots are blank, and two blank rows join to ";".
		tap(slots.getChildAt(0).findViewById(R.id.deleteRL));
		waitUntil(() -> rows(slots).equals(";"));
		assertEquals("", skus());

		// 从购物车加
		BlueBoxChooseActivity ch = start(BlueBoxChooseActivity.class, choose.intent);
		ListView goods = ch.findViewById(R.id.listView);
		assertTrue(rows(goods), rows(goods).startsWith("牛仔外套"));
		goods.performItemClick(null, 0, 0);
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(ch::isFinishing);

		// 从收藏加：已在盒子里的商品不加；另一件选颜色尺码
		BlueBoxChooseActivity fav = start(BlueBoxChooseActivity.class, choose.intent);
		ListView liked = fav.findViewById(R.id.listView);
		tap(fav.findViewById(R.id.oldTime));
		waitUntil(() -> liked.getAdapter() != null && names(liked).equals("蓝色衬衫;碎花连衣裙"));
		// The hasedId extra still lists product 2 from before the delete, so the chooser refuses
		// this row with a toast instead of adding it.
		liked.performItemClick(null, 1, 1);
		assertEquals("重复添加", ShadowToast.getTextOfLatestToast());
		liked.performItemClick(null, 0, 0);
		waitUntil(() -> popup() != null);
		View join = popup().getContentView();
		((GridView) join.findViewById(R.id.chooseColorGrid)).performItemClick(null, 1, 1);
		((GridView) join.findViewById(R.id.chooseSizeGrid)).performItemClick(null, 1, 1);
		assertEquals("加入蓝盒子", ((TextView) join.findViewById(R.id.windowConfirm)).getText().toString());
		tap(join.findViewById(R.id.windowConfirm));
		waitUntil(fav::isFinishing);
		// The cart item was added first and the liked item second, giving SKU 41 then SKU 14.
		assertEquals("41 14", skus());

		c.pause().stop().restart().start().resume();
		waitUntil(() -> rows(slots).equals("牛仔外套 | ¥499 | 删除 | ;蓝色衬衫 | ¥199 | 删除 | "));

		// 往期里没起名的盒子：显示的行不带别的盒子的名字
		JSONArray all = StubServer.data().getJSONArray("blueBoxes");
		// Appends a copy of box 0 with id 9 and an empty name straight into server data. The past
		// list must show that row without taking a name from a reused row view.
		all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", "9").put("name", ""));
		tap(aty.findViewById(R.id.oldTime));
		waitUntil(() -> boxes.getAdapter() != null && boxes.getChildCount() == 2);
		assertEquals("已完成 | ;三月蓝盒子 | 已完成 | ", texts(boxes.getChildAt(0)) + ";" + texts(boxes.getChildAt(1)));
	}

	@Test
	public void aReceivedBoxAppliesTheDiscountTiersToTheKeptItemsAndPays() throws Exception {
		// The list reply is rebuilt as success plus data and passed with position 1, which picks
		// the received box.
		String list = new JSONObject().put("success", true).put("data", api(BOXES)).toString();
		BlueBoxDetailActivity dtl = start(BlueBoxDetailActivity.class, new Intent().putExtra("listString", list).putExtra("position", 1));
		ListView kept = dtl.findViewById(R.id.listView);
		assertEquals("蓝色衬衫;碎花连衣裙;牛仔外套", names(kept));
		TextView total = dtl.findViewById(R.id.totalPrice), old = dtl.findViewById(R.id.oldPrice), discount = dtl.findViewById(R.id.discount);
		// The discount text appears once the tier rules arrive. All items total 1057, which is in
		// the 1000 tier, and 1057 × 0.9 = 951.30.
		waitUntil(() -> "9折".equals(discount.getText().toString()));
		assertEquals("¥951.30 ¥1057", total.getText() + " " + old.getText());
		// Unticking item 2 leaves 558, which is in the 500 tier: 558 × 0.95 = 530.10, and the pay
		// button counts 2 items.
		tap(kept.getChildAt(2));
		assertFalse(kept.getAdapter().getView(2, null, kept).findViewById(R.id.chooseImage).isSelected()); // 重画的行仍是未选
		assertEquals("¥530.10 ¥558 9.5折 支付(2)", total.getText() + " " + old.getText() + " " + discount.getText() + " " + ((TextView) dtl.findViewById(R.id.payButton)).getText());
		// The tap is repeated until the tier rules have loaded, because before that no popup
		// opens.
		waitUntil(() -> { tap(discount); return popup() != null; }); // 折扣说明到了才弹出
		assertEquals("满500元享9.5折;满1000元享9折;满1500元享8折", names(popup().getContentView().findViewById(R.id.listView)));

		tap(dtl.findViewById(R.id.payButton));
		Intent pay = next();
		// Checkout receives the action, the origin, the box id and the discounted total as extras,
		// with the kept details in list order.
		assertEquals("OrderDetailAty create bluebox 2 ¥530.10", screen(pay) + " " + pay.getStringExtra("action") + " " + pay.getStringExtra("from") + " "
				+ pay.getStringExtra("blueboxid") + " " + pay.getStringExtra("totalPrice"));
		ArrayList<OrderDetail> details = pay.getParcelableArrayListExtra("details");
		assertEquals(Arrays.asList("14", "21"), Arrays.asList(details.get(0).getProductSku().getId(), details.get(1).getProductSku().getId()));

		// 售价带角：合计与折后价都不逐件抹零
		JSONArray products = StubServer.data().getJSONArray("products");
		// Adds 0.5 to each price: 1057 + 3 × 0.5 = 1058.50, and 1058.50 × 0.9 = 952.65, which
		// shows no per-item rounding.
		for (int i = 0; i < products.length(); i++) products.getJSONObject(i).put("salePrice", products.getJSONObject(i).getInt("salePrice") + 0.5);
		list = new JSONObject().put("success", true).put("data", api(BOXES)).toString();
		BlueBoxDetailActivity cents = start(BlueBoxDetailActivity.class, new Intent().putExtra("listString", list).putExtra("position", 1));
		TextView sum = cents.findViewById(R.id.totalPrice), was = cents.findViewById(R.id.oldPrice);
		waitUntil(() -> was.getText().length() > 0);
		assertEquals("¥952.65 ¥1058.50", sum.getText() + " " + was.getText());
	}

	@Test
	public void failedLoadsAndAFullBoxAreTold() throws Exception {
		// Puts SKU 11 into box 3 first. The chooser's own add must then fail with a toast and
		// leave the chooser open.
		api("mall/create-mall-blue-box-detail.html?mallBlueBoxHeaderId=3&mallProductSkuId=11");
		BlueBoxChooseActivity ch = start(BlueBoxChooseActivity.class, new Intent().putExtra("mallBlueBoxHeaderId", "3")
				.putStringArrayListExtra("hasedId", new ArrayList<>(Arrays.asList("2", "1"))));
		ListView goods = ch.findViewById(R.id.listView);
		// Called only for its wait on the adapter; the returned text is not used.
		rows(goods);
		goods.performItemClick(null, 0, 0);
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
		waitUntil(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ch.isFinishing());

		staleLogin();
		BlueBoxActivity bad = start(BlueBoxActivity.class, new Intent());
		waitUntil(() -> "加载数据失败".equals(ShadowToast.getTextOfLatestToast()));
		// With the server stopped the next fetch fails at the network level, which is reported by
		// a different message than the earlier failed load.
		StubServer.stop();
		tap(bad.findViewById(R.id.oldTime));
		waitUntil(() -> bad.getString(R.string.network_request_failure).equals(ShadowToast.getTextOfLatestToast()));
	}
}
