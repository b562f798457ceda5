/*
 * Covers the coupon screens: the coupon tab on the user page filtered by status, the rules page,
 * redeeming a code, and CouponAty used as a picker that returns the chosen coupon's id and
 * discount. It also checks that destroying CouponAty ends the request-queue threads it started.
 */
package com.elnerel.bluebox.user.coupon.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.widget.*;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.UserTest;
import com.elnerel.bluebox.user.ui.UserAty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

public class CouponJobsTest extends UserTest {

	@Test
	public void couponsByStatusRedeemACodeAndTheRules() {
		login();
		UserAty aty = start(UserAty.class, new Intent());
		tap(aty.findViewById(R.id.userCoupon));
		waitUntil(() -> aty.findViewById(R.id.couponList) != null);
		ListView list = aty.findViewById(R.id.couponList);
		assertEquals("新人30元券 | 30 | 未使用 | 过期时间：2099-12-31 23:59:59 | ", rows(list));
		// Each tab must put in a new adapter. The loop waits until the adapter object changes,
		// because the old one would still show the previous status.
		int[] tabs = {R.id.couponUsed, R.id.couponExpired, R.id.couponAll};
		String[] want = {"15元券", "5元券", "15元券;5元券;新人30元券"};
		for (int i = 0; i < 3; i++) {
			Object old = list.getAdapter();
			tap(aty.findViewById(tabs[i]));
			waitUntil(() -> list.getAdapter() != old);
			assertEquals(want[i], names(list));
		}

		tap(aty.findViewById(R.id.couponUseRule));
		Intent rule = shadowOf(aty).getNextStartedActivityForResult().intent;
		assertEquals("http://prd.shop.example/embed/default/coupon-terms.html", rule.getStringExtra("url"));
		tap(aty.findViewById(R.id.couponExchange));
		IntentForResult exchange = shadowOf(aty).getNextStartedActivityForResult();
		ExchangeCouponAty ex = start(ExchangeCouponAty.class, exchange.intent);
		tap(ex.findViewById(R.id.exchangeOk)); // 空兑换码由本界面自己拦下
		assertEquals(ex.getString(R.string.please_enter_the_exchange_code), ShadowToast.getTextOfLatestToast());
		tap(ex.findViewById(R.id.exchangeInput));
		((EditText) ex.findViewById(R.id.exchangeInput)).setText("blue50");
		// With a code entered the request goes to the server, and a success finishes the screen
		// with exchangeOk set.
		tap(ex.findViewById(R.id.exchangeOk));
		waitUntil(ex::isFinishing);
		assertTrue(shadowOf(ex).getResultIntent().getBooleanExtra("exchangeOk", false));
		// The result is handed back by hand; the list then reloads with the redeemed coupon first.
		shadowOf(aty).receiveResult(exchange.intent, shadowOf(ex).getResultCode(), shadowOf(ex).getResultIntent());
		waitUntil(() -> names(list).equals("50元代金券;15元券;5元券;新人30元券"));
	}

	@Test
	public void pickACouponForAnOrderReturnsItsIdAndDiscount() {
		login();
		// Counts the request threads before the screen exists so that the rise and the later fall
		// can be compared.
		long before = volleyThreads();
		ActivityController<CouponAty> c = Robolectric.buildActivity(CouponAty.class, new Intent()).setup();
		CouponAty aty = c.get();
		ListView list = aty.findViewById(R.id.couponList);
		assertEquals("新人30元券 | 30 | 未使用 | 过期时间：2099-12-31 23:59:59 | ", rows(list));
		// Tapping a row finishes the screen at once with RESULT_OK. Id "1" and discount "30" are
		// the seed coupon's values.
		list.performItemClick(null, 0, 0);
		assertTrue(aty.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
		assertEquals("1", shadowOf(aty).getResultIntent().getStringExtra("couponId"));
		assertEquals("30", shadowOf(aty).getResultIntent().getStringExtra("discount"));

		// 界面销毁后，它的请求队列的线程随之结束
		assertTrue(volleyThreads() > before);
		c.destroy();
		waitUntil(() -> volleyThreads() <= before);
	}
}
