/*
 * Opens the app's local SQLite database through SQLiteOpenHelper. That class calls onCreate the
 * first time the file is opened and onUpgrade when the stored version is lower than the requested
 * one.
 */
package com.quadetor.android.talralio.agriculture.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetor.android.talralio.agriculture.util.CommonLog;

public class DBHelper extends SQLiteOpenHelper {
	// 日志tag
	private static final String TAG = "DBHelper";
	// 数据库名
	private static final String DB_NAME = "vegetableagricola";
	// 版本号
	private static final int VERSION = 1;

	// 表名
	public static final String TABLE_USERS = "table_users";
	public static final String TABLE_FUNTION = "table_fuctions";
	public static final String TABLE_ROLE = "table_roles";

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	/**
	 * This is the constructor UserInfoDaoImpl uses. It fixes the file name and version 1, so
	 * raising VERSION is what triggers onUpgrade on existing installs.
	 */
	public DBHelper(Context context) {
		this(context, DB_NAME, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CommonLog.i(TAG, "创建数据库：" + TAG);
		// Boolean flags are INTEGER columns holding 1 or 0. name is not declared UNIQUE, so one
		// row per name depends on callers checking by name before inserting.
		String sql = "create  table " + TABLE_USERS + "("
				+ "_id  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "name VARCHAR NOT NULL, "
				+ "password VARCHAR NOT NULL,"
				+ "isGestureAvailable INTEGER,"
				+ "isLatest INTEGER,"
				+ "isGestureEnable INTEGER"
				+ ")";
		db.execSQL(sql);
		CommonLog.i(TAG, "数据库创建完毕");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CommonLog.i(TAG, "升级数据库");
		onCreate(db);
	}
}
