/*
 * Stores and reads rows of the address_city table, each holding a province, city, area and id,
 * through the database handle from getSqlDb(). Rows enter one at a time through insertAddressCity,
 * isEmpty and exists can check the table before filling it, and clearAddressCity removes every
 * row. The readers form a cascade: provinces, then one province's cities, then one city's areas,
 * and getAreaId turns the final choice into its id.
 */
package com.elnerel.bluebox.user.address.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnerel.bluebox.common.sqlite.dao.AddressBaseDao;
import com.elnerel.bluebox.user.address.bean.AddressCity;

import java.util.ArrayList;

/**
 * 收货地址记录DAO
 * 
 */
public class AddressCityDao extends AddressBaseDao {

	public AddressCityDao(Context context) {
		super(context);
	}

	/***
	 * 检测插入地址记录表是否为空
	 * 
	 * @return 如果为空那么返回true
	 */
	public boolean isEmpty() {
		boolean result = false;
		// Loads every row only to count them; any row at all makes the result false.
		Cursor cursor = getSqlDb().query("address_city", null, null, null,
				null, null, null);
		if (cursor.getCount() == 0) {
			result = true;
		}
		cursor.close();
		return result;
	}

	/***
	 * 检测插入的时候地址记录表是否已经存在
	 * 
	 * @param addressRecord
	 * @return 存在返回true反则false
	 */
	public boolean exists(AddressCity addressRecord) {

		boolean result = false;
		// Matches on the id column alone, so a row with that id but different names still counts
		// as existing.
		Cursor cursor = getSqlDb().query("address_city", null, "id=?",
				new String[] { addressRecord.getId() }, null, null, null);
		while (cursor.moveToNext()) {
			result = true;
			break;
		}
		cursor.close();
		return result;
	}

	/***
	 * 插入地址记录表
	 * 
	 * @param addressRecord
	 */
	public void insertAddressCity(AddressCity addressRecord) {
		// If insert throws, the transaction is never marked successful, so endTransaction rolls
		// the write back and the caller gets no signal beyond the printed stack trace.
		getSqlDb().beginTransaction();
		try {
			getSqlDb().insert("address_city", null, getValues(addressRecord));
			getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getSqlDb().endTransaction();
		}
	}

	/**
	 * The keys must match the column names the query methods read back.
	 */
	ContentValues getValues(AddressCity addressRecord) {

		ContentValues values = new ContentValues();
		values.put("province", addressRecord.getProvince());
		values.put("city", addressRecord.getCity());
		values.put("area", addressRecord.getArea());
		values.put("id", addressRecord.getId());
		return values;
	}

	/***
	 * 获取省级
	 * 
	 * @return
	 */
	public ArrayList<String> getProvinces() {

		ArrayList<String> provinces = new ArrayList<String>();
		getSqlDb().beginTransaction();
		try {
			// Grouping by province lists each name once; three rows for one province with
			// different cities yield a single entry.
			Cursor cursor = getSqlDb().query("address_city",
					new String[] { "province" }, null, null, "province", null,
					null);
			while (cursor.moveToNext()) {
				provinces.add(cursor.getString(cursor
						.getColumnIndex("province")));
			}
			cursor.close();
			getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure returns null rather than a partial list, while an empty table returns an
			// empty list, so callers must handle both.
			provinces = null;
		} finally {
			getSqlDb().endTransaction();
		}
		return provinces;
	}

	/***
	 * 获取市级
	 * 
	 * @param province
	 * @return
	 */
	public ArrayList<String> getCities(String province) {

		ArrayList<String> cities = new ArrayList<String>();
		getSqlDb().beginTransaction();
		try {

			Cursor cursor = getSqlDb().query("address_city",
					new String[] { "city" }, "province=?",
					new String[] { province }, "city", null, null);
			while (cursor.moveToNext()) {
				cities.add(cursor.getString(cursor.getColumnIndex("city")));
			}
			cursor.close();
			getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			cities = null;
		} finally {
			getSqlDb().endTransaction();
		}
		return cities;
	}

	/***
	 * 获取县级
	 * 
	 * @param province
	 * @param city
	 * @return
	 */
	public ArrayList<String> getAreas(String province, String city) {

		ArrayList<String> areas = new ArrayList<String>();
		getSqlDb().beginTransaction();
		try {

			// Both names must match, so a city name used under two provinces keeps their areas
			// apart.
			Cursor cursor = getSqlDb().query("address_city",
					new String[] { "area" }, "province=? and city=?",
					new String[] { province, city }, "area", null, null);
			while (cursor.moveToNext()) {
				areas.add(cursor.getString(cursor.getColumnIndex("area")));
			}
			cursor.close();
			getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			areas = null;
		} finally {
			getSqlDb().endTransaction();
		}
		return areas;
	}

	/***
	 * 获取县级id
	 * 
	 * @param province
	 * @param city
	 * @param area
	 * @return
	 */
	public String getAreaId(String province, String city, String area) {
		String id = null;
		getSqlDb().beginTransaction();
		try {

			// With all three names fixed and rows grouped by area, the loop takes the first id;
			// null comes back when nothing matches or the query fails.
			Cursor cursor = getSqlDb().query("address_city",
					new String[] { "id" },
					"province=? and city=? and area=?",
					new String[] { province, city, area }, "area", null, null);
			while (cursor.moveToNext()) {
				id = cursor.getString(cursor.getColumnIndex("id"));
				break;
			}
			cursor.close();
			getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			id = null;
		} finally {
			getSqlDb().endTransaction();
		}
		return id;
	}

	/***
	 * 清楚表数据
	 */
	public void clearAddressCity() {
		getSqlDb().beginTransaction();
		try {
			// A null where clause deletes every row; on failure endTransaction keeps the old rows.
			getSqlDb().delete("address_city", null, null);
			getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getSqlDb().endTransaction();
		}
	}

}
