/*
 * Reads and writes User rows in the users table of the database that DBHelper opens. It mirrors
 * the UserInfoDao methods but does not declare that it implements that interface. save works as an
 * upsert keyed on name: it looks the name up with findUserByName, then either calls edit or
 * inserts a new row.
 */
package com.quadetor.android.talralio.agriculture.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadetor.android.talralio.agriculture.bean.User;

public class UserInfoDaoImpl {
	private DBHelper dbHelper;
	public UserInfoDaoImpl(Context context) {
		dbHelper = new DBHelper(context);
	}

    /**
     * When the name already exists, this returns edit's count of changed rows. Otherwise it
     * returns 1 if insert produced a positive row id, and -1 if it failed (insert returns -1 on
     * error).
     */
    public Integer save(User info) {
        Integer result;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (findUserByName(info.getmName()) != null) {
            result = edit(info);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("name", info.getmName());
            cv.put("password", info.getmPassword());
            cv.put("isGestureAvailable", info.isGestureAvaiable() ? 1 : 0);
            cv.put("isGestureEnable", info.isGestureEnable() ? 1 : 0);
            result = db.insert(DBHelper.TABLE_USERS, null, cv) > 0 ? 1 : -1;
            db.close();
        }
        return result;

    }

	public Integer delete(Integer id) {
		return null;
	}

    public Integer edit(User info) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", info.getmName());
        cv.put("password", info.getmPassword());
        cv.put("isGestureAvailable", info.isGestureAvaiable() ? 1 : 0);
        cv.put("isGestureEnable", info.isGestureEnable() ? 1 : 0);
        // Rows are matched by name, so every row with that name is overwritten. The return value
        // is the number of rows changed, 0 if none.
        int ret = db.update(DBHelper.TABLE_USERS, cv, "name = ?", new String[]{info.getmName()});
        db.close();
        return ret;
    }

    public User findTheFirst() {
        User user = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
    	// With no selection or ordering, this scans every row and keeps the last one whose
    	// isLatest equals 1. It returns null if no row has that flag or the table is empty.
    	Cursor cursor = db.query(DBHelper.TABLE_USERS, new String[]{"name", "password", "isGestureAvailable", "isGestureEnable", "isLatest"},
    			null, null, null, null, null);
    	while (cursor.moveToNext()) {
    		if (cursor.getInt(cursor.getColumnIndex("isLatest")) == 1) {
    			user = new User();
    			user.setmName(cursor.getString(cursor.getColumnIndex("name")));
    			user.setmPassword(cursor.getString(cursor.getColumnIndex("password")));
                user.setGestureAvaiable(1 == cursor.getInt(cursor.getColumnIndex("isGestureAvailable")));
                user.setGestureAvaiable(1 == cursor.getInt(cursor.getColumnIndex("isGestureEnable")));
    		}
		}
        db.close();
		return user;
	}

    public User findUserByName(String name) {
        User user = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The name is bound as a selection argument. Only the first matching row is read, and null
        // is returned when nothing matches.
        Cursor cursor = db.query(DBHelper.TABLE_USERS, new String[]{"name", "password", "isGestureAvailable", "isGestureEnable"},
                "name=?", new String[]{name}, null, null, null);
        boolean result = cursor.moveToFirst();
        if (!result) {
            db.close();
        } else {
            user = new User();
            user.setmName(cursor.getString(cursor.getColumnIndex("name")));
            user.setmPassword(cursor.getString(cursor.getColumnIndex("password")));
            user.setGestureAvaiable(1 == cursor.getInt(cursor.getColumnIndex("isGestureAvailable")));
            user.setGestureAvaiable(1 == cursor.getInt(cursor.getColumnIndex("isGestureEnable")));
            db.close();
        }
        return user;
    }
}
