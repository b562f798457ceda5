/*
 * Caches list data as columns of a single row with id 1 in the listfrom table. Each key is a
 * column name: saveString updates that row or inserts it when absent, and getString reads a column
 * from the first row. exists reports whether any row holds a non-null value in the named column.
 */
package com.elnerel.bluebox.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 列表缓存
 * */
public class ListCacheDao extends BaseDao {
	public ListCacheDao(Context context) {
		super(context);
	}

	/**
	 * The column name goes into the where clause exactly as passed; any error is printed and the
	 * result stays false.
	 */
	public boolean exists(String from) {
		boolean falg = false;
		try {
			Cursor cursor = getSqlDb().query("listfrom", null, from + " is not null", null,
					null, null, null);
			falg = cursor.moveToNext();
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return falg;
	}

	/**
	 * 保存string数据
	 *
	 * @param atr_key
	 *            字段名
	 * @param vals
	 *            字段值
	 * */
	public void saveString(String atr_key, String vals) {
		// Example: saveString("a","x") then saveString("b","y") leaves row 1 holding a=x and b=y,
		// because each update writes only id and the given column.
		SQLiteDatabase db = getSqlDb();
		try {
			Cursor cursor = db.query("listfrom", null, "id=?", new String[] { "1" }, null, null,
					null);
			boolean hasRow = cursor.moveToNext();
			cursor.close();
			if (hasRow) {
				// 数据库已经存在该id的数据，更新这条数据
				db.update("listfrom", getValues(atr_key, vals), "id=?", new String[] { "1" });
			} else {
				db.insert("listfrom", null, getValues(atr_key, vals));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取String数据
	 *
	 * @param atr_key
	 *            字段名
	 * @return atr_key字段值
	 * */
	public String getString(String atr_key) {
		String returnString = null;
		try {
			Cursor cursor = getSqlDb().query("listfrom", null, null, null, null, null, null);
			try {
				if(cursor.moveToNext()){
					// Only the first row is read; any failure is printed and null is returned.
					returnString = cursor.getString(cursor.getColumnIndex(atr_key));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}

	public ContentValues getValues(String atr_key, String vals ) {
		ContentValues values = new ContentValues();
		values.put("id", "1");
		values.put(atr_key, vals);
		return values;
	}
}
