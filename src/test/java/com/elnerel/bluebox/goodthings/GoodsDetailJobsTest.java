/*
 * Robolectric tests drive GoodsDetailAty against StubServer: each test opens the screen through
 * detail(), then taps views and checks toasts, started intents, popups and data read back from the
 * server. Login-gated buttons go through loginFirst(), which checks that a LoginActivity request
 * for a result was started. The test then calls login(). Where the screen should carry on with the
 * interrupted action, it also hands RESULT_OK back to the pending request. Because toast() and
 * next() consume what they read, each test must read toasts and started intents in the order the
 * screen produces them.
 */
package com.elnerel.bluebox.goodthings;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnerel.bluebox.AppTest;
import com.elnerel.bluebox.R;
import com.elnerel.bluebox.common.bean.ShareObj;
import com.elnerel.bluebox.common.sqlite.dao.MeiWUCollectDao;
import com.elnerel.bluebox.common.view.ShareView;
import com.elnerel.bluebox.goodthings.customer.CustomerAty;
import com.elnerel.bluebox.goodthings.ui.GoodsDetailAty;
import com.elnerel.bluebox.goodthings.ui.GoodsListAty;
import com.elnerel.bluebox.login.ui.LoginActivity;
import com.elnerel.bluebox.shopcart.util.ShopCartShowUtil;
import com.elnerel.bluebox.user.order.bean.OrderDetail;
import com.elnerel.bluebox.user.order.ui.OrderDetailAty;
import com.elnerel.bluebox.user.ui.UserAty;
import com.elnerel.bluebox.wxapi.WXEntryActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import server.StubServer;

/** 商品详情：展示、加入购物车与立即购买、收藏、客服、分享 */
public class GoodsDetailJobsTest extends AppTest {

	/**
	 * Resolves the text through the Robolectric application, so assertions compare against the
	 * app's own resource strings.
	 */
	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Takes the intent off the application's queue of started activities, so a second call returns
	 * the start after it.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Passing a null view sends the click straight to the OnItemClickListener, with the adapter's
	 * id for that position, so the row does not need to be laid out.
	 */
	static void click(AdapterView<?> v, int position) {
		v.performItemClick(null, position, v.getAdapter().getItemId(position));
	}

	/**
	 * Waits for at least one toast, then resets the shadow so that the next call waits for a new
	 * toast instead of re-reading this one.
	 */
	static String toast() {
		waitUntil(() -> ShadowToast.shownToastCount() > 0);
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	/**
	 * Reads the whole reply as UTF-8 and returns only its "data" object; a reply without one
	 * throws a JSONException.
	 */
	static JSONObject get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), UTF_8)).getJSONObject("data");
		}
	}

	/**
	 * A non-empty product name is the signal that the product request has finished and been bound
	 * to the views.
	 */
	GoodsDetailAty detail(String id) {
		GoodsDetailAty a = start(GoodsDetailAty.class, new Intent().putExtra("productId", id).putExtra("from", "GoodThings"));
		waitUntil(() -> ((TextView) a.findViewById(R.id.goodDtlName)).getText().length() > 0);
		return a;
	}

	/** 未登录时先到登录页；登录成功后回到详情 */
	ShadowActivity.IntentForResult loginFirst(GoodsDetailAty a, int button) {
		tap(a.findViewById(button));
		// The login request appears both on the activity shadow and on the application queue;
		// comparing the two also pops it from the application queue, so later next() calls see
		// only later starts.
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), req.intent.getComponent().getClassName());
		assertEquals(req.intent, next());
		return req;
	}

	@Test
	public void goodsDetailShowsTheProductWithImagesTabsChannelsAndBrand() {
		GoodsDetailAty a = detail("1");
		String t = texts(a);
		// Checks the order of the visible texts: name, price, the buttons, then the attribute tabs
		// and the size choices.
		assertTrue(t, t.startsWith("蓝色衬衫 | ¥199.00 | 加入购物车 | 收藏 | 分享 | 材质 | 棉 | 舒适透气，四季可穿 | 可选尺码 | S | M"));
		assertTrue(t, t.contains("可选颜色 | 蓝色 | 白色") && t.contains("新品 | 通勤 | 蓝调 | 简约通勤女装"));
		// Product 1 has stock, so the no-stock marker stays hidden.
		assertEquals(View.GONE, a.findViewById(R.id.noStockImage).getVisibility());

		ViewGroup dots = a.findViewById(R.id.goodDtlDotLayout);
		// There is one dot per product image; moving the pager to page 1 must turn the second dot
		// green.
		assertEquals(2, dots.getChildCount());
		((ViewPager) a.findViewById(R.id.goodDtlViewPager)).setCurrentItem(1);
		assertEquals(R.drawable.round_dot_green, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());

		// The return-description tab moves the text pager to its third page, at index 2.
		tap(a.findViewById(R.id.goodDtlReturnDesc));
		ViewPager tabs = a.findViewById(R.id.goodDtlTextViewPager);
		assertEquals(2, tabs.getCurrentItem());
		assertTrue(texts(tabs).contains(str(R.string.return_description_text)));

		ViewGroup describes = a.findViewById(R.id.goodDtlDescribeParent);
		// Describe images load asynchronously, so the test waits for the second row's drawable
		// before tapping it; the full-screen pager then holds that one image.
		waitUntil(() -> ((ImageView) describes.getChildAt(1).findViewById(R.id.goodDtlDescribeImage)).getDrawable() != null);
		tap(describes.getChildAt(1));// 描述里的图片：全屏查看
		ViewPager big = (ViewPager) popup().getContentView();
		assertTrue(popup().isShowing());
		assertEquals(1, big.getAdapter().getCount());

		// The brand row opens GoodsListAty filtered by the brand query fragment, with showBrand
		// set.
		tap(a.findViewById(R.id.goodDtlBrandLayout));
		Intent i = next();
		assertEquals(GoodsListAty.class.getName(), i.getComponent().getClassName());
		assertEquals("&mallProductBrandId=1", i.getStringExtra("searchTerms"));
		assertTrue(i.getBooleanExtra("showBrand", false));
	}

	@Test
	public void addToCartAndBuyNowLogInFirstAndTakeTheChosenSku() throws Exception {
		GoodsDetailAty a = detail("1");
		// The first tap only asks for login; the cart action has not run yet.
		ShadowActivity.IntentForResult req = loginFirst(a, R.id.addtoshopcart_button);
		String token = login();
		// Returning RESULT_OK to the pending request resumes add-to-cart, which opens the SKU
		// picker popup.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		View picker = popup().getContentView();
		click(picker.findViewById(R.id.chooseSizeGrid), 1);// 蓝色 M，库存 3
		// Three taps of the add button on a SKU with stock 3; the server cart line below is
		// expected to hold quantity 3.
		for (int k = 0; k < 3; k++) tap(picker.findViewById(R.id.windowAdd));
		tap(picker.findViewById(R.id.windowConfirm));
		assertEquals(str(R.string.has_joined_the_shopping_cart), toast());
		// The saved badge number is 1 even though the quantity is 3.
		assertEquals(1, new ShopCartShowUtil(a).getNumber());
		// The cart is read straight from the server to confirm the chosen SKU id and the quantity.
		JSONArray cart = get("https://rest.shop.example/v3/cart/list-cart.html?access-token=" + token).getJSONArray("items");
		assertEquals("12", cart.getJSONObject(0).getJSONObject("mallProductSku").getString("id"));
		assertEquals(3, cart.getJSONObject(0).getInt("quantity"));

		// The session already exists, so buy-now opens the picker without a login step; color
		// index 1 with size index 1 picks SKU 14.
		tap(a.findViewById(R.id.paynow_button));
		picker = popup().getContentView();
		click(picker.findViewById(R.id.chooseColorGrid), 1);// 白色 M
		click(picker.findViewById(R.id.chooseSizeGrid), 1);
		tap(picker.findViewById(R.id.windowConfirm));
		// Buy-now does not touch the cart: it starts OrderDetailAty in create mode with a single
		// detail line of quantity 1 at price 199.
		Intent i = next();
		assertEquals(OrderDetailAty.class.getName(), i.getComponent().getClassName());
		assertEquals("create", i.getStringExtra("action"));
		OrderDetail d = (OrderDetail) i.getParcelableArrayListExtra("details").get(0);
		assertEquals("14", d.getProductSku().getId());
		assertEquals(1, d.getQuantity());
		assertEquals(199, d.getPrice(), 0);
	}

	@Test
	public void outOfStockDisablesBuyingAndAFailedLoadIsToasted() {
		// Product 3 has no stock: both buttons are made unclickable, and a tap on their parent
		// layout shows a toast instead.
		GoodsDetailAty a = detail("3");
		assertEquals(View.VISIBLE, a.findViewById(R.id.noStockImage).getVisibility());
		assertFalse(a.findViewById(R.id.addtoshopcart_button).isClickable());
		assertFalse(a.findViewById(R.id.paynow_button).isClickable());
		tap(a.findViewById(R.id.payoradd));
		assertEquals("没有库存", toast());

		// An unknown id gives the failed-to-load toast, while a stopped server gives the
		// network-failure toast, so the two errors are told apart.
		start(GoodsDetailAty.class, new Intent().putExtra("productId", "999"));
		assertEquals(str(R.string.failed_to_load), toast());
		StubServer.stop();
		start(GoodsDetailAty.class, new Intent().putExtra("productId", "1"));
		assertEquals(str(R.string.network_request_failure), toast());
	}

	@Test
	public void favouriteLogsInFirstThenLikesAndUnlikesKeepingTheDao() throws Exception {
		GoodsDetailAty a = detail("1");
		// The login result is not handed back here; after login() a fresh tap toggles the
		// favourite directly.
		loginFirst(a, R.id.goodDtlCollect);
		String token = login();
		String likes = "https://rest.shop.example/v3/profile/list-crm-user-like-mall-product.html?access-token=" + token;
		MeiWUCollectDao dao = new MeiWUCollectDao(a);
		// Each toggle shows a toast, updates the local collect table and changes the server's like
		// list, and all three are checked in turn.
		tap(a.findViewById(R.id.goodDtlCollect));
		assertEquals(str(R.string.collect_success), toast());
		dao.open();
		assertTrue(dao.query("1"));
		dao.close();
		assertTrue(get(likes).toString().contains("\"mallProductId\":\"1\""));
		tap(a.findViewById(R.id.goodDtlCollect));
		assertEquals(str(R.string.collect_canceled), toast());
		dao.open();
		assertFalse(dao.query("1"));
		dao.close();
		assertFalse(get(likes).toString().contains("\"mallProductId\":\"1\""));
	}

	@Test
	public void customerServiceLogsInGetsTheMessengerTokenAndOpensTheConversation() {
		GoodsDetailAty a = detail("1");
		ShadowActivity.IntentForResult req = loginFirst(a, R.id.customer);
		login();
		// After the login result, the screen fetches a messenger token and starts the conversation
		// asynchronously, hence the wait below.
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, new Intent());
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent chat = next();
		Conversation talk = RongIM.getInstance().getRongIMClient().getConversationList().get(0);// 应用开始的客服会话
		assertEquals("YOUR_CUSTOMER_SERVICE_ID", talk.getTargetId());
		// The messenger token is kept in the "count" preferences under tokentocustomer.
		assertTrue(a.getSharedPreferences("count", Context.MODE_PRIVATE).getString("tokentocustomer", "").startsWith("im-1-"));
		// The chat intent is checked by the activity it resolves to through the package manager,
		// not by a component name.
		assertEquals(CustomerAty.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);

		CustomerAty c = start(CustomerAty.class, chat);
		waitUntil(() -> texts(c).contains("400-820-0000"));
		assertTrue(texts(c).contains("工作日 9:00-18:00 在线"));
		// With the server stopped, a second start still shows the phone number, so the customer
		// profile must come from a cache.
		StubServer.stop();// 客服资料已缓存
		CustomerAty cached = start(CustomerAty.class, chat);
		assertTrue(texts(cached).contains("400-820-0000"));

		// A push deep link on CustomerAty forwards to UserAty and marks the source as rong.
		start(CustomerAty.class, new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.elnerel.bluebox/push_message?push=1")));
		Intent user = next();
		assertEquals(UserAty.class.getName(), user.getComponent().getClassName());
		assertEquals("rong", user.getStringExtra("from"));
	}

	@Test
	public void shareShowsThePopupAndHandsTheProductToWeChat() {
		GoodsDetailAty a = detail("1");
		tap(a.findViewById(R.id.goodDtlShare));
		waitUntil(() -> popup() != null && popup().getContentView() instanceof ShareView);
		PopupWindow share = popup();
		assertTrue(share.isShowing());
		// shareObj is read reflectively because the screen does not expose it.
		ShareObj shared = ReflectionHelpers.getField(a, "shareObj");// 交给微信的分享内容
		assertEquals("蓝色衬衫", shared.getTitle());
		File pic = new File(shared.getPicPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "BlueBox/share/p1.jpg"), pic);// 商品封面已下载
		assertTrue(pic.length() > 0);
		// Tapping the friend target starts the WX entry activity and dismisses the share popup.
		tap(share.getContentView().findViewById(R.id.shareWXFriendLayout));
		Intent wx = next();
		assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
		assertFalse(share.isShowing());
	}

	/** 不重建界面的配置变化（如窗口大小）交给 onConfigurationChanged：须调父类，否则系统抛 SuperNotCalledException */
	@Test
	public void aHandledConfigurationChangeCallsThrough() {
		ActivityController<GoodsDetailAty> c = Robolectric.buildActivity(GoodsDetailAty.class, new Intent().putExtra("productId", "1")).setup();
		// Clearing mCalled first means the assertion can only pass if the change handler itself
		// reaches the Activity super call.
		ReflectionHelpers.setField(Activity.class, c.get(), "mCalled", false);
		c.configurationChange(new Configuration(c.get().getResources().getConfiguration()));
		assertTrue((Boolean) ReflectionHelpers.getField(c.get(), "mCalled"));
	}
}
