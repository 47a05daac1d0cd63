/*
 * Keeps game results in a SQLite table and hides rows whose submitted value fails a check against
 * the row's own date, elapsed time and total. The constructor purges failing rows and loads the
 * top passing row into the static Champion and MaxScore. Paged reads and counts then see only
 * passing rows, while the upgrade path rewrites the submitted value of every row. Most public
 * methods close the helper when done, so each call reopens the database.
 */
package com.game.sql;

import static com.game.sql.SQLConstants.*;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.falines.AllResources;

public class SQLResultGameDB extends SQLiteOpenHelper { 
	private static final String DATABASE_NAME = "results.db";
	private static final int DATABASE_VERSION = 4; // 当前数据库的版本号,值只能增大
	private static String[] FROM = { _ID, NAME, DATE, ELAPSED, TOTAL, SUBMITTED };
	private static String[] COUNT = { "COUNT(*)" };
	/**
	 * Highest total first, and equal totals are ordered by the date text ascending.
	 */
	private static String ORDER_BY = TOTAL + " DESC, " + DATE + " ASC";
	/**
	 * A row passes when submitted minus the sum built from date, elapsed and total is 0 or 1, so a
	 * single increment by updateRow from 0 still passes. If any part is NULL the result is NULL,
	 * and the row matches neither this filter nor its NOT IN form.
	 */
	private static String EXTRA_WHERE = SUBMITTED + "-(substr(" + DATE + ",6)+replace("+ELAPSED+"" + ",':','2')+" + TOTAL
			+ ") IN (0,1)";
	public static String Champion = ""; // 最佳胜利者
	public static int MaxScore = 100;   // 最高胜局积分

	public SQLResultGameDB(Activity context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Inconsistent rows are deleted before the top row is read, so Champion and MaxScore come
		// only from passing rows.
		try {
			SQLiteDatabase db = getWritableDatabase();
			deleteInconsistentRows(db);
			setMaxRecord(db);
		} finally {
			close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				NAME + " TEXT NOT NULL," +
				DATE + " TEXT NOT NULL," +
				ELAPSED + " TEXT NOT NULL," +
				TOTAL + " INTEGER," +
				SUBMITTED + " INTEGER" + ");"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion && newVersion == DATABASE_VERSION) {
			if (oldVersion == 1) {
				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + SUBMITTED  + " INTEGER");
			}
			// 将以前的字段更新
			Cursor errorCursor = getResults(db, 0, -1);
			while (errorCursor.moveToNext()) {
				updateSubmitFlag(db, errorCursor);
			}
			errorCursor.close();
		}
	}

	public long addResult(String name, String elapsed, int total, String mdate,int globalFlag) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(NAME, name);
		values.put(TOTAL, total);
		values.put(DATE, mdate);
		values.put(ELAPSED, elapsed);
		values.put(SUBMITTED, AllResources.submitFlag(mdate, total, elapsed)+globalFlag);
		// insertOrThrow raises an SQLException on failure instead of returning -1.
		long id = db.insertOrThrow(TABLE_NAME, null, values);
		close();
		return id;
	}

	/**
	 * Returns a cursor on an open database, and the caller must close it.
	 */
	public Cursor getResults(int skip) {
		return getResults(getReadableDatabase(), skip, AllResources.pageResSize);
	}

	/**
	 * Counts passing rows whose total is at or above score, not strictly greater.
	 */
	public int getCountGreater(String score) {
		try {
			return getCountGreater(getReadableDatabase(), score);
		} finally {
			close();
		}
	}

	public int deleteRow(String deleteID) {
	int size = 0;
	try {
		SQLiteDatabase db = getWritableDatabase();
		size = db.delete(TABLE_NAME, _ID + "=?", new String[] { deleteID });
	} finally {
		close();
	}
	return size;
	}

	public int updateRow(String updateID) {
	int size = 0;
	try {
		SQLiteDatabase db = getWritableDatabase();
		// Raises submitted by one. A row at offset 0 reaches 1 and still passes, but one more
		// raise puts it at 2, and the next construction deletes it.
		db.execSQL("UPDATE " + TABLE_NAME + " SET " + SUBMITTED + "=" + SUBMITTED + "+1" + " WHERE " + _ID + "=?", new Object[] { updateID });
		// The number of rows that the update changed: 0 when no row matched.
		size = (int) DatabaseUtils.longForQuery(db, "SELECT changes()", null);
	} finally {
		close();
	}
	return size;
	}

	private Cursor getResults(SQLiteDatabase db, int skip, int pageSize) {
	// Example: skip 20 and pageSize 10 give LIMIT 20,10, which returns rows 21 to 30 in ORDER_BY
	// order.
	String LIMITS = pageSize == -1 ? null : (skip + "," + pageSize);
	String s = pageSize == -1 ? null : EXTRA_WHERE;
	return db.query(TABLE_NAME, FROM, s, null, null, null, ORDER_BY, LIMITS);
	}

	private void setMaxRecord(SQLiteDatabase db) {
		Cursor cu = getResults(getReadableDatabase(), 0, 1);
		if (cu.moveToNext()) {
			// Indexes follow FROM, so 1 is the name and 4 is the total.
			Champion = cu.getString(1);
			MaxScore = cu.getInt(4);
		}
		cu.close();
	}

	private int getCountGreater(SQLiteDatabase db, String score) {
		String WHERE = EXTRA_WHERE + " AND " + TOTAL + ">=?";
		Cursor cursor = db.query(TABLE_NAME, COUNT, WHERE, score == null ? null : new String[] { score }, null, null, null);
		// The count stays -1 only when the cursor returns no row.
		int count = -1;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	private void updateSubmitFlag(SQLiteDatabase db, Cursor cursor) {
		// Column indexes follow the FROM order, so the cursor must come from getResults.
		String _id = cursor.getString(0);
		String mdate = cursor.getString(2);
		String elapsed = cursor.getString(3);
		String total = cursor.getString(4);
		long submitFlag = AllResources.submitFlag(mdate, Integer.parseInt(total), elapsed);
		// 更新数据
		ContentValues values = new ContentValues();
		values.put(SQLConstants.SUBMITTED, submitFlag);
		db.update(TABLE_NAME, values, SQLConstants._ID + "=" + _id, null);
	}

	private int deleteInconsistentRows(SQLiteDatabase db) {
	// Negating the filter deletes exactly the non-NULL rows that paged reads and counts would
	// hide.
	String where = EXTRA_WHERE.replace("IN (", "NOT IN ("); // 替换成NOT IN以删除不一致的记录
	return db.delete(TABLE_NAME, where, null);
	}
}
