/*
 * Turns the collected-goods list response into CollectGood objects, each wrapping a GoodsItem
 * built from the nested mallProduct object. The result is null when analyOK rejects the text or
 * any required field is missing or mistyped, so a caller gets the whole list or nothing.
 */
package com.elnerel.bluebox.user.collect.json;

import android.text.TextUtils;

import com.elnerel.bluebox.common.bean.Cover;
import com.elnerel.bluebox.common.json.BaseJsonAnaly;
import com.elnerel.bluebox.goodthings.bean.GoodsItem;
import com.elnerel.bluebox.user.bean.CollectGood;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectJsonAnaly extends BaseJsonAnaly {
	public static ArrayList<CollectGood> analyCollectList(String jsonStr) {
		JSONObject jo;
		ArrayList<CollectGood> goods = null;
		// Returns null, not an empty list, when the check fails.
		if (!analyOK(jsonStr)) {
			return goods;
		}
		try {
			jo = new JSONObject(jsonStr);
			JSONObject dataObj = jo.getJSONObject("data");
			JSONArray items = dataObj.getJSONArray("items");
			goods = new ArrayList<CollectGood>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject itemJsonObj = items.getJSONObject(i);
				CollectGood collectGood = new CollectGood();
				collectGood.setId(itemJsonObj.getString("id"));

				JSONObject mallProductOjb = itemJsonObj
						.getJSONObject("mallProduct");
				GoodsItem goodsItem = new GoodsItem();
				goodsItem.setId(mallProductOjb.getString("id"));
				goodsItem.setName(mallProductOjb.getString("name"));
				goodsItem.setPrice(mallProductOjb.getString("salePrice"));

                // Without this key the stock setter is never called, and an empty string is stored
                // as null, which the adapter treats as no stock data.
                if (mallProductOjb.has("mallProductSkuStock")) {

                    String mallProductSkuStockStr = mallProductOjb.getString("mallProductSkuStock");
                    if (!TextUtils.isEmpty(mallProductSkuStockStr)) {
                        goodsItem.setMallProductSkuStock(mallProductSkuStockStr);
                    } else {
                        goodsItem.setMallProductSkuStock(null);
                    }
                }

                // A JSON null prints as "null", so this test catches it before getJSONObject would
                // throw; a missing cover key still throws.
                if ("null".equals(mallProductOjb.get("cover").toString())) {
                    goodsItem.setCover(null);

                } else {
                    JSONObject mallProductCOverOjb = mallProductOjb.getJSONObject("cover");
                    Cover cover = analyCover(mallProductCOverOjb);
                    goodsItem.setCover(cover);

                }

                collectGood.setGood(goodsItem);
				goods.add(collectGood);
			}
		} catch (JSONException e) {
			goods = null;
			e.printStackTrace();
		}
		return goods;
	}

}
