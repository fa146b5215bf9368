/*
 * Wraps one SQLite file at schema version 1 whose onCreate and onUpgrade create nothing, so each
 * table must be made through execSQL before queries use it.
 */
package org.seldario.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库操作类：一个SQLite库，表由TableCheck按需创建
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "grape.db";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void execSQL(String sql, Object[] params) {
		getWritableDatabase().execSQL(sql, params);
	}

	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}

	public Cursor rawQuery(String sql, String[] params) {
		// Queries open the writable database too, which creates the file on first use; the caller
		// owns the returned Cursor.
		return getWritableDatabase().rawQuery(sql, params);
	}
}
