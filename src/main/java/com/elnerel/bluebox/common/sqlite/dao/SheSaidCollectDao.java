/*
 * Records favourite marks in the shesaidcollection table of JX_DB: each save inserts the id with
 * islike 1, query checks whether any row has the id, and delete or deleteAll clear rows.
 * Exceptions are caught and ignored, so without open() or on a database error, nothing is written
 * and query reports false.
 */
package com.elnerel.bluebox.common.sqlite.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * SheSaid收藏记录
 */
public class SheSaidCollectDao  extends BaseDao{

    public SheSaidCollectDao(Context context) {
        super(context);
    }

    public void save(String id) {
        try {
            getSqlDb().insert("shesaidcollection", null, getContentValues(id));
        } catch (Exception e) {

        }
    }

    /**
     * The name argument is matched against the id column, deleting all rows carrying that id.
     */
    public void delete(String name) {
        try {
            getSqlDb().delete("shesaidcollection", "id=?", new String[]{name});
        } catch (Exception e) {

        }
    }

    public boolean query(String name) {
        boolean isLike = false;
        try {
            Cursor cursor = getSqlDb().query("shesaidcollection", null, "id=?", new String[]{name}, null, null, null);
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
            getSqlDb().delete("shesaidcollection", null, null);
        } catch (Exception e) {

        }
    }
}
