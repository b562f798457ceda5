/*
 * Parses a brand-list response into a Brand. It returns null when analyOK rejects the text or any
 * JSON lookup throws. Otherwise it returns a Brand whose items come from data.items, with _meta
 * read only when items is present.
 */
package com.elnerel.bluebox.goodthings.brand.json;

import com.elnerel.bluebox.common.bean._meta;
import com.elnerel.bluebox.common.util.DataUtil;
import com.elnerel.bluebox.goodthings.brand.bean.Brand;
import com.elnerel.bluebox.goodthings.brand.bean.BrandItem;
import com.elnerel.bluebox.goodthings.json.GoodsJsonAnaly;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandJsonAnaly extends GoodsJsonAnaly {
	
	public static Brand analyBrandList(String response){
		Brand brand = null;
		JSONObject jsonObject;
		JSONArray jsonArray;
		if (analyOK(response)) {
			brand = new Brand();
			try {
				jsonObject = new JSONObject(response);
				jsonObject = jsonObject.getJSONObject("data");
				
				ArrayList<BrandItem> brandItems = new ArrayList<>();
				// When DataUtil reports items as empty, the Brand gets an empty list and its meta
				// stays null.
				if (DataUtil.netDataIsEmpty(jsonObject.getString("items"))) {
					brand.setBrandItems(brandItems);
				}else{
					jsonArray = jsonObject.getJSONArray("items");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						BrandItem brandItem = analyBrandItem(object);
						brandItems.add(brandItem);
					}
					brand.setBrandItems(brandItems);
					
					_meta meta = analyMeta(jsonObject.getJSONObject("_meta"));
					brand.setMeta(meta);
				}
			} catch (JSONException e) {
				// A missing key or wrong type throws away the partly filled Brand, so callers only
				// ever see null for a failure.
				brand = null;
				e.printStackTrace();
			}
		}
		
		return brand;
	}
}
