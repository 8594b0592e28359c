/*
 * Stores and reads a band's hour, day and per-day screen records through
 * DatabaseHelper.getDatabase, turning record objects into rows and back. Every date is stored as
 * epoch millis: hour rows at the start of their hour, day and screen rows at 00:00 of their day.
 * Lookups match that exact start or a half-open one-day range. Selection arguments come from the
 * two args helpers, whose output order must match the placeholders of the WHERE strings: ids
 * first, then dates.
 */
package com.selmemex.everlast.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selmemex.everlast.been.HistoryDay;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.helper.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

// records of the WB013 band: hours (history_hour), days (history_date) and the screen data of a day (screen)
public class DatabaseProvider_wb013 {
	/**
	 * The column order in these arrays fixes the cursor indexes read below (date is 0, and so on),
	 * so adding or moving a column means changing those getters too.
	 */
	private static final String[] COLUMNS_HOUR = {"date", "step", "burn", "sleep_move"};
	private static final String[] COLUMNS_DATE = {"date", "step", "burn", "active_hour", "deep_sleep_hour", "light_sleep_hour"};
	private static final String[] COLUMNS_SCREEN = {"date", "step", "burn", "distance", "goal", "unit"};
	private static final String WHERE_HOUR = "profile_id = ? AND device_id = ? AND date = ?";
	/**
	 * There is no device filter here, so a day lookup, update or delete matches rows of any device
	 * for that profile.
	 */
	private static final String WHERE_DAY = "profile_id = ? AND date >= ? AND date < ?";
	// from <= date < to
	private static final String WHERE_RANGE = "profile_id = ? AND device_id = ? AND date >= ? AND date < ?";

	/*********************************** history hour ***********************************/

	// the record of that hour, null when absent
	public static HistoryHour queryHistoryHour(Context context, int profileID, int deviceID, Calendar hour) {
		// hourOf trims the moment to its hour, so 14:37:12.500 matches the row stored at
		// 14:00:00.000. If several rows share that hour, the first is returned.
		List<HistoryHour> list = queryHours(context, WHERE_HOUR, args(profileID, deviceID, hourOf(hour)));
		return list.isEmpty() ? null : list.get(0);
	}

	// the records with from <= date < to, ordered by date
	public static List<HistoryHour> queryHistoryHour(Context context, int profileID, int deviceID, Calendar from, Calendar to) {
		// from and to are used untrimmed, inclusive and exclusive to the millisecond. 00:00 of two
		// consecutive days selects the first day's 24 hours.
		return queryHours(context, WHERE_RANGE, args(profileID, deviceID, from.getTimeInMillis(), to.getTimeInMillis()));
	}

	/**
	 * Adds a row without looking for one of the same hour, so two calls for one hour leave two
	 * rows.
	 */
	public static void insertHistoryHour(Context context, int profileID, int deviceID, HistoryHour historyHour) {
		ContentValues values = hourValues(historyHour);
		values.put("profile_id", profileID);
		values.put("device_id", deviceID);
		DatabaseHelper.getDatabase(context).insert("history_hour", null, values);
	}

	public static void updateHistoryHour(Context context, int profileID, int deviceID, HistoryHour historyHour) {
		// The row is found by the record's trimmed hour, and the same trimmed date is written
		// back, so its key stays. When no row matches, nothing is written.
		DatabaseHelper.getDatabase(context).update("history_hour", hourValues(historyHour), WHERE_HOUR,
				args(profileID, deviceID, hourOf(historyHour.getDate())));
	}

	// deletes the hours of the day that holds the given moment
	public static void deleteADayHistoryHour(Context context, int profileID, int deviceID, Calendar day) {
		// args(day, ...) yields profile, device, then 00:00 of the day and of the next day, in the
		// order of WHERE_RANGE's four placeholders.
		DatabaseHelper.getDatabase(context).delete("history_hour", WHERE_RANGE, args(day, profileID, deviceID));
	}

	/*********************************** history date ***********************************/

	// the record of that day, null when absent
	public static HistoryDay queryHistoryDate(Context context, int profileID, Calendar day) {
		// Any row dated within the day matches. When several do, only the first is read, and no
		// order is requested.
		Cursor c = DatabaseHelper.getDatabase(context).query("history_date", COLUMNS_DATE, WHERE_DAY, args(day, profileID), null, null, null);
		HistoryDay history = null;
		if (c.moveToFirst()) {
			history = new HistoryDay();
			history.setDate(calendar(c.getLong(0)));
			history.setStep(c.getInt(1));
			history.setBurn(c.getDouble(2));
			history.setActiveHour(c.getInt(3));
			history.setDeepSleepHour(c.getInt(4));
			history.setLightSleepHour(c.getInt(5));
		}
		c.close();
		return history;
	}

	public static void insertHistoryDate(Context context, int profileID, HistoryDay historyDay) {
		ContentValues values = dateValues(historyDay);
		values.put("profile_id", profileID);
		DatabaseHelper.getDatabase(context).insert("history_date", null, values);
	}

	public static void updateHistoryDate(Context context, int profileID, HistoryDay historyDay) {
		// The row is chosen by the day of the record's own date, so this overwrites that day and
		// cannot move a row to another day.
		DatabaseHelper.getDatabase(context).update("history_date", dateValues(historyDay), WHERE_DAY, args(historyDay.getDate(), profileID));
	}

	public static void deleteHistoryDate(Context context, int profileID, Calendar day) {
		DatabaseHelper.getDatabase(context).delete("history_date", WHERE_DAY, args(day, profileID));
	}

	/*********************************** screen ***********************************/

	// the screen data of that day, null when absent
	public static ScreenData queryScreen(Context context, Calendar day, int profileID, int deviceID) {
		// Here the day comes before the ids in the parameters, unlike in the hour methods.
		Cursor c = DatabaseHelper.getDatabase(context).query("screen", COLUMNS_SCREEN, WHERE_RANGE, args(day, profileID, deviceID), null, null, null);
		ScreenData screen = null;
		if (c.moveToFirst()) {
			screen = new ScreenData();
			screen.setDate(calendar(c.getLong(0)));
			screen.setStep(c.getInt(1));
			screen.setBurn(c.getDouble(2));
			screen.setDistance(c.getDouble(3));
			screen.setGoal(c.getDouble(4));
			screen.setUnit(c.getInt(5));
		}
		c.close();
		return screen;
	}

	public static void insertScreen(Context context, ScreenData screen, int profileID, int deviceID) {
		ContentValues values = screenValues(screen);
		values.put("profile_id", profileID);
		values.put("device_id", deviceID);
		DatabaseHelper.getDatabase(context).insert("screen", null, values);
	}

	public static void updateScreen(Context context, ScreenData screen, int profileID, int deviceID) {
		DatabaseHelper.getDatabase(context).update("screen", screenValues(screen), WHERE_RANGE, args(screen.getDate(), profileID, deviceID));
	}

	public static void deleteScreen(Context context, Calendar day, int profileID, int deviceID) {
		DatabaseHelper.getDatabase(context).delete("screen", WHERE_RANGE, args(day, profileID, deviceID));
	}

	// removes the hour, day and screen records dated after the present moment
	public static void deleteHistoryAfterNow(Context context) {
		// One timestamp serves all three tables. The comparison is strictly greater, so rows dated
		// exactly now stay, as do today's day and screen rows dated 00:00.
		String[] now = args(System.currentTimeMillis());
		for (String table : new String[]{"history_hour", "history_date", "screen"}) {
			DatabaseHelper.getDatabase(context).delete(table, "date > ?", now);
		}
	}

	/*********************************** base ***********************************/

	private static List<HistoryHour> queryHours(Context context, String selection, String[] args) {
		// Sorted ascending by date, which gives the range query its order.
		Cursor c = DatabaseHelper.getDatabase(context).query("history_hour", COLUMNS_HOUR, selection, args, null, null, "date");
		List<HistoryHour> list = new ArrayList<HistoryHour>();
		while (c.moveToNext()) {
			HistoryHour history = new HistoryHour();
			history.setDate(calendar(c.getLong(0)));
			history.setStep(c.getInt(1));
			history.setBurn(c.getDouble(2));
			history.setSleepMove(c.getInt(3));
			list.add(history);
		}
		c.close();
		return list;
	}

	private static ContentValues hourValues(HistoryHour history) {
		ContentValues values = new ContentValues();
		// Trimming here stores a 09:45 record at 09:00, where WHERE_HOUR will find it.
		values.put("date", hourOf(history.getDate()));
		values.put("step", history.getStep());
		values.put("burn", history.getBurn());
		values.put("sleep_move", history.getSleepMove());
		return values;
	}

	private static ContentValues dateValues(HistoryDay history) {
		ContentValues values = new ContentValues();
		// Only the day's 00:00 is stored, whatever time the record carries.
		values.put("date", CalendarHelper.getTodayToTomorrow(history.getDate())[0].getTimeInMillis());
		values.put("step", history.getStep());
		values.put("burn", history.getBurn());
		values.put("active_hour", history.getActiveHour());
		values.put("deep_sleep_hour", history.getDeepSleepHour());
		values.put("light_sleep_hour", history.getLightSleepHour());
		return values;
	}

	private static ContentValues screenValues(ScreenData screen) {
		ContentValues values = new ContentValues();
		values.put("date", CalendarHelper.getTodayToTomorrow(screen.getDate())[0].getTimeInMillis());
		values.put("step", screen.getStep());
		values.put("burn", screen.getBurn());
		values.put("distance", screen.getDistance());
		values.put("goal", screen.getGoal());
		values.put("unit", screen.getUnit());
		return values;
	}

	/**
	 * Selection arguments of Android's SQLite query, update and delete calls are strings, so each
	 * number becomes its decimal text.
	 */
	private static String[] args(long... values) {
		String[] args = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	// the ids, then 00:00 of the day and 00:00 of the next day
	private static String[] args(Calendar day, long... ids) {
		Calendar[] range = CalendarHelper.getTodayToTomorrow(day);
		// copyOf adds two zero slots after the ids, which the range then fills: ids {3, 7} become
		// {3, 7, begin, end}.
		long[] values = Arrays.copyOf(ids, ids.length + 2);
		values[ids.length] = range[0].getTimeInMillis();
		values[ids.length + 1] = range[1].getTimeInMillis();
		return args(values);
	}

	// millis of the start of the hour
	private static long hourOf(Calendar cal) {
		// The clone leaves the caller's Calendar unchanged. The hour field is kept and only
		// minutes and smaller fields are cleared, in the Calendar's own time zone.
		Calendar c = (Calendar) cal.clone();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static Calendar calendar(long millis) {
		// Uses the device's default time zone, so the same stored instant can show a different
		// wall-clock hour after a zone change.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}
}
