/*
 * Base for the collection and list-cache DAOs. It lazily opens a writable handle on the JX_DB
 * database, version 1, and subclasses reach that handle only through getSqlDb, so open() must be
 * called first.
 */
package com.elnerel.bluebox.common.sqlite.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elnerel.bluebox.common.sqlite.database.Database;

/**
 * 数据操作基础bean
 */
public class BaseDao {

    SQLiteDatabase sqlDb;
    Database database;
    final String DB_NAME = "JX_DB";
    final int DB_VERSION = 1;

    public BaseDao(Context context) {
        database = new Database(context,DB_NAME, null,DB_VERSION);
    }

    /**
     * 打开数据库
     */
    public void open() {
        if (sqlDb == null || !sqlDb.isOpen()) {
            sqlDb = database.getWritableDatabase();
        }
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // close() keeps the reference, so a later open() sees it closed and reopens.
        if (sqlDb != null && sqlDb.isOpen()) {
            sqlDb.close();
        }
    }

    /**
     * 获取sqlDb
     */
    public SQLiteDatabase getSqlDb() {
        return sqlDb;
    }
}
