package com.elnerel.bluebox.common.util;

import org.json.JSONObject;

import java.util.Iterator;

public class StockUtil {

	// mallProductSkuStock {skuId: 数量} 的库存总数
	public static int getStockCount(String mallProductSkuStock) {
		int count = 0;
		try {
			JSONObject jo = new JSONObject(mallProductSkuStock);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				count += jo.optInt(keys.next(), 0);
			}
		} catch (Exception e) {
			return 0;
		}
		return count;
	}
}
