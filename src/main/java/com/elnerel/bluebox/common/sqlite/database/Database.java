/*
 * Sets up the app's SQLite schema when the database file is first made: onCreate runs every CREATE
 * TABLE statement from CreateTable inside one transaction.
 */
package com.elnerel.bluebox.common.sqlite.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnerel.bluebox.common.sqlite.table.CreateTable;

public class Database extends SQLiteOpenHelper {

    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        // Both constructors pass their arguments straight to SQLiteOpenHelper, whose version
        // number decides when onUpgrade is called.
        super(context,name, factory, version, errorHandler);
    }
    public Database(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The six statements commit together only if setTransactionSuccessful is reached; if any
        // execSQL throws, the stack trace is printed and endTransaction rolls all of them back, so
        // no table is created.
        db.beginTransaction();
        try {
            db.execSQL(CreateTable.CREATE_USER_INFO);
            db.execSQL(CreateTable.CREATE_ADDRESS_CITY);
            db.execSQL(CreateTable.CREATE_LIST_CACHE);
            db.execSQL(CreateTable.CREATE_USER_COLLECTION_JINJI);
            db.execSQL(CreateTable.CREATE_USER_COLLECTION_SHESAID);
            db.execSQL(CreateTable.CREATE_USER_COLLECTION_MEIWU);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
