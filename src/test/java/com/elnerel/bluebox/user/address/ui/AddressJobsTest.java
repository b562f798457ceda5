/*
 * Tests the address screens against the server: the manager list, the detail form used both to
 * edit and to add, swipe-to-delete, and the picker that returns an address for an order. The
 * helpers fill the form with the same taps a user would make. After each save or delete the server
 * list at MINE is read back, to prove the change reached the server and not just the screen. The
 * tests expect the seed account to start with one default address.
 */
package com.elnerel.bluebox.user.address.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.elnerel.bluebox.R;
import com.elnerel.bluebox.user.UserTest;
import com.elnerel.bluebox.user.address.bean.Address;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import server.StubServer;

public class AddressJobsTest extends UserTest {
	/**
	 * Calling api on this first also logs in and caches the token before any screen starts.
	 */
	static final String MINE = "mall/list-wms-shipping-address.html";

	/** 填表：姓名、手机、详细地址，以及从地区表选的省市区 */
	static void fill(Activity a, String name, String mobile, String detail, String... area) {
		type(a, R.id.adrDtlName, name);
		type(a, R.id.adrDtlMobile, mobile);
		type(a, R.id.adrDtlDtlAdr, detail);
		// The area table opens only when area names are given, so a call with none leaves the
		// current area as it is.
		if (area.length > 0) tap(a.findViewById(R.id.adrDtlProCity));
		ListView list = a.findViewById(R.id.adrDtlList);
		// For each name the adapter is read again and the first exact match is clicked. A name
		// with no match is skipped without error, so names must be given in the order the table
		// lists them.
		for (String s : area)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (s.equals(list.getAdapter().getItem(i))) {
					list.performItemClick(null, i, i);
					break;
				}
	}

	/** 点一下输入框（须显示着、有提示），再输入 */
	static void type(Activity a, int id, String text) {
		tap(a.findViewById(id));
		((EditText) a.findViewById(id)).setText(text);
	}

	static String area(Activity a) {
		return ((TextView) a.findViewById(R.id.adrDtlProCity)).getText().toString();
	}

	static void touch(View v, int action, float x, float y) {
		// Down time, event time and meta state are all zero; the list only reacts to the action
		// and the coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void listEditAddAndSwipeDeleteAddresses() throws Exception {
		api(MINE);
		AddressMgrAty mgr = start(AddressMgrAty.class, new Intent());
		ListView list = mgr.findViewById(R.id.adrMgrList);
		// Each row begins with the delete label, which texts picks up even though the button is
		// only revealed by a swipe.
		assertEquals("删除 | 小蓝 | 13800138000 | 默认 | 上海市 上海市 徐汇区 | 漕溪北路1号 | ", rows(list));

		// 改：地区表还空着时也带出原地区
		list.performItemClick(list.getChildAt(0), 0, 0);
		// The manager starts the detail screen for a result, so the test builds that screen by
		// hand from the recorded intent.
		AddressDetailAty dtl = start(AddressDetailAty.class, shadowOf(mgr).getNextStartedActivityForResult().intent);
		assertEquals("上海市 上海市 徐汇区", area(dtl));
		type(dtl, R.id.adrDtlDtlAdr, "漕溪北路2号");
		tap(dtl.findViewById(R.id.adrDtlDtlSave));
		waitUntil(dtl::isFinishing);
		assertEquals("漕溪北路2号", items(MINE).getJSONObject(0).getString("address"));

		tap(mgr.findViewById(R.id.adrMgrAdd));
		IntentForResult add = shadowOf(mgr).getNextStartedActivityForResult();
		dtl = start(AddressDetailAty.class, add.intent);
		fill(dtl, "阿蓝", "13900139000", "文三路9号", "浙江省", "杭州市", "西湖区");
		assertEquals("浙江省 杭州市 西湖区", area(dtl));
		tap(dtl.findViewById(R.id.adrDtlIsDefault));
		tap(dtl.findViewById(R.id.adrDtlDtlSave));
		waitUntil(dtl::isFinishing);
		// The result is handed back by hand because the manager only reloads after it. The new
		// default row then comes first, and the old row loses its default mark.
		shadowOf(mgr).receiveResult(add.intent, shadowOf(dtl).getResultCode(), null);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("删除 | 阿蓝 | 13900139000 | 默认 | 浙江省 杭州市 西湖区 | 文三路9号 | ;删除 | 小蓝 | 13800138000 | 上海市 上海市 徐汇区 | 漕溪北路2号 | ", rows(list));

		// 左滑第二行露出删除
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(1);
		// This is the vertical middle of the second row; a top of 100 and a height of 80 give y =
		// 140.
		float y = row.getTop() + row.getHeight() / 2f;
		// A press near the right edge, then moves to the middle and to x = 10, make a leftward
		// drag across most of the width. The manager records that row as its open index.
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, y);
		touch(list, MotionEvent.ACTION_MOVE, 10, y);
		touch(list, MotionEvent.ACTION_UP, 10, y);
		assertEquals(1, mgr.opendItemIndex);
		tap(row.findViewById(R.id.delete));
		waitUntil(() -> ShadowToast.showedToast(mgr.getString(R.string.delete_ok)));
		// Runs 300 ms of delayed main-thread work before the list is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals("删除 | 阿蓝 | 13900139000 | 默认 | 浙江省 杭州市 西湖区 | 文三路9号 | ", rows(list));
		assertEquals(1, items(MINE).length());
	}

	@Test
	public void pickAnAddressForAnOrderReturnsItWithTheCurrentTicked() throws Exception {
		// Adds a second address through the API, so the picker lists a row that is not the current
		// one.
		api("mall/create-wms-shipping-address.html?sysHatDistrictId=110105&address=x&shippingToName=y&shippingToPhone=13900139000");
		Bundle b = new Bundle();
		// Id "1" is the seed address, so only its row shows the tick, as the next two asserts
		// check.
		b.putString("addressId", "1");
		AddressChooseList aty = start(AddressChooseList.class, new Intent().putExtras(b));
		ListView list = aty.findViewById(R.id.adderessList);
		assertEquals("y;小蓝", names(list));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.adrMgrListItemCB).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.adrMgrListItemCB).getVisibility());
		list.performItemClick(null, 0, 0);
		assertTrue(aty.isFinishing());
		Address a = (Address) shadowOf(aty).getResultIntent().getSerializableExtra("address");
		assertEquals("y 北京市 北京市 朝阳区 x", a.getName() + " " + a.getSysHatDistrict() + " " + a.getAddress());

		// 地址在别处删光后回到本页：旧行撤下
		ActivityController<AddressChooseList> c = Robolectric.buildActivity(AddressChooseList.class, new Intent().putExtras(b)).setup();
		ListView again = c.get().findViewById(R.id.adderessList);
		assertEquals("y;小蓝", names(again));
		JSONArray all = items(MINE);
		for (int i = 0; i < all.length(); i++) api("mall/delete-wms-shipping-address.html?wmsShippingAddressId=" + all.getJSONObject(i).getString("id"));
		// Cycling the lifecycle makes the picker reload. Every address has just been deleted on
		// the server, so the rows still shown must go away.
		c.pause().stop().restart().start().resume();
		waitUntil(() -> names(again).isEmpty());
	}

	@Test
	public void badInputIsRefusedAFailedListIsToldAndAnEmptyListOpensAdd() throws Exception {
		api(MINE);
		AddressDetailAty dtl = start(AddressDetailAty.class, new Intent().putExtra("type", "add"));
		// Each case breaks one rule: an empty name, a ten-digit mobile, no area, then a blank
		// detail with a full area. The toast at the same index in told must appear.
		String[][] cases = {{"", "13900139000", "路"}, {"阿蓝", "1390013900", "路"}, {"阿蓝", "13900139000", "路"}, {"阿蓝", "13900139000", " ", "北京市", "北京市", "东城区"}};
		String[] told = {"请输入收件人名称", "请输入正确的手机号码", "请输入省市区", "请输入详细地址"};
		for (int i = 0; i < 4; i++) {
			// copyOfRange from index 3 gives the area names, which are empty for the first three
			// cases.
			fill(dtl, cases[i][0], cases[i][1], cases[i][2], java.util.Arrays.copyOfRange(cases[i], 3, cases[i].length));
			tap(dtl.findViewById(R.id.adrDtlDtlSave));
			assertEquals(told[i], ShadowToast.getTextOfLatestToast());
		}
		tap(dtl.findViewById(R.id.adrDtlProCity));
		dtl.onBackPressed(); // 返回键先收起地区表
		assertEquals(View.GONE, dtl.findViewById(R.id.adrDtlList).getVisibility());
		assertFalse(dtl.isFinishing());

		staleLogin();
		AddressMgrAty bad = start(AddressMgrAty.class, new Intent());
		waitUntil(() -> ShadowToast.showedToast(bad.getString(R.string.to_get_data_failure)));

		// 改地址回来时令牌已作废：刷新失败，旧行随之撤下
		login();
		AddressMgrAty old = start(AddressMgrAty.class, new Intent());
		ListView rows = old.findViewById(R.id.adrMgrList);
		waitUntil(() -> rows.getChildCount() == 1);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The reset happens between opening the edit and returning from it, so the refresh on
		// return fails and the rows shown must be cleared.
		StubServer.reset();
		shadowOf(old).receiveResult(shadowOf(old).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		waitUntil(() -> rows.getChildCount() == 0);

		// The new login is stored in token so that the api calls below use a live session.
		token = login();
		api("mall/delete-wms-shipping-address.html?wmsShippingAddressId=1");
		AddressMgrAty mgr = start(AddressMgrAty.class, new Intent());
		// With no address left, the manager opens the add form by itself, for a result.
		waitUntil(() -> shadowOf(mgr).peekNextStartedActivityForResult() != null);
		Intent add = shadowOf(mgr).getNextStartedActivityForResult().intent;
		assertEquals("AddressDetailAty add", screen(add) + " " + add.getStringExtra("type"));
	}
}
