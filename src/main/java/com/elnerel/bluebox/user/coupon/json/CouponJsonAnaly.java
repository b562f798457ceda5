/*
 * Turns the coupon list response into Coupon beans, reading data.items only when the inherited
 * analyOK check accepts the JSON.
 */
package com.elnerel.bluebox.user.coupon.json;

import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.user.coupon.bean.Coupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现金券的json解析
 */
public class CouponJsonAnaly extends BaseJsonAnaly {
    /**
     * 获取已绑定现金券的列表
     */
    public static ArrayList<Coupon> analyCouponList(String json) {
        JSONArray items;
        JSONObject jo;
        Coupon coupon;
        ArrayList<Coupon> coupons;
        // Null means failure, from either a rejected response or a parse error. An empty items
        // array gives an empty list instead, and callers use that to show their "no coupons"
        // message.
        if (!analyOK(json)) {
            return null;
        } else {
            try {
                items = new JSONObject(json).getJSONObject("data").getJSONArray("items");
                coupons = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    jo = items.getJSONObject(i);
                    coupon = new Coupon();
                    // getString throws when a key is absent. One item missing any of these six
                    // fields therefore makes the whole result null rather than skipping that item.
                    coupon.setId(jo.getString("id"));
                    coupon.setName(jo.getString("name"));
                    coupon.setCode(jo.getString("code"));
                    coupon.setDiscount(jo.getString("discount"));
                    coupon.setExpireTimestamp(jo.getString("expireTimestamp"));
                    coupon.setCrmCouponStatus(jo.getString("crmCouponStatus"));
                    coupons.add(coupon);
                }
                return coupons;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
