/*
 * Keeps favourite marks in the meiwucollection table of JX_DB: save adds a row with the id and
 * islike 1, query returns true if any row matches, and delete or deleteAll remove rows. All
 * exceptions are swallowed, so without open() or on a database error, writes are silently skipped
 * and query gives false.
 */
package com.elnerel.bluebox.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 美物收藏记录
 */
public class MeiWUCollectDao  extends BaseDao{

    public MeiWUCollectDao(Context context) {
        super(context);
    }

    public void save(String id) {
        try {
            getSqlDb().insert("meiwucollection", null, getContentValues(id));
        } catch (Exception e) {

        }
    }

    /**
     * The name argument is compared with the id column, so every row with that id is removed.
     */
    public void delete(String name) {
        try {
            getSqlDb().delete("meiwucollection", "id=?", new String[]{name});
        } catch (Exception e) {

        }
    }

    public boolean query(String name) {
        boolean isLike = false;
        try {
            Cursor cursor = getSqlDb().query("meiwucollection", null, "id=?", new String[]{name}, null, null, null);
            isLike = cursor.moveToNext();
            cursor.close();
        } catch (Exception e) {

        }
        return isLike;
    }

    ContentValues getContentValues(String id) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("islike", "1");
        return values;
    }

    public void deleteAll() {
        try {
            getSqlDb().delete("meiwucollection", null, null);
        } catch (Exception e) {

        }
    }
}
