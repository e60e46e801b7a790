package com.bravetor.zontes.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p>本地消息数据库</p>
 */
public class SqliteOpen extends SQLiteOpenHelper {

	public static final String DB_NAME = "zontes.db";
	public static final String TABLE_MESSAGE = "message";

	public SqliteOpen(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, usercode TEXT, isread INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/*
	 * Function:用户的未读消息数
	 */
	public static int selectNum(Context context, String userCode) {
		SqliteOpen helper = new SqliteOpen(context);
		try {
			Cursor cursor = helper.getReadableDatabase().rawQuery(
					"SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE usercode = ? AND isread = 0", new String[]{userCode});
			try {
				return cursor.moveToFirst() ? cursor.getInt(0) : 0;
			} finally {
				cursor.close();
			}
		} finally {
			helper.close();
		}
	}
}
