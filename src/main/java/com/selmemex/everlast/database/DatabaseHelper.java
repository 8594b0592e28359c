/*
 * Creates the six tables on first open and hands out one writable SQLiteDatabase kept by a static
 * helper. Every provider call goes through getDatabase, so they share that connection, and a new
 * helper is made only when the application context differs.
 */
package com.selmemex.everlast.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// the app's SQLite database; dates are stored as millis (history_hour: start of the hour, history_date and screen: 00:00 of the day)
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Shared across calls and guarded by the synchronized getDatabase; null until the first call.
	 */
	private static DatabaseHelper helper;
	private final Context context;

	private DatabaseHelper(Context context) {
		super(context, "everlast.db", null, 1);
		this.context = context;
	}

	// one shared connection per application
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// Comparing against the application context, not the caller's, keeps the activities and
		// fragments of one app from replacing each other's helper; the old helper is closed before
		// its replacement opens.
		if (helper == null || helper.context != app) {
			if (helper != null) helper.close();
			helper = new DatabaseHelper(app);
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE profile (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, gender INTEGER, height REAL, weight REAL, language TEXT, datetime_begin INTEGER, datetime_end INTEGER)");
		db.execSQL("CREATE TABLE goal (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, step INTEGER, sleep REAL)");
		db.execSQL("CREATE TABLE device (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, address TEXT)");
		db.execSQL("CREATE TABLE history_hour (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, device_id INTEGER, date INTEGER, step INTEGER, burn REAL, sleep_move INTEGER)");
		db.execSQL("CREATE TABLE history_date (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, date INTEGER, step INTEGER, burn REAL, active_hour INTEGER, deep_sleep_hour INTEGER, light_sleep_hour INTEGER)");
		db.execSQL("CREATE TABLE screen (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, device_id INTEGER, date INTEGER, step INTEGER, burn REAL, distance REAL, goal REAL, unit INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
