package com.selmemex.everlast.helper;

import android.widget.TextView;

import com.selmemex.everlast.been.HistoryHour;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarHelper {

	// 00:00 of today
	public static Calendar getToday() {
		return getTodayToTomorrow(Calendar.getInstance())[0];
	}

	// the day before, as a new Calendar
	public static Calendar minADay(Calendar day) {
		Calendar cal = (Calendar) day.clone();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal;
	}

	// the day after, as a new Calendar
	public static Calendar addADay(Calendar day) {
		Calendar cal = (Calendar) day.clone();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal;
	}

	public static boolean isSameDate(Calendar cal1, Calendar cal2) {
		// a date not set yet (a tab drawn before onResume) is no day
		if (cal1 == null || cal2 == null) {
			return false;
		}
		// Time of day is ignored; only year and day of year count.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	// {00:00 of the day, 00:00 of the next day}
	public static Calendar[] getTodayToTomorrow(Calendar day) {
		Calendar begin = (Calendar) day.clone();
		begin.set(Calendar.HOUR_OF_DAY, 0);
		begin.set(Calendar.MINUTE, 0);
		begin.set(Calendar.SECOND, 0);
		begin.set(Calendar.MILLISECOND, 0);
		// Adds a calendar day instead of 24 h, so a day with a clock change still ends at the next
		// 00:00.
		return new Calendar[]{begin, addADay(begin)};
	}

	// start of each of the 24 hours of the day -> null, in order
	public static Map<Calendar, HistoryHour> get24HourMap_wb013(Calendar day) {
		// Keys are Calendars; a lookup matches only a Calendar equal in both time and settings.
		Map<Calendar, HistoryHour> map = new LinkedHashMap<Calendar, HistoryHour>();
		Calendar begin = getTodayToTomorrow(day)[0];
		for (int i = 0; i < 24; i++) {
			Calendar hour = (Calendar) begin.clone();
			hour.add(Calendar.HOUR_OF_DAY, i);
			map.put(hour, null);
		}
		return map;
	}

	// hour label n (0..71) -> start of the hour n hours before the current hour (label 0 = the current hour)
	public static Map<Integer, Calendar> get72HourMap() {
		Map<Integer, Calendar> map = new LinkedHashMap<Integer, Calendar>();
		// Current hour in the phone's time zone; label 0 is that hour.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 72; i++) {
			Calendar hour = (Calendar) now.clone();
			// E.g. at 14:35, label 0 is 14:00 today and label 30 is 08:00 the day before.
			hour.add(Calendar.HOUR_OF_DAY, -i);
			map.put(i, hour);
		}
		return map;
	}

	// writes the date, e.g. "Mon, 05 Jan 2015", in the language of the locale
	public static void setDateInformation(Calendar cal, TextView textView, String locale) {
		// The locale is a language tag, e.g. "en"; names of day and month follow it.
		textView.setText(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.forLanguageTag(locale)).format(cal.getTime()));
	}
}
