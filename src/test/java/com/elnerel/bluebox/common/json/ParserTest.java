package com.elnerel.bluebox.common.json;

import static org.junit.Assert.*;

import com.elnerel.bluebox.goodthings.bean.Goods;
import com.elnerel.bluebox.goodthings.json.GoodsJsonAnaly;
import com.elnerel.bluebox.jinji.json.JinJiJsonAnaly;
import com.elnerel.bluebox.login.json.LoginJsonAnaly;
import com.elnerel.bluebox.shesaid.bean.Story;
import com.elnerel.bluebox.shesaid.bean.StoryData;
import com.elnerel.bluebox.shopcart.json.ShopCartJsonAnaly;
import com.elnerel.bluebox.user.order.bean.OrderDetail;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
	/**
	 * Page info carried by every list reply; the list tests check totalCount 5 from it.
	 */
	static final String META = "\"_meta\":{\"totalCount\":5,\"pageCount\":3,\"currentPage\":1,\"perPage\":2}";
	static final String COVER = "{\"type\":\"image\",\"mediaHeight\":\"10\",\"mediaWidth\":\"20\",\"absoluteMediaUrl\":\"https://m/1.png\"}";

	@Test
	public void jinJiListUnwrapsItemsAndTreatsNullAsEmpty() {
		// Fields given as the string "null" check the parser's defaults: name becomes "",
		// likeCount "0" and crmUser null.
		String header = "{\"id\":\"9\",\"name\":\"null\",\"likeCount\":\"null\",\"type\":\"20\",\"cover\":" + COVER
				+ ",\"crmUser\":\"null\"}";
		// The first item wraps its sale in homeJinJi and the second gives mallSaleHeader directly;
		// both must be read.
		String json = "{\"success\":true,\"data\":{\"items\":[{\"homeJinJi\":{\"id\":\"1\",\"referenceId\":\"9\",\"mallSaleHeader\":"
				+ header + "}},{\"id\":\"2\",\"mallSaleHeader\":{\"id\":\"8\",\"cover\":\"null\"}}]," + META + "}}";
		StoryData data = JinJiJsonAnaly.analyJinJiList(json);
		assertEquals(2, data.getStoryItems().size());
		assertEquals(5, data.getMeta().getTotalCount());
		Story first = data.getStoryItems().get(0).getStory();
		assertEquals("1", data.getStoryItems().get(0).getId());
		assertEquals("", first.getName());
		assertEquals("0", first.getLikeCount());
		assertEquals("20", first.getType());
		assertEquals("https://m/1.png", first.getCover().getAbsoluteMediaUrl());
		assertNull(first.getCrmUser());
		Story second = data.getStoryItems().get(1).getStory();
		// A cover of "null" gives a null cover, and a missing type gives "0".
		assertNull(second.getCover());
		assertEquals("0", second.getType());
	}

	@Test
	public void failedRepliesGiveNothingButTheirReason() {
		// A failed reply gives null from the list parsers; its reason is read from data.message.
		String failed = "{\"success\":false,\"data\":{\"message\":\"密码错误\"}}";
		assertNull(JinJiJsonAnaly.analyJinJiList(failed));
		assertNull(GoodsJsonAnaly.analyGoodsList(failed));
		assertEquals("密码错误", BaseJsonAnaly.analyFailedReason(failed));
		// authorize.html：有 data 才是令牌
		assertNull(LoginJsonAnaly.analyToken("{\"success\":false}"));
		assertEquals("t1", LoginJsonAnaly.analyToken("{\"success\":true,\"data\":\"t1\"}"));
		// 缺少必需的键时整个列表作废
		assertNull(JinJiJsonAnaly.analyJinJiList("{\"success\":true,\"data\":{\"items\":[{\"id\":\"1\"}]," + META + "}}"));
	}

	@Test
	public void cartKeepsItemsWithoutInventory() {
		// The first format argument fills both id and sku through %1$s, the second inserts an
		// optional inventory entry; e.g. ("41", "") gives id 41, sku "4-41" and no inventory key.
		String item = "{\"quantity\":1,\"price\":499,\"mallProductSku\":{\"id\":\"%s\",\"sku\":\"4-%1$s\",\"size\":\"M\",\"baseColor\":\"蓝色\",%s"
				+ "\"mallProduct\":{\"id\":\"4\",\"name\":\"牛仔外套\",\"salePrice\":499,\"cover\":" + COVER
				+ ",\"mallProductClass\":{\"id\":\"1\",\"name\":\"外套\",\"mallProductCategory\":{\"id\":\"1\",\"name\":\"女装\"}}}}}";
		ArrayList<OrderDetail> cart = ShopCartJsonAnaly.analyShopCartList("{\"success\":true,\"data\":{\"items\":[" + String.format(item, "41", "")
				+ "," + String.format(item, "42", "\"wmsSellableInventory\":null,") + "," + String.format(item, "43", "\"wmsSellableInventory\":{\"sellableQty\":2},") + "]}}");
		// All three items are kept; a missing key and a null inventory both read as null.
		assertEquals(3, cart.size());
		assertNull(cart.get(0).getProductSku().getWmsSellableInventory());
		assertNull(cart.get(1).getProductSku().getWmsSellableInventory());
		assertEquals(2, cart.get(2).getProductSku().getWmsSellableInventory().optInt("sellableQty"));
	}

	@Test
	public void goodsListKeepsSchemeAndEmptyItems() {
		// An items value of "null" gives an empty list, not null, and the scheme is still kept.
		Goods goods = GoodsJsonAnaly.analyGoodsList("{\"success\":true,\"data\":{\"scheme\":\"bluebox://x/productList/3\",\"items\":\"null\"," + META + "}}");
		assertEquals("bluebox://x/productList/3", goods.getScheme());
		assertTrue(goods.getItems().isEmpty());
		goods = GoodsJsonAnaly.analyGoodsList("{\"success\":true,\"data\":{\"items\":[{\"id\":\"3\",\"name\":\"null\",\"salePrice\":\"12\",\"cover\":\"null\"}]," + META + "}}");
		assertEquals("3", goods.getItems().get(0).getId());
		assertEquals("", goods.getItems().get(0).getName());
		assertNull(goods.getItems().get(0).getCover());
		assertEquals(5, goods.getMeta().getTotalCount());
	}
}
