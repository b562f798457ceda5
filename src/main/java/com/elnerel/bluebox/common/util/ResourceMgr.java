/*
 * Puts bundled asset data in place: it loads the city text file into the address_city table and
 * copies the login video into app storage. hasPList lets callers skip the table load when rows are
 * already there.
 */
package com.elnerel.bluebox.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnerel.bluebox.user.address.sqlite.dao.AddressCityDao;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * assets资源：省市区数据、登录背景视频
 */
public class ResourceMgr {

	final String CITY_FILE = "address_city.txt";
	final String VIDEO_FILE = "login_video.mp4";
	Context context;

	public ResourceMgr(Context context) {
		this.context = context;
	}

	// address_city表是否已有数据
	public boolean hasPList() {
		AddressCityDao dao = new AddressCityDao(context);
		// The DAO is opened and closed around the single emptiness check.
		dao.open();
		boolean empty = dao.isEmpty();
		dao.close();
		return !empty;
	}

	// 读取省市区数据写入address_city表，每行：id 省 市 区
	public void loadResource() {
		AddressCityDao dao = new AddressCityDao(context);
		dao.open();
		SQLiteDatabase db = dao.getSqlDb();
		// One transaction covers the delete and every insert. Without setTransactionSuccessful,
		// endTransaction rolls back, so a failed read leaves the old rows in place.
		db.beginTransaction();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(
					context.getAssets().open(CITY_FILE), "UTF-8"));
			try {
				db.delete("address_city", null, null);
				String line;
				while ((line = br.readLine()) != null) {
					// Splits on runs of whitespace. Lines with fewer than four fields are skipped,
					// and fields after the fourth are ignored.
					String[] s = line.trim().split("\\s+");
					if (s.length < 4) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("id", s[0]);
					values.put("province", s[1]);
					values.put("city", s[2]);
					values.put("area", s[3]);
					db.insert("address_city", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			dao.close();
		}
	}

	// 复制背景视频到应用目录
	public void copyVideo() {
		File file = new File(getVideoPath());
		// An existing file is kept, so the copy runs only once.
		if (file.exists()) {
			return;
		}
		try {
			FileUtil.copy(context.getAssets().open(VIDEO_FILE), file);
		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is removed, so the next call copies again.
			file.delete();
		}
	}

	public String getVideoPath() {
		return new File(context.getFilesDir(), VIDEO_FILE).getAbsolutePath();
	}
}
