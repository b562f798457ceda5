// Stand-in for the shop's REST API endpoints: path → handler, each reply computed from the StubServer state.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;

import static server.StubServer.*;

final class Api {
	interface Handler {
		Object run(Req r) throws Exception;
	}

	static final String P = "/v3/profile/", M = "/v3/mall/", C = "/v3/cart/", HM = "/v3/home/";
	/** 调用方把任何 data 当成功的接口：失败时不带 data */
	static final Set<String> NODATA = Set.of(P + "authorize.html", P + "update-crm-user.html", P + "authorize-messenger.html");
	static final Map<String, String> ORDER_ST = Map.of("20", "已确认", "40", "已发货", "90", "已取消"),
			PAY_ST = Map.of("10", "未支付", "20", "已支付"), CHANNEL = Map.of("10", "微信支付", "20", "支付宝"),
			COUPON_ST = Map.of("20", "未使用", "30", "已使用", "40", "已过期"),
			BOX_ST = Map.of("10", "挑选中", "20", "已寄出", "30", "已寄出", "40", "已签收", "50", "已付款", "60", "已寄回", "70", "已完成");

	static Map<String, Handler> routes() {
		Map<String, Handler> m = new HashMap<>();
		// 首页、锦集、她说、评论
		m.put(HM + "view-sys-splash-image.html", r -> o("name", s(db.optJSONObject("splash"), "name"), "image", media(db.optJSONObject("splash").opt("image"))));
		m.put(HM + "list-home-jin-ji.html", r -> page(r, rows("homeJinJi"), Api::homeJinJi));
		m.put(HM + "list-home-ta-shuo.html", r -> page(r, rows("homeTaShuo"), Api::homeTaShuo));
		m.put(HM + "list-home-mall.html", r -> page(r, rows("homeMall"), h -> {
			String t = s(h, "referenceTable"), id = s(h, "referenceId");
			return put(copy(h, "id", "referenceTable", "referenceId"), "mallProduct", t.equals("MallProduct") ? brief(need("products", id)) : null,
					"mallProductTag", t.equals("MallProductTag") ? tag(need("tags", id)) : null,
					"mallProductBrand", t.equals("MallProductBrand") ? brand(need("brands", id)) : null);
		}));
		Handler sale = r -> {
			var s = need("sales", r.need("mallSaleId"));
			put(s, "readCount", s.optInt("readCount") + 1);
			var d = new JSONArray();
			for (JSONObject x : list(s.optJSONArray("details"))) {
				var p = row("products", s(x, "productId"));
				d.put(o("describe", s(x, "describe"), "mallProductId", p == null ? null : s(p, "id"),
						"mallProduct", p == null ? null : put(brief(p), "mallProductSkuStock", null), "image", media(x.opt("image"))));
			}
			return put(saleHeader(s), "mallSaleDetail", d);
		};
		m.put(M + "view-mall-sale.html", sale);
		m.put("/v4/mall/view-mall-sale.html", sale);
		m.put("/v4/wms/list-mall-product-mku-stock.html", r -> {
			var s = new JSONObject();
			for (String id : ids(r.opt("mallProductIds"))) if (row("products", id) != null) put(s, id, String.valueOf(stock(row("products", id))));
			return o("mallProductMkuStock", s);
		});
		m.put(P + "list-mall-sale-comment.html", r -> {
			var id = s(need("sales", r.need("mallSaleId")), "id");
			var me = row("users", tokens.get(String.valueOf(r.opt("access-token"))));
			var l = where(rows("comments"), c -> id.equals(s(c, "saleId")) && c.isNull("parentId"));
			if ("likeCount".equals(r.opt("sortField"))) l.sort(Comparator.comparingInt(c -> -likes("comment", s(c, "id"))));
			return page(r, l, c -> comment(c, me));
		});
		m.put(P + "list-sub-comment.html", r -> {
			var id = s(need("comments", r.need("commentId")), "id");
			return page(r, where(rows("comments"), c -> id.equals(s(c, "parentId"))), c -> comment(c, null));
		});
		m.put(P + "create-sub-comment.html", r -> {
			var c = need("comments", r.need("commentId"));
			return comment(r, s(c, "saleId"), s(c, "id"));
		});
		m.put(P + "create-mall-sale-comment.html", r -> {
			var s = need("sales", r.need("mallSaleId"));
			no(!"1".equals(s(s, "canComment")), "该锦集不能评论");
			return comment(r, s(s, "id"), null);
		});
		// 点赞、收藏：crm-user-like-X / crm-user-unlike-X
		for (String[] k : new String[][]{{"mall-product", "product", "mallProductId", "products"}, {"home-jin-ji", "jinji", "homeJinJiId", "homeJinJi"},
				{"home-ta-shuo", "tashuo", "homeTaShuoId", "homeTaShuo"}, {"mall-sale-comment", "comment", "mallSaleCommentId", "comments"}}) {
			m.put(P + "crm-user-like-" + k[0] + ".html", r -> like(r, k, true));
			m.put(P + "crm-user-unlike-" + k[0] + ".html", r -> like(r, k, false));
		}
		m.put(P + "list-crm-user-like-mall-product.html", r -> liked(r, "product", "mallProductId", "mallProduct", t -> brief(row("products", t))));
		m.put(P + "list-crm-user-like-home-jin-ji.html", r -> liked(r, "jinji", "homeJinJiId", "homeJinJi", t -> homeJinJi(row("homeJinJi", t))));
		m.put(P + "list-crm-user-like-home-ta-shuo.html", r -> liked(r, "tashuo", "homeTaShuoId", "homeTaShuo", t -> homeTaShuo(row("homeTaShuo", t))));
		// 商品
		m.put("/v4/mall/list-mall-product.html", r -> page(r, products(r), Api::brief));
		m.put("/v3/search/search-mall-product.html", r -> {
			var s = "";// 关键字恰是品牌或频道名时回 scheme：该品牌、频道的商品列表
			for (JSONObject b : rows("brands")) if (s(b, "name").equals(r.opt("keyword"))) s = "&mallProductBrandId=" + s(b, "id");
			for (JSONObject t : rows("tags")) if (s(t, "name").equals(r.opt("keyword"))) s = "&mallProductTagId=" + s(t, "id");
			var d = page(r, products(r), Api::brief);
			return s.isEmpty() ? d : put(d, "scheme", "bluebox://app/productList/" + s);
		});
		m.put("/v3/search/refine-sphinx-mall-product-search-criteria.html", Api::criteria);
		m.put(M + "view-mall-product.html", r -> detail(need("products", r.need("mallProductId"))));
		m.put(M + "list-mall-product-brand.html", r -> {
			var l = rows("brands");
			l.sort(Comparator.comparing(b -> s(b, "namePinyin")));
			return page(r, l, Api::brand);
		});
		m.put(M + "view-mall-product-brand.html", r -> brand(need("brands", r.need("mallProductBrandId"))));
		m.put(M + "list-mall-product-tag.html", r -> page(r, rows("tags"), Api::tag));
		m.put("/v4/wms/list-mall-product-sku-stock.html", r -> {
			var s = new JSONObject();
			for (String id : ids(r.opt("mallProductSkuIds"))) for (JSONObject p : rows("products"))
				for (JSONObject k : list(p.optJSONArray("skus"))) if (id.equals(s(k, "id"))) put(s, id, s(k, "stock"));
			return o("mallProductSkuStock", s);
		});
		// 购物车
		m.put(C + "list-cart.html", r -> {
			var a = new JSONArray();
			for (JSONObject c : mine("carts", user(r))) {
				JSONObject[] k = sku(s(c, "skuId"));
				a.put(o("quantity", c.optInt("quantity"), "price", k[1].opt("salePrice"), "mallProductSku", skuView(k)));
			}
			return o("items", a);
		});
		m.put(C + "set-cart.html", r -> {
			JSONObject u = user(r), k = sku(r.need("mallProductSkuId"))[0];
			var l = where(mine("carts", u), x -> s(x, "skuId").equals(s(k, "id")));
			int n = r.num("quantity", 0), has = l.isEmpty() ? 0 : l.get(0).optInt("quantity");
			no(n <= 0, "数量无效");
			no(n + has > k.optInt("stock"), "库存不足");
			var c = l.isEmpty() ? add("carts", o("userId", uid(u), "skuId", s(k, "id"))) : l.get(0);
			return o("mallProductSkuId", s(k, "id"), "quantity", put(c, "quantity", n + has).optInt("quantity"));
		});
		m.put(C + "set-cart-batch.html", r -> {
			var u = user(r);
			var in = list(jarr(r.need("omSaleOrderDetail")));
			for (JSONObject d : in) sku(s(d, "mallProductSkuId"));
			for (JSONObject c : mine("carts", u)) remove("carts", c);
			for (JSONObject d : in) if (d.optInt("quantity") > 0) add("carts", o("userId", uid(u), "skuId", s(d, "mallProductSkuId"), "quantity", d.optInt("quantity")));
			return o("count", mine("carts", u).size());
		});
		m.put(C + "delete-cart-batch.html", r -> {
			var u = user(r);
			List<String> ids = ids(r.opt("mallProductSkuIds"));
			for (JSONObject c : mine("carts", u)) if (r.opt("mallProductSkuIds") == null || ids.contains(s(c, "skuId"))) remove("carts", c);
			return o("count", mine("carts", u).size());
		});
		// 订单
		m.put(M + "create-om-sale-order.html", Api::createOrder);
		m.put(M + "update-om-sale-order.html", Api::updateOrder);
		m.put(M + "view-om-sale-order.html", r -> order(mineRow("orders", user(r), r.need("omSaleOrderHeaderId"), "订单不存在")));
		m.put(M + "list-om-sale-order.html", r -> {
			String s = r.opt("OmSaleOrderHeaderSearch[omSaleOrderHeaderStatusKey]"), p = r.opt("OmSaleOrderHeaderSearch[basePaymentStatusKey]");
			return page(r, where(mine("orders", user(r)), x -> (s == null || s.equals(s(x, "statusKey"))) && (p == null || p.equals(s(x, "payKey")))), Api::order);
		});
		// Unlike a real payment flow, nothing in this handler marks the order paid and no gateway
		// is contacted: payKey stays 10, and the caller only gets parameters shaped like a WeChat
		// Pay or Alipay request.
		m.put(M + "pay-om-sale-order.html", r -> {
			var x = mineRow("orders", user(r), r.need("omSaleOrderHeaderId"), "订单不存在");
			no("90".equals(s(x, "statusKey")), "订单已取消");
			no("20".equals(s(x, "payKey")), "订单已支付");
			var doc = s(x, "documentNum");
			// The WeChat Pay parameters carry a fixed appid, partnerid and sign, whereas real
			// WeChat Pay signs these fields with the merchant key and issues prepayid itself. Here
			// prepayid is "wx" plus the order's documentNum, and noncestr is a random long written
			// in hex.
			if ("10".equals(s(x, "channel")))
				return o("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + doc, "package", "Sign=WXPay",
						"noncestr", Long.toHexString(new Random().nextLong()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "STUB");
			// The Alipay order string has a fixed partner and a fixed sign even though sign_type
			// says RSA, so it would not pass Alipay's signature check. total_fee is the result of
			// total(x), printed with two decimals.
			return "partner=\"2088000000000000\"&out_trade_no=\"" + doc + "\"&subject=\"BlueBox\"&total_fee=\"" + String.format("%.2f", total(x)) + "\"&sign=\"STUB\"&sign_type=\"RSA\"";
		});
		// Only the matching detail's returned flag changes. The id sent back is a fresh nid(), and
		// no return-order row is stored, so no later call can look that id up.
		m.put("/v4/rma/create-rma-return-order.html", r -> {
			var id = r.need("omSaleOrderDetailId");
			for (JSONObject x : mine("orders", user(r))) for (JSONObject d : list(x.optJSONArray("details")))
				if (id.equals(s(d, "id"))) {
					no(!canReturn(x, d), "该商品不能退款");
					put(d, "returned", true);
					return o("id", nid(), "omSaleOrderDetailId", id, "omSaleOrderDetailStatus", "退款中");
				}
			throw new Fail("订单明细不存在");
		});
		m.put("/v4/mall/expected-sale-order-ship-time.html", r -> user(r) == null ? null : "预计" + LocalDate.now().plusDays(db.optInt("shipDays", 3)) + "前发货");
		// 收货地址
		m.put(M + "list-wms-shipping-address.html", r -> page(r, mine("addresses", user(r)), Api::addr));
		m.put(M + "view-wms-shipping-address-default.html", r -> {
			for (JSONObject a : mine("addresses", user(r))) if (a.optInt("isDefault") == 1) return addr(a);
			throw new Fail("没有默认收货地址");
		});
		m.put(M + "create-wms-shipping-address.html", r -> {
			JSONObject u = user(r), a = o("id", nid(), "userId", uid(u), "districtId", district(r.need("sysHatDistrictId")), "address", r.need("address"),
					"shippingToName", r.need("shippingToName"), "shippingToPhone", r.need("shippingToPhone"), "isDefault", 0);
			defaults(u, add("addresses", a), r.num("isDefault", -1) == 1);
			return addr(a);
		});
		m.put(M + "update-wms-shipping-address.html", r -> {
			JSONObject u = user(r), a = mineRow("addresses", u, r.need("wmsShippingAddressId"), "收货地址不存在");
			if (r.opt("sysHatDistrictId") != null) put(a, "districtId", district(r.opt("sysHatDistrictId")));
			for (String k : new String[]{"address", "shippingToName", "shippingToPhone"}) if (r.opt(k) != null) put(a, k, r.opt(k));
			if (r.opt("isDefault") != null) defaults(u, a, r.num("isDefault", -1) == 1);
			return addr(a);
		});
		m.put(M + "delete-wms-shipping-address.html", r -> {
			JSONObject u = user(r), a = mineRow("addresses", u, r.need("wmsShippingAddressId"), "收货地址不存在");
			remove("addresses", a);
			defaults(u, null, false);
			return o("id", s(a, "id"));
		});
		// 账户
		m.put(P + "authorize.html", r -> {
			var u = account(r.opt("mobile"));
			no(u == null || !s(u, "password").equals(r.opt("password")), "手机号或密码错误");
			return login(u);
		});
		m.put(P + "view-crm-user.html", r -> profile(user(r)));
		m.put(P + "update-crm-user.html", r -> {
			var u = user(r);
			var name = r.params.get("CrmUser[name]");
			byte[] av = r.files.getOrDefault("avatar", new byte[0]);
			no(name == null && av.length == 0, "没有要修改的内容");
			no(name != null && name.trim().isEmpty(), "昵称不能为空");
			if (name != null) put(u, "name", name.trim());
			if (av.length > 0) {
				var f = "avatar-" + uid(u) + "-" + nid() + ".jpg";
				uploads.put("/media/" + f, av);
				put(u, "avatar", f + ":200x200");
			}
			return profile(u);
		});
		m.put(P + "update-version.html", r -> o("version", s(put(user(r), "appVersion", r.need("version")), "appVersion")));
		m.put(P + "register-android-device-id.html", r -> o("androidDeviceId", s(put(user(r), "androidDeviceId", r.need("androidDeviceId")), "androidDeviceId")));
		m.put(P + "authorize-messenger.html", r -> {
			var u = user(r);
			// The messenger token is built here from the user id and a random hex long rather than
			// issued by RongCloud, so an IMLib connect using it would fail against the real
			// service. Once set, the same token is reused on every later call.
			if (s(u, "messengerToken").isEmpty()) put(u, "messengerToken", "im-" + uid(u) + "-" + Long.toHexString(new Random().nextLong()));
			return s(u, "messengerToken");
		});
		m.put(P + "get-third-party-profile.html", r -> db.optJSONObject("customerService"));
		m.put(P + "send-password-reset-token.html", r -> {
			no(account(r.need("mobile")) == null, "该手机号未注册");
			return sendCode(r.need("mobile"));
		});
		m.put(P + "reset-password.html", r -> {
			var mb = r.need("mobile");
			var u = account(mb);
			no(u == null, "该手机号未注册");
			checkCode(mb, r.opt("resetPasswordToken"));
			put(u, "password", password(r.opt("newPassword")));
			sms.remove(mb);
			return o("mobile", mb);
		});
		m.put(P + "send-register-token.html", r -> {
			var mb = r.need("mobile");
			no(!mb.matches("1\\d{10}"), "手机号格式不正确");
			no(account(mb) != null, "该手机号已注册");
			return sendCode(mb);
		});
		m.put(P + "register.html", r -> {
			var mb = r.need("mobile");
			no(account(mb) != null, "该手机号已注册");
			checkCode(mb, r.opt("registerToken"));
			var pw = password(r.opt("password"));
			sms.remove(mb);
			return login(add("users", o("id", nid(), "mobile", mb, "password", pw, "name", "用户" + mb.substring(7))));
		});
		// 现金券
		m.put(P + "list-crm-coupon.html", r -> {
			var k = r.opt("crmCouponStatusKey") != null ? r.opt("crmCouponStatusKey") : r.opt("CrmCouponSearch[crmCouponStatusKey]");
			return page(r, where(mine("coupons", user(r)), c -> k == null || "90".equals(k) || k.equals(couponKey(c))), Api::coupon);
		});
		m.put(P + "redeem-crm-coupon.html", r -> {
			var u = user(r);
			var code = r.need("crmCouponChannelCode").trim().toUpperCase();
			var t = db.optJSONObject("couponCodes").optJSONObject(code);
			no(t == null, "兑换码无效");
			no(s(t, "expireTimestamp").compareTo(now()) < 0, "兑换码已过期");
			no(!where(mine("coupons", u), c -> code.equals(s(c, "code"))).isEmpty(), "该兑换码已兑换过");
			return coupon(add("coupons", put(copy(t, "name", "expireTimestamp"), "id", nid(), "userId", uid(u), "code", code, "discount", t.opt("discount"), "orderId", null)));
		});
		// 蓝盒子
		m.put(M + "list-mall-blue-box.html", r -> {
			var k = r.opt("MallBlueBoxHeaderSearch[mallBlueBoxHeaderStatusKey]");
			return page(r, where(mine("blueBoxes", user(r)), b -> k == null || k.equals(s(b, "statusKey"))), Api::box);
		});
		m.put(M + "create-mall-blue-box-detail.html", r -> {
			JSONObject b = openBox(r), k = sku(r.need("mallProductSkuId"))[0];
			var ds = list(b.optJSONArray("details"));
			no(!where(ds, d -> s(k, "id").equals(s(d, "skuId"))).isEmpty(), "该商品已在蓝盒子里");
			no(where(ds, d -> "20".equals(s(d, "who"))).size() >= b.optInt("userChoosedQuantity"), "已经选满了");
			no(k.optInt("stock") <= 0, "库存不足");
			b.optJSONArray("details").put(o("id", nid(), "skuId", s(k, "id"), "quantity", 1, "who", "20"));
			return box(b);
		});
		m.put(M + "delete-mall-blue-box-detail.html", r -> {
			var b = openBox(r);
			var id = r.need("mallProductSkuId");
			List<JSONObject> ds = list(b.optJSONArray("details")), keep = where(ds, d -> !id.equals(s(d, "skuId")) || !"20".equals(s(d, "who")));
			no(keep.size() == ds.size(), "蓝盒子里没有该商品");
			put(b, "details", new JSONArray(keep));
			return box(b);
		});
		m.put(M + "mall-blue-box-discount-config.html", r -> user(r) == null ? null : db.optJSONObject("blueBoxDiscount"));
		m.put(M + "mall-blue-box-discount-display.html", r -> {
			user(r);
			var d = db.optJSONObject("blueBoxDiscount");
			var a = new JSONArray();
			for (Iterator<String> it = d.keys(); it.hasNext(); ) {
				var k = it.next();
				a.put("满" + k + "元享" + BigDecimal.valueOf(d.optDouble(k)).movePointRight(1).stripTrailingZeros().toPlainString() + "折");
			}
			return o("display", a);
		});
		return m;
	}

	// ---- 视图 ----
	static JSONObject page(Req r, List<JSONObject> all, Function<JSONObject, Object> f) {
		int per = Math.max(1, r.num("per-page", 20)), cur = Math.max(1, r.num("page", 1)), n = all.size();
		var items = new JSONArray();
		for (int i = (cur - 1) * per; i < Math.min(n, cur * per); i++) items.put(f.apply(all.get(i)));
		return o("items", items, "_meta", o("totalCount", n, "pageCount", (n + per - 1) / per, "currentPage", cur, "perPage", per));
	}

	static JSONObject userView(JSONObject u) {
		return put(copy(u, "id", "name"), "avatar", media(u.opt("avatar")));
	}

	static JSONObject profile(JSONObject u) {
		var boxes = mine("blueBoxes", u);
		var b = boxes.isEmpty() ? null : boxes.get(0);
		return put(copy(u, "id", "email", "name", "params", "mobile", "birthday", "baseGender"), "avatar", media(u.opt("avatar")),
				"omSaleOrderCount", mine("orders", u).size(), "crmCouponCount", where(mine("coupons", u), c -> "20".equals(couponKey(c))).size(),
				"crmUserLikeMallProductCount", where(mine("likes", u), l -> "product".equals(s(l, "kind"))).size(), "mallBlueBoxCount", boxes.size(),
				"currentMallBlueBox", b == null ? null : put(copy(b, "id", "name"), "mallBlueBoxHeaderStatus", BOX_ST.get(s(b, "statusKey"))));
	}

	static JSONObject saleHeader(JSONObject s) {
		var id = s(s, "id");
		int n = 0;
		for (JSONObject h : rows("homeJinJi")) if (id.equals(s(h, "saleId"))) n += likes("jinji", s(h, "id"));
		var a = row("users", s(s, "crmUserId"));
		return put(copy(s, "id", "name", "describe", "displayDate", "type", "canComment", "baseWeather"), "likeCount", n, "readCount", s.optInt("readCount"),
				"crmUserId", a == null ? null : uid(a), "cover", media(s.opt("cover")), "crmUser", a == null ? null : userView(a));
	}

	static JSONObject homeJinJi(JSONObject h) {
		var s = saleHeader(need("sales", s(h, "saleId")));
		return o("id", s(h, "id"), "referenceTable", "MallSaleHeader", "referenceId", s(s, "id"), "crmUserId", s.opt("crmUserId"),
				"mallSaleHeader", s, "crmArticle", null, "crmUser", s.opt("crmUser"));
	}

	// 文章条目带 crmArticle，故事（引用锦集）条目带 mallSaleHeader
	static JSONObject homeTaShuo(JSONObject h) {
		JSONObject a = row("articles", s(h, "articleId")), x = a != null ? a : need("sales", s(h, "saleId"));
		String key = a != null ? "articleId" : "saleId", id = s(x, "id");
		int n = 0;
		for (JSONObject t : rows("homeTaShuo")) if (id.equals(s(t, key))) n += likes("tashuo", s(t, "id"));
		var art = put(copy(x, "id", "name", "describe", "externalUrl", "displayDate"), "baseUserId", s(x, a != null ? "baseUserId" : "crmUserId"),
				"likeCount", n, "readCount", x.optInt("readCount"), "cover", media(x.opt("cover")), "video", media(x.opt("video")));
		return o("id", s(h, "id"), "referenceTable", a != null ? "CrmArticle" : "MallSaleHeader", "referenceId", id,
				"crmArticle", a != null ? art : null, "mallSaleHeader", a != null ? null : saleHeader(x));
	}

	static JSONObject comment(JSONObject c, JSONObject me) {
		var id = s(c, "id");
		var j = put(copy(c, "id", "comment"), "likeCount", likes("comment", id), "crmUser", userView(row("users", s(c, "userId"))),
				"subCommentCount", where(rows("comments"), x -> id.equals(s(x, "parentId"))).size());
		return me == null ? j : put(j, "isCurrentUserLike", where(mine("likes", me), l -> "comment".equals(s(l, "kind")) && id.equals(s(l, "targetId"))).isEmpty() ? "0" : "1");
	}

	static Object comment(Req r, String sale, String parent) {
		var u = user(r);
		var text = r.need("comment").trim();
		no(text.isEmpty(), "评论不能为空");
		return copy(add("comments", o("id", nid(), "saleId", sale, "parentId", parent, "userId", uid(u), "comment", text)), "id");
	}

	static JSONObject brand(JSONObject b) {
		return put(copy(b, "id", "name", "namePinyin", "describe"), "logo", media(b.opt("logo")), "image", media(b.opt("image")));
	}

	static JSONObject tag(JSONObject t) {
		return put(copy(t, "id", "name"), "icon", media(t.opt("icon")));
	}

	static int stock(JSONObject p) {
		int n = 0;
		for (JSONObject k : list(p.optJSONArray("skus"))) n += k.optInt("stock");
		return n;
	}

	/** 列表里的商品；mallProductSkuStock 为 {skuId: 库存} */
	static JSONObject brief(JSONObject p) {
		var s = new JSONObject();
		for (JSONObject k : list(p.optJSONArray("skus"))) put(s, s(k, "id"), k.optInt("stock"));
		return put(copy(p, "id", "name"), "salePrice", p.opt("salePrice"), "originalPrice", p.opt("originalPrice"), "cover", media(p.opt("cover")), "mallProductSkuStock", s);
	}

	static JSONObject detail(JSONObject p) {
		var map = new JSONObject();
		JSONArray desc = new JSONArray(), img = new JSONArray(), tags = new JSONArray();
		for (JSONObject x : list(p.optJSONArray("describes")))
			desc.put(x.has("text") ? o("mallProductDescribeTypeKey", "10", "text", s(x, "text")) : o("mallProductDescribeTypeKey", "20", "media", media(x.opt("media"))));
		for (String s : strs(p.optJSONArray("images"))) img.put(media(s));
		for (String t : strs(p.optJSONArray("tagIds"))) tags.put(tag(need("tags", t)));
		for (JSONObject k : list(p.optJSONArray("skus"))) put(map, s(k, "color") + s(k, "size"), s(k, "id"));
		return put(brief(p), "brief", s(p, "brief"), "productId", s(p, "productId"), "mallProductBrand", brand(need("brands", s(p, "brandId"))),
				"mallProductAttribute", p.optJSONArray("attributes"), "mallProductDescribe", desc, "image", img, "color", p.optJSONArray("colors"),
				"size", p.optJSONArray("sizes"), "mallProductSkuMap", map, "mallProductTag", tags);
	}

	/** {sku, 商品} */
	static JSONObject[] sku(String id) {
		for (JSONObject p : rows("products")) for (JSONObject k : list(p.optJSONArray("skus"))) if (s(k, "id").equals(id)) return new JSONObject[]{k, p};
		throw new Fail("商品不存在");
	}

	static JSONObject skuView(JSONObject[] k) {
		JSONObject p = k[1], c = need("classes", s(p, "classId"));
		return put(copy(k[0], "id", "size"), "sku", s(p, "productId") + "-" + s(k[0], "id"), "baseColor", s(k[0], "color"),
				"wmsSellableInventory", o("sellableQty", k[0].optInt("stock")),
				"mallProduct", put(copy(p, "id", "name"), "salePrice", p.opt("salePrice"), "cover", media(p.opt("cover")),
						"mallProductClass", put(copy(c, "id", "name"), "mallProductCategory", c.optJSONObject("category"))));
	}

	static List<JSONObject> products(Req r) {
		String kw = r.opt("keyword"), brand = r.opt("mallProductBrandId"), cls = r.opt("mallProductClassId"), tag = r.opt("mallProductTagId");
		List<String> tagIds = ids(r.opt("mallProductTagIds"));
		double lo = dbl(r.opt("salePriceLow"), -1), hi = dbl(r.opt("salePriceHigh"), Double.MAX_VALUE);
		var l = where(rows("products"), p -> {
			List<String> tags = strs(p.optJSONArray("tagIds"));
			var text = (s(p, "name") + " " + s(p, "brief") + " " + s(need("brands", s(p, "brandId")), "name") + " " + tags.stream().map(t -> s(need("tags", t), "name")).toList()).toLowerCase();
			double price = p.optDouble("salePrice");
			return (kw == null || text.contains(kw.toLowerCase())) && (brand == null || brand.equals(s(p, "brandId"))) && (cls == null || cls.equals(s(p, "classId")))
					&& (tag == null || tags.contains(tag)) && tags.containsAll(tagIds) && price >= lo && price <= hi;
		});
		var s = String.valueOf(r.opt("sortField"));
		if (s.endsWith("created_at")) l.sort(Comparator.comparing(p -> s(p, "created")));
		if (s.equals("-created_at")) Collections.reverse(l);
		return l;
	}

	/** 筛选页：当前条件下的品牌、分类、价格区间；有关键字时列出匹配的商品 */
	static Object criteria(Req r) {
		var ps = products(r);
		Map<String, Integer> bc = new LinkedHashMap<>(), cc = new LinkedHashMap<>();
		double lo = Double.MAX_VALUE, hi = 0;
		JSONArray kw = new JSONArray(), b = new JSONArray(), c = new JSONArray();
		for (JSONObject p : ps) {
			bc.merge(s(p, "brandId"), 1, Integer::sum);
			cc.merge(s(p, "classId"), 1, Integer::sum);
			lo = Math.min(lo, p.optDouble("salePrice"));
			hi = Math.max(hi, p.optDouble("salePrice"));
			if (r.opt("keyword") != null) kw.put(copy(p, "id", "name"));
		}
		bc.forEach((id, n) -> b.put(o("mallproductbrandid", id, "mallproductbrandname", s(need("brands", id), "name"), "mallproductbrandlogo", url(need("brands", id).opt("logo")), "count", n)));
		cc.forEach((id, n) -> c.put(o("mallproductclassid", id, "mallproductclassname", s(need("classes", id), "name"), "mallproductclassimage", url(need("classes", id).opt("image")), "count", n)));
		return o("mallProductBrandCriteria", b, "mallProductClassCriteria", c,
				"mallProductSalePriceCriteria", o("salepricelow", ps.isEmpty() ? 0 : lo, "salepricehigh", hi), "mallProductKeywordCriteria", kw);
	}

	// ---- 订单 ----
	static Object createOrder(Req r) {
		JSONObject u = user(r), box = null, adr = null;
		String ch = channel(r.need("omSaleOrderPaymentChannelKey")), id = nid();
		if (r.opt("mallBlueBoxHeaderId") != null) {
			box = mineRow("blueBoxes", u, r.opt("mallBlueBoxHeaderId"), "蓝盒子不存在");
			no(!"40".equals(s(box, "statusKey")), "该蓝盒子现在不能付款");
		} else adr = addr(mineRow("addresses", u, r.opt("wmsShippingAddressId"), "请选择收货地址"));
		var in = list(jarr(r.need("omSaleOrderDetail")));
		no(in.isEmpty(), "订单里没有商品");
		for (JSONObject d : in) {
			JSONObject[] k = sku(s(d, "mallProductSkuId"));
			no(d.optInt("quantity") <= 0, "数量无效");
			no(box == null && d.optInt("quantity") > k[0].optInt("stock"), s(k[1], "name") + " 库存不足");
		}
		var cp = box == null ? usable(u, r.opt("crmCouponId"), id) : null;
		var ds = new JSONArray();
		for (JSONObject d : in) {
			JSONObject[] k = sku(s(d, "mallProductSkuId"));
			if (box == null) put(k[0], "stock", k[0].optInt("stock") - d.optInt("quantity"));
			ds.put(o("id", nid(), "skuId", s(k[0], "id"), "quantity", d.optInt("quantity"), "price", k[1].opt("salePrice"), "returned", false));
		}
		if (cp != null) put(cp, "orderId", id);
		return order(add("orders", o("id", id, "userId", uid(u), "documentNum", "SO" + LocalDate.now().toString().replace("-", "") + id,
				"filingDate", now(), "statusKey", "20", "payKey", "10", "channel", ch, "address", adr, "couponId", cp == null ? null : s(cp, "id"),
				"blueBoxId", box == null ? null : s(box, "id"), "details", ds)));
	}

	/** 改地址、支付方式、现金券；只带订单号时就是查询 */
	static Object updateOrder(Req r) {
		JSONObject u = user(r), x = mineRow("orders", u, r.need("omSaleOrderHeaderId"), "订单不存在");
		String a = r.opt("wmsShippingAddressId"), ch = r.opt("omSaleOrderPaymentChannelKey"), cid = r.opt("crmCouponId");
		boolean box = !x.isNull("blueBoxId");
		if (a != null || ch != null || cid != null) {
			no(!"10".equals(s(x, "payKey")) || "90".equals(s(x, "statusKey")), "订单已支付或已取消，不能修改");
			JSONObject adr = a == null || box ? null : addr(mineRow("addresses", u, a, "收货地址不存在")), cp = box ? null : usable(u, cid, s(x, "id"));
			if (ch != null) put(x, "channel", channel(ch));
			if (adr != null) put(x, "address", adr);
			if (cp != null && !s(cp, "id").equals(s(x, "couponId"))) {
				var old = row("coupons", s(x, "couponId"));
				if (old != null) put(old, "orderId", null);
				put(x, "couponId", s(put(cp, "orderId", s(x, "id")), "id"));
			}
		}
		return order(x);
	}

	static JSONObject order(JSONObject x) {
		String st = s(x, "statusKey"), pay = s(x, "payKey");
		double t = total(x);
		JSONArray ds = new JSONArray(), ship = new JSONArray();
		for (JSONObject d : list(x.optJSONArray("details")))
			ds.put(put(copy(d, "id", "price", "quantity"), "mallProductSku", skuView(sku(s(d, "skuId"))), "displayStatus", d.optBoolean("returned") ? "退款中" : null,
					"canBeReturned", canReturn(x, d) ? "申请退款" : null, "showShipmentButton", "40".equals(st) ? "查看物流" : null));
		JSONObject a = x.optJSONObject("address"), c = row("coupons", s(x, "couponId"));
		if (a != null) ship.put(o("id", s(x, "id"), "documentNum", "WS" + s(x, "documentNum").substring(2), "wmsShippingAddress", a));
		return put(copy(x, "id", "documentNum", "filingDate"), "totalAmount", t, "crmCouponId", c == null ? null : s(c, "id"),
				"mallBlueBoxHeaderId", x.isNull("blueBoxId") ? "0" : s(x, "blueBoxId"), "basePaymentStatusKey", pay,
				"omSaleOrderHeaderStatus", ORDER_ST.get(st), "basePaymentStatus", PAY_ST.get(pay), "displayStatus", display(x), "omSaleOrderDetail", ds,
				"wmsShipmentHeader", ship, "crmCoupon", c == null ? null : copy(c, "name", "code", "discount"),
				"omSaleOrderPayment", o("amount", t, "omSaleOrderPaymentChannel", CHANNEL.get(s(x, "channel")), "basePaymentStatusKey", pay));
	}

	static String display(JSONObject x) {
		var st = s(x, "statusKey");
		return "90".equals(st) ? "已取消" : "10".equals(s(x, "payKey")) ? "待付款" : "40".equals(st) ? "已发货" : "待发货";
	}

	static boolean canReturn(JSONObject x, JSONObject d) {
		return "20".equals(s(x, "payKey")) && !"90".equals(s(x, "statusKey")) && x.isNull("blueBoxId") && !d.optBoolean("returned");
	}

	/** 商品金额（蓝盒子按金额满额打折，同应用）减现金券 */
	static double total(JSONObject x) {
		double t = 0, rate = 1;
		int best = 0;
		for (JSONObject d : list(x.optJSONArray("details"))) {
			t += d.optDouble("price") * d.optInt("quantity");
		}
		JSONObject disc = db.optJSONObject("blueBoxDiscount"), c = row("coupons", s(x, "couponId"));
		for (Iterator<String> it = disc.keys(); it.hasNext(); ) {
			int k = Integer.parseInt(it.next());
			if (!x.isNull("blueBoxId") && k <= t && k > best) rate = disc.optDouble(String.valueOf(best = k));
		}
		return Math.round(Math.max(0, t * rate - (c == null ? 0 : c.optDouble("discount"))) * 100) / 100.0;
	}

	static String channel(String k) {
		no(!CHANNEL.containsKey(k), "支付方式无效");
		return k;
	}

	static String couponKey(JSONObject c) {
		return !c.isNull("orderId") ? "30" : s(c, "expireTimestamp").compareTo(now()) < 0 ? "40" : "20";
	}

	static JSONObject coupon(JSONObject c) {
		return put(copy(c, "id", "name", "code", "discount", "expireTimestamp"), "crmCouponStatus", COUPON_ST.get(couponKey(c)));
	}

	/** 可用于该订单的现金券；没给券号时为 null */
	static JSONObject usable(JSONObject u, String id, String order) {
		if (id == null) return null;
		var c = mineRow("coupons", u, id, "现金券不存在");
		no(!c.isNull("orderId") && !s(c, "orderId").equals(order), "现金券已使用");
		no(s(c, "expireTimestamp").compareTo(now()) < 0, "现金券已过期");
		return c;
	}

	static JSONObject box(JSONObject b) {
		var ds = new JSONArray();
		for (JSONObject d : list(b.optJSONArray("details")))
			ds.put(put(copy(d, "id", "quantity"), "whoChoosedKey", s(d, "who"), "mallProductSku", skuView(sku(s(d, "skuId")))));
		return put(copy(b, "id", "name", "stylistChoosedQuantity", "userChoosedQuantity"), "mallBlueBoxHeaderStatusKey", s(b, "statusKey"),
				"mallBlueBoxHeaderStatus", BOX_ST.get(s(b, "statusKey")), "mallBlueBoxDetail", ds);
	}

	static JSONObject openBox(Req r) {
		var b = mineRow("blueBoxes", user(r), r.need("mallBlueBoxHeaderId"), "蓝盒子不存在");
		no(!"10".equals(s(b, "statusKey")), "蓝盒子已不能修改");
		return b;
	}

	static JSONObject addr(JSONObject a) {
		return put(copy(a, "id", "address", "shippingToName", "shippingToPhone"), "isDefault", a.optInt("isDefault") == 1 ? 1 : 0,
				"sysHatDistrict", s(db.optJSONObject("districts"), s(a, "districtId")));
	}

	static String district(String id) {
		no(!db.optJSONObject("districts").has(id), "请选择所在地区");
		return id;
	}

	/** 有地址时恰好一个默认 */
	static void defaults(JSONObject u, JSONObject a, boolean on) {
		var l = mine("addresses", u);
		for (JSONObject x : l) if (on || x == a) put(x, "isDefault", x == a && on ? 1 : 0);
		if (!where(l, x -> x.optInt("isDefault") == 1).isEmpty()) return;
		l.sort(Comparator.comparing(x -> x == a));
		if (!l.isEmpty()) put(l.get(0), "isDefault", 1);
	}

	// ---- 账户、点赞 ----
	static JSONObject user(Req r) {
		var u = row("users", tokens.get(String.valueOf(r.opt("access-token"))));
		no(u == null, "请先登录");
		return u;
	}

	static String uid(JSONObject u) {
		return s(u, "id");
	}

	static JSONObject account(String mobile) {
		var l = where(rows("users"), u -> mobile != null && mobile.equals(s(u, "mobile")));
		return l.isEmpty() ? null : l.get(0);
	}

	static String login(JSONObject u) {
		var t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, uid(u));
		return t;
	}

	static Object sendCode(String mobile) {
		var c = String.format("%06d", new Random().nextInt(1000000));
		sms.put(mobile, c);
		// No SMS is sent. The six-digit code is only printed to standard output and stays in sms
		// until register or reset-password removes it.
		System.out.println("[stub-server] 短信验证码 -> " + mobile + ": " + c);
		return o("mobile", mobile);
	}

	static void checkCode(String mobile, String code) {
		no(code == null || !code.equals(sms.get(mobile)), "验证码错误");
	}

	static String password(String p) {
		no(p == null || p.length() < 6, "密码至少6位");
		return p;
	}

	/** k = {路径名, 种类, 参数名, 表} */
	static Object like(Req r, String[] k, boolean on) {
		var u = user(r);
		var id = s(need(k[3], r.need(k[2])), "id");
		var l = where(mine("likes", u), x -> k[1].equals(s(x, "kind")) && id.equals(s(x, "targetId")));
		if (on && l.isEmpty()) add("likes", o("id", nid(), "userId", uid(u), "kind", k[1], "targetId", id));
		if (!on && !l.isEmpty()) remove("likes", l.get(0));
		return o("likeCount", likes(k[1], id));
	}

	static int likes(String kind, String id) {
		return where(rows("likes"), l -> kind.equals(s(l, "kind")) && id.equals(s(l, "targetId"))).size();
	}

	/** 我的收藏列表 */
	static Object liked(Req r, String kind, String idKey, String key, Function<String, Object> f) {
		var u = user(r);
		return page(r, where(mine("likes", u), l -> kind.equals(s(l, "kind"))),
				l -> o("id", s(l, "id"), "crmUserId", uid(u), idKey, s(l, "targetId"), "crmUser", userView(u), key, f.apply(s(l, "targetId"))));
	}

	// ---- 小工具 ----
	static JSONObject copy(JSONObject j, String... keys) {
		var o = new JSONObject();
		for (String k : keys) put(o, k, s(j, k));
		return o;
	}

	static List<JSONObject> where(List<JSONObject> l, Predicate<JSONObject> f) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject x : l) if (f.test(x)) out.add(x);
		return out;
	}

	/** 该用户的行，新的在前 */
	static List<JSONObject> mine(String table, JSONObject u) {
		var l = where(rows(table), x -> uid(u).equals(s(x, "userId")));
		Collections.reverse(l);
		return l;
	}

	static JSONObject mineRow(String table, JSONObject u, String id, String msg) {
		var x = row(table, id);
		no(x == null || !uid(u).equals(s(x, "userId")), msg);
		return x;
	}

	static void no(boolean bad, String msg) {
		if (bad) throw new Fail(msg);
	}

	static JSONObject need(String table, String id) {
		var x = row(table, id);
		no(x == null, "找不到 " + table + " " + id);
		return x;
	}

	static List<String> strs(JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) l.add(a.optString(i));
		return l;
	}

	/** "[1,2]" 或 ["1","2"] → id 列表 */
	static List<String> ids(String s) {
		List<String> l = new ArrayList<>();
		if (s != null) for (String x : s.replaceAll("[\\[\\]\" ]", "").split(",")) if (!x.isEmpty()) l.add(x);
		return l;
	}

	static JSONArray jarr(String s) {
		try { return new JSONArray(s); } catch (Exception e) { throw new Fail("参数格式错误"); }
	}

	static double dbl(String s, double def) {
		try { return Double.parseDouble(s); } catch (Exception e) { return def; }
	}

	static String url(Object m) {
		Object c = media(m);
		return c == JSONObject.NULL ? "" : s((JSONObject) c, "absoluteMediaUrl");
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** /embed/ 下的网页：文章、物流、静态页 */
	static String[] html(String path, String id) {
		var a = row("articles", id) != null ? row("articles", id) : row("sales", id);
		if (path.endsWith("/crm-article/view.html")) return a == null ? null : new String[]{s(a, "name"), s(a, "describe")};
		if (path.endsWith("/view-by-om-sale-order-detail-id.html"))
			for (JSONObject x : rows("orders")) for (JSONObject d : list(x.optJSONArray("details")))
				if (s(d, "id").equals(id)) return new String[]{"物流信息", "订单 " + s(x, "documentNum") + "：" + display(x)};
		var p = db.optJSONObject("pages").optJSONArray(path.replaceAll(".*/|\\.html$", ""));
		return p == null ? null : new String[]{p.optString(0), p.optString(1)};
	}
}
