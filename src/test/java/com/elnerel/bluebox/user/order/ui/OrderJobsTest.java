/*
 * Follows the order flow from a filled cart through checkout and payment to the success screen. It
 * also covers a checkout that drops a sold-out line and has no address, and the order list on the
 * user page with status tabs, paging, details, logistics and refunds. next waits for a screen to
 * be started for a result, and choose feeds a chooser's pick back to its caller, so each hop
 * between activities is played by hand. Server state is set up through http calls that carry the
 * token in the query.
 */
package com.elnerel.bluebox.user.order.ui;

import static com.elnerel.bluebox.shopcart.ShopCartJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.shopcart.ui.ShopCartAty;
import com.elnerel.bluebox.user.address.ui.AddressChooseList;
import com.elnerel.bluebox.user.coupon.ui.CouponAty;
import com.elnerel.bluebox.user.ui.UserAty;
import com.elnerel.bluebox.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** 结算、下单与支付、支付成功；我的订单：分状态、翻页、详情、物流、退款 */
public class OrderJobsTest extends AppTest {

	/** 等到某个界面被（为结果）启动，返回它的 Intent */
	static IntentForResult next(Activity from, Class<?> aty) {
		// The one-element array lets the lambda keep the match. Intents for other classes taken
		// off the queue while waiting are dropped.
		IntentForResult[] r = new IntentForResult[1];
		waitUntil(() -> {
			IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
			if (i != null && i.intent.getComponent().getClassName().equals(aty.getName())) r[0] = i;
			return r[0] != null;
		});
		return r[0];
	}

	/** 选中一个列表项，把它给出的结果交回调用的界面 */
	static void choose(Activity caller, Class<? extends Activity> aty, int list) {
		IntentForResult req = next(caller, aty);
		// The chooser is built from the caller's intent. Its first row is clicked only after the
		// list has drawn children.
		Activity chooser = Robolectric.buildActivity(aty, req.intent).setup().get();
		ListView l = chooser.findViewById(list);
		waitUntil(() -> l.getChildCount() > 0);
		l.performItemClick(l.getChildAt(0), 0, 0);
		shadowOf(caller).receiveResult(req.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
	}

	ActivityController<OrderDetailAty> settle(ActivityController<ShopCartAty> c) {
		ShopCartAty a = c.get();
		waitUntil(() -> texts(a).contains("碎花连衣裙 | 红色 | S"));
		click(a.findViewById(R.id.shopCartSettlement));
		Intent i = next(a, OrderDetailAty.class).intent;
		// The cart is paused and stopped the way leaving it would, so a later restart makes it
		// reload.
		c.pause().stop();
		return Robolectric.buildActivity(OrderDetailAty.class, i).setup();
	}

	@Test
	public void checkoutPaysByWeChatAndShowsPaySuccess() {
		String t = login();
		// The seed cart already holds another line, so the order shows two products.
		http("/v3/cart/set-cart.html?access-token=" + t + "&mallProductSkuId=21&quantity=1");
		ActivityController<ShopCartAty> c = cart();
		ActivityController<OrderDetailAty> oc = settle(c);
		OrderDetailAty o = oc.get();
		waitUntil(() -> texts(o).contains("漕溪北路1号"));
		assertTrue(texts(o), texts(o).contains("订单金额：¥858.00 | 订单：新订单 | 待付款 | 碎花连衣裙 | 红色 | S | ¥359.00 | 1件 | 牛仔外套"));
		click(o.findViewById(R.id.odrDtlCouponLayout));
		choose(o, CouponAty.class, R.id.couponList);
		// The 30 coupon is applied, and the paid amount asserted below drops from 858.00 to 828.0.
		assertTrue(texts(o).contains("¥30"));
		click(o.findViewById(R.id.odrDtlWeChatPayLayout));

		// Presets the result that the pay entry activity will report.
		WXAPIFactory.setNextPayResult(0);
		click(o.findViewById(R.id.odrDtlPayment));
		Intent wx = next(o, WXPayEntryActivity.class).intent;
		// Marks the order paid on the server before the pay entry activity reports back.
		assertTrue(StubServer.pay(o.odrId));
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		// Pausing and resuming the order screen makes it check the outcome and open the success
		// screen for a result.
		oc.pause().resume();
		IntentForResult ok = next(o, PaySuccessAty.class);
		PaySuccessAty p = start(PaySuccessAty.class, ok.intent);
		waitUntil(() -> texts(p).contains("前发货"));
		assertTrue(texts(p).startsWith("返回 | 支付方式:微信支付 | 预计"));
		click(p.findViewById(R.id.backImageView));
		shadowOf(o).receiveResult(ok.intent, shadowOf(p).getResultCode(), null);
		assertTrue(texts(o), texts(o).contains("订单金额：¥828.0 | 订单：：SO"));
		assertTrue(texts(o).contains("待发货"));

		// 付过的行离开了购物车
		assertTrue(http("/v3/cart/list-cart.html?access-token=" + t).contains("\"items\":[]"));
		// Restarting the cart makes it reload, which must show the empty image and a zero total.
		c.restart().start().resume();
		waitUntil(() -> c.get().findViewById(R.id.shopCartEmptyImage).getVisibility() == View.VISIBLE);
		assertEquals("¥0.00", texts(c.get().findViewById(R.id.shopCartTotal)).replace(" | ", ""));
		assertFalse(texts(c.get()).contains("牛仔外套 | 蓝色"));
	}

	@Test
	public void checkoutLeavesOutOfStockNeedsAddressAndStaysUnpaid() {
		String t = login();
		http("/v3/cart/set-cart.html?access-token=" + t + "&mallProductSkuId=21&quantity=1");
		ActivityController<ShopCartAty> c = cart();
		waitUntil(() -> texts(c.get()).contains("碎花连衣裙"));
		// 碎花连衣裙 S 被买光了；收货地址删掉了
		http("/v3/mall/create-om-sale-order.html?access-token=" + t + "&wmsShippingAddressId=1"
				+ "&omSaleOrderPaymentChannelKey=20&omSaleOrderDetail=[{\"mallProductSkuId\":\"21\",\"quantity\":2}]");
		// The order just placed buys 2 of SKU 21, and the address is then deleted, which sets up
		// both of the problems this test expects.
		http("/v3/mall/delete-wms-shipping-address.html?access-token=" + t + "&wmsShippingAddressId=1");
		// Settlement finds the sold-out line and lists it in a popup. Confirming goes on without
		// that line, leaving only the 499 item.
		click(c.get().findViewById(R.id.shopCartSettlement));
		PopupWindow[] pop = new PopupWindow[1];
		waitUntil(() -> (pop[0] = popup()) != null);
		assertTrue(texts(pop[0].getContentView()).startsWith("碎花连衣裙 | ¥359 | 红色 | S"));
		click(pop[0].getContentView().findViewById(R.id.confirm));
		OrderDetailAty o = start(OrderDetailAty.class, next(c.get(), OrderDetailAty.class).intent);
		waitUntil(() -> texts(o).contains("请选择收货地址"));
		assertTrue(texts(o).contains("订单金额：¥499.00") && !texts(o).contains("碎花"));
		click(o.findViewById(R.id.odrDtlPayment));
		// Paying without an address is refused by a toast.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		// A new address gives the picker a row to choose.
		http("/v3/mall/create-wms-shipping-address.html?access-token=" + t + "&sysHatDistrictId=310104&address=A&shippingToName=B&shippingToPhone=13900000000");
		click(o.findViewById(R.id.odrDtlReceiverLayout));
		choose(o, AddressChooseList.class, R.id.adderessList);
		assertTrue(texts(o).contains("B | 13900000000 | 上海市 上海市 徐汇区 | A"));

		// 选支付宝，替身回答未支付：订单仍待付款
		click(o.findViewById(R.id.odrDtlAliPayLayout));
		click(o.findViewById(R.id.odrDtlPayment));
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(o).contains("待付款"));
		assertTrue(http("/v3/mall/view-om-sale-order.html?access-token=" + t + "&omSaleOrderHeaderId=" + o.odrId).contains("\"displayStatus\":\"待付款\""));
		assertTrue(http("/v3/cart/list-cart.html?access-token=" + t).contains("\"id\":\"21\""));
	}

	/** 登录并下 22 个待付款的订单，返回令牌 */
	String orders() {
		// 21 orders of SKU 14 plus one order of SKU 12 × 2 make 22 unpaid orders: a full page of
		// 20 and 2 more.
		String t = login();
		for (int i = 0; i < 21; i++)
			http("/v3/mall/create-om-sale-order.html?access-token=" + t + "&omSaleOrderPaymentChannelKey=20"
					+ "&omSaleOrderDetail=[{\"mallProductSkuId\":\"14\",\"quantity\":1}]&mallBlueBoxHeaderId=2");
		http("/v3/mall/create-om-sale-order.html?access-token=" + t + "&wmsShippingAddressId=1&omSaleOrderPaymentChannelKey=20"
				+ "&omSaleOrderDetail=[{\"mallProductSkuId\":\"12\",\"quantity\":2}]");
		return t;
	}

	@Test
	public void ordersByStatusPagedWithDetailLogisticsAndRefund() {
		orders();
		UserAty u = Robolectric.buildActivity(UserAty.class).setup().get();
		ListView list = u.findViewById(R.id.userCOrderList);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		// 翻第 2 页时断网：再翻时仍要第 2 页，不跳过它
		StubServer.stop();
		list.setSelection(19);
		waitUntil(() -> u.getString(R.string.network_request_failure).equals(ShadowToast.getTextOfLatestToast()));
		StubServer.start();
		((OrderFrm) u.getSupportFragmentManager().findFragmentById(R.id.userContent)).token = orders();
		// Scrolling back to the top and then to the end starts another page load. A count of 22
		// shows that page 2 was asked for again rather than page 3.
		list.setSelection(0);
		list.setSelection(19);
		waitUntil(() -> list.getAdapter().getCount() == 22);

		// 待付款的订单：详情里可以再付款（替身回答未支付）
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		OrderDetailAty unpaid = start(OrderDetailAty.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		waitUntil(() -> texts(unpaid).contains("待付款"));
		assertTrue(texts(unpaid), texts(unpaid).contains("订单金额：¥398.0 | 订单：：SO"));
		click(unpaid.findViewById(R.id.odrDtlPayment));
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		// The cancelled tab must be empty, and the delivered tab holds the one shipped seed order.
		click(u.findViewById(R.id.userCOrderCancelled));
		waitUntil(() -> list.getAdapter().getCount() == 0);
		click(u.findViewById(R.id.userCOrderDelivered));
		waitUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		View row = list.getChildAt(0);
		assertTrue(texts(row).startsWith("订单：SO202404050001 | 2024-04-05 10:00:00 | 已发货 | 蓝色衬衫 | 蓝色 | S | ¥199.00 | 1件 | 申请退款 | 查看物流"));

		// The terms view opens the logistics dialog, whose web view loads LOGISTICS; tapping the
		// image closes it.
		click(row.findViewById(R.id.terms));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		WebView web = d.findViewById(R.id.odrDtlLogisticsWeb);
		assertEquals(LOGISTICS, shadowOf(web).getLastLoadedUrl());
		click(d.findViewById(R.id.odrDtlLogisticsImg));

		// A refund request changes the row's action to a refund-in-progress label.
		click(row.findViewById(R.id.refunds));
		waitUntil(() -> "退货申请成功".equals(ShadowToast.getTextOfLatestToast()) && texts(list).contains("1件 | 退款中 | 查看物流"));

		list.performItemClick(row, 0, 0);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("1", i.getStringExtra("odrId"));
		OrderDetailAty o = start(OrderDetailAty.class, i);
		waitUntil(() -> texts(o).contains("SO202404050001"));
		// 184.0 is the 199.00 item less the 15.00 coupon.
		assertTrue(texts(o), texts(o).contains("订单金额：¥184.0 | 订单：：SO202404050001 | 已发货 | 蓝色衬衫 | 蓝色 | ¥199.00 | 1件 | 退款中 | 查看物流 | 小蓝 | 13800138000 | 上海市 上海市 徐汇区 | 漕溪北路1号 | 支付宝 | 微信支付 | 现金券 | ¥15.00元代金券"));
		// A shipped order shows no payment button.
		assertEquals(View.GONE, o.findViewById(R.id.odrDtlPayment).getVisibility());
		click(o.findViewById(R.id.terms));
		assertEquals(LOGISTICS, shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.odrDtlLogisticsWeb)).getLastLoadedUrl());
	}

	/** 第 1 个订单明细的物流页，经 HTTPS */
	static final String LOGISTICS = "https://prd.shop.example/embed/wms-shipment/view-by-om-sale-order-detail-id.html?id=1";
}
