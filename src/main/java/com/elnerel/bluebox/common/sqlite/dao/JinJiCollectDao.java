/*
 * Stores favourite marks in the jinjicollection table of JX_DB: each saved id gets a row with
 * islike set to 1, query reports whether any row has that id, and delete or deleteAll remove rows.
 * Every method swallows its exceptions, so without open() or on a database error, writes do
 * nothing and query returns false.
 */
package com.elnerel.bluebox.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 经纪收藏记录
 */
public class JinJiCollectDao  extends BaseDao{

    public JinJiCollectDao(Context context) {
        super(context);
    }

    public void save(String id) {
        try {
            getSqlDb().insert("jinjicollection", null, getContentValues(id));
        } catch (Exception e) {

        }
    }

    /**
     * The name argument is matched against the id column, removing every row with that id.
     */
    public void delete(String name) {
        try {
            getSqlDb().delete("jinjicollection", "id=?", new String[]{name});
        } catch (Exception e) {

        }
    }

    public boolean query(String name) {
        boolean isLike = false;
        try {
            Cursor cursor = getSqlDb().query("jinjicollection", null, "id=?", new String[]{name}, null, null, null);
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
            getSqlDb().delete("jinjicollection", null, null);
        } catch (Exception e) {

        }
    }
}
