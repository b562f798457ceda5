/*
 * Stores the product-filter choices (brand id, class id, low and high sale price) in one
 * SharedPreferences store that the constructor opens once. Each saver writes one key with apply(),
 * which updates memory at once and disk in the background. Each getter returns a fixed default for
 * a key never written.
 */
package com.elnerel.bluebox.goodthings.filter.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnerel.bluebox.common.util.BaseSharedPreferencesUtil;

public class FilterSharedPreferences extends BaseSharedPreferencesUtil {
	
	final String FILTER_INFO = "filter_info";
	final String MALL_PRODUCT_BRAND_ID = "mallProductBrandId";
	final String MALL_PRODUCT_CLASS_ID = "mallProductClassId";
	final String SALE_PRICE_LOW = "salePriceLow";
	final String SALE_PRICE_HIGH = "salePriceHigh";
	final String KEYWORD = "keyword";
	
	SharedPreferences filterInfo;

	public FilterSharedPreferences(Context context) {
		super(context);
		// Every getter and saver goes through this one handle, so it is opened here before any of
		// them can run.
		filterInfo = getSharedPreferences(FILTER_INFO);
	}

	//========================BrandId
		public void saveBrandId(String brandId){
			filterInfo.edit().putString(MALL_PRODUCT_BRAND_ID, brandId).apply();
		}
		
		public String getBrandId(){
			// An unsaved id reads back as the empty string, not null; getClassId behaves the same.
			return filterInfo.getString(MALL_PRODUCT_BRAND_ID, "");
		}

		
	//========================ClassId	
		public void saveClassId(String classId){
			filterInfo.edit().putString(MALL_PRODUCT_CLASS_ID, classId).apply();
		}

		public String getClassId(){
			return filterInfo.getString(MALL_PRODUCT_CLASS_ID, "");
		}
		
	//========================SalePriceLow
		public void saveSalePriceLow(int price){
			filterInfo.edit().putInt(SALE_PRICE_LOW, price).apply();
		}

		public int getSalePriceLow(){
			// An unsaved price reads back as 0, so a stored 0 and a price never saved look the
			// same to callers.
			return filterInfo.getInt(SALE_PRICE_LOW, 0);
		}


	//========================SalePriceHigh
		public void saveSalePriceHigh(int price){
			filterInfo.edit().putInt(SALE_PRICE_HIGH, price).apply();
		}

		public int getSalePriceHigh(){
			return filterInfo.getInt(SALE_PRICE_HIGH, 0);
		}
		
		
		
}
