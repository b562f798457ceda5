/*
 * Reads and writes the stored logged-in user in the SQLite table user_info through the database
 * handle that BaseDao provides. Callers open() the DAO before use and close() it afterwards, as
 * UserSettingAty does. Each write, and the read in getUserInfo, runs inside a transaction;
 * exceptions are printed and swallowed, so callers see no error except a null from getUserInfo.
 */
package com.elnerel.bluebox.user.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elnerel.bluebox.common.sqlite.dao.BaseDao;
import com.elnerel.bluebox.login.bean.UserInfo;

public class UserInfoDao extends BaseDao {

	public UserInfoDao(Context context) {
		super(context);
	}

	// User existed
	public boolean exists(UserInfo userInfo) {
		boolean exist = false;
		Cursor cursor = this.getSqlDb().query("user_info", null, "id=?",
				new String[] { userInfo.getId() }, null, null, null);
		if (cursor.moveToNext()) {
			exist = true;
		}
		cursor.close();
		return exist;
	}

	// Save user information
	public void saveUserInfo(UserInfo userInfo) {
		this.getSqlDb().beginTransaction();
		try {
			// A plain insert does not remove earlier rows, and getUserInfo reads only the first
			// row, so callers can use exists() to avoid storing a user twice.
			this.getSqlDb().insert("user_info", null, this.getValues(userInfo));
			this.getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.getSqlDb().endTransaction();
		}
	}

	/**
	 * These keys are the column names that getUserInfo reads back, so the two methods have to be
	 * changed together.
	 */
	ContentValues getValues(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put("token", userInfo.getToken());
		values.put("id", userInfo.getId());
		values.put("email", userInfo.getEmail());
		values.put("name", userInfo.getName());
		values.put("params", userInfo.getParams());
		values.put("mobile", userInfo.getMobile());
		values.put("birthday", userInfo.getBirthday());
		values.put("avatar_width", userInfo.getAvatar_width());
		values.put("avatar_height", userInfo.getAvatar_height());
		values.put("avatar_url", userInfo.getAvatar_url());
		values.put("baseGender", userInfo.getBaseGender());
		values.put("omSaleOrderCount", userInfo.getOmSaleOrderCount());
		values.put("crmCouponCount", userInfo.getCrmCouponCount());
		values.put("crmUserLikeMallProductCount", userInfo.getCrmUserLikeMallProductCount());
		return values;
	}

	// Get User Information
	public UserInfo getUserInfo() {
		// With an empty table this returns a UserInfo whose fields are all unset, not null; null
		// is returned only when the query throws.
		UserInfo userInfo = new UserInfo();
		this.getSqlDb().beginTransaction();
		try {
			Cursor cursor = this.getSqlDb().query("user_info", null, null,
					null, null, null, null);
			// Only the first row is read, and any further rows are ignored.
			if (cursor.moveToNext()) {
				userInfo.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				userInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
				userInfo.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));
				userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				userInfo.setParams(cursor.getString(cursor
						.getColumnIndex("params")));
				userInfo.setMobile(cursor.getString(cursor
						.getColumnIndex("mobile")));
				userInfo.setBirthday(cursor.getString(cursor
						.getColumnIndex("birthday")));
				userInfo.setAvatar_width(cursor.getString(cursor
						.getColumnIndex("avatar_width")));
				userInfo.setAvatar_height(cursor.getString(cursor
						.getColumnIndex("avatar_height")));
				userInfo.setAvatar_url(cursor.getString(cursor
						.getColumnIndex("avatar_url")));
				userInfo.setBaseGender(cursor.getString(cursor
						.getColumnIndex("baseGender")));
				userInfo.setOmSaleOrderCount(cursor.getString(cursor
						.getColumnIndex("omSaleOrderCount")));
				userInfo.setCrmCouponCount(cursor.getString(cursor
						.getColumnIndex("crmCouponCount")));
				userInfo.setCrmUserLikeMallProductCount(cursor
						.getString(cursor.getColumnIndex("crmUserLikeMallProductCount")));
			}
			cursor.close();
			this.getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			userInfo = null;
		} finally {
			this.getSqlDb().endTransaction();
		}
		return userInfo;
	}

	public void clearUserInfo() {
		this.getSqlDb().beginTransaction();
		try {
			// A null where-clause deletes every row in user_info.
			this.getSqlDb().delete("user_info", null, null);
			this.getSqlDb().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.getSqlDb().endTransaction();
		}
	}
}
