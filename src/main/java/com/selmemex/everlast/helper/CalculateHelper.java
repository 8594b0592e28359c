/*
 * Converts units, reformats the hour texts of the profile screen's wheels, fills a day's hour
 * slots for the charts and estimates calories from steps. Only calculateBurn touches stored data:
 * it reads the current profile's weight and takes the distance from DistanceHelper.
 */
package com.selmemex.everlast.helper;

import android.content.Context;

import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.Profile;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.global.Global;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalculateHelper {

	public static double feetToCm(double feet) {
		return feet * 30.48;
	}

	public static double cmToFeet(double cm) {
		return cm / 30.48;
	}

	public static double LbsToKg(double lbs) {
		return lbs * 0.45359237;
	}

	public static double kgToLbs(double kg) {
		return kg / 0.45359237;
	}

	public static double kmToMile(double km) {
		return km / 1.609344;
	}

	public static double mileToKm(double mile) {
		return mile * 1.609344;
	}

	// "HH:00" -> "hh:00AM" / "hh:00PM" (hours above 12 are PM, as the profile screen reads them); 12 hour texts stay
	public static String hour24To12(String time) {
		if (time.contains(Global.ARRAY_AM_PM[0]) || time.contains(Global.ARRAY_AM_PM[1])) {
			return time;
		}
		// Expects the hour in the first two characters, e.g. "13:00" gives 13 and the result
		// "01:00PM"; a text shorter than two characters throws.
		int hour = Integer.parseInt(time.substring(0, 2));
		if (hour > 12) {
			return Global.df_int_2.format(hour - 12) + ":" + Global.ARRAY_MINUTE_ONE[0] + Global.ARRAY_AM_PM[1];
		}
		return Global.df_int_2.format(hour) + ":" + Global.ARRAY_MINUTE_ONE[0] + Global.ARRAY_AM_PM[0];
	}

	// "hh:00AM" / "hh:00PM" -> "HH:00" (PM +12); 24 hour texts stay
	public static String hour12To24(String time) {
		// AM texts keep their hour and PM texts gain 12, so "05:00PM" becomes "17:00" and
		// "12:00PM" becomes "24:00", the last end-hour item.
		int hour = Integer.parseInt(time.substring(0, 2));
		if (time.contains(Global.ARRAY_AM_PM[1])) {
			hour += 12;
		}
		return Global.df_int_2.format(hour) + ":" + Global.ARRAY_MINUTE_ONE[0];
	}

	public static List<Integer> getASCsort(List<Integer> list) {
		List<Integer> sorted = new ArrayList<Integer>(list);
		Collections.sort(sorted);
		return sorted;
	}

	// one HistoryHour for each hour of the map: the record of that hour, or an empty one (step 0)
	public static List<HistoryHour> handleToComplete24Hour(Map<Calendar, HistoryHour> map, List<HistoryHour> records) {
		// Keyed by millis, so a slot matches only a record whose date is the same instant; a later
		// record with the same date replaces an earlier one.
		Map<Long, HistoryHour> recordMap = new HashMap<Long, HistoryHour>();
		if (records != null) {
			for (HistoryHour record : records) {
				recordMap.put(record.getDate().getTimeInMillis(), record);
			}
		}
		List<HistoryHour> list = new ArrayList<HistoryHour>();
		// Output follows the map's key order; a missing hour gets a HistoryHour with that Calendar
		// and zero step, burn and sleep move.
		for (Calendar hour : map.keySet()) {
			HistoryHour history = recordMap.get(hour.getTimeInMillis());
			if (history == null) {
				history = new HistoryHour();
				history.setDate(hour);
			}
			list.add(history);
		}
		return list;
	}

	public static double calculateDistance_km(Context context, int step) {
		return DistanceHelper.calculateDistance(context, step);
	}

	// kcal = weight kg * km * 1.036, to 0.1
	public static double calculateBurn(Context context, int step) {
		String profileName = context.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE).getString("KEY_PROFILE_NAME", "NAME");
		Profile profile = DatabaseProvider_public.queryProfile(context, profileName);
		// 60 kg is used when no profile has the stored name or its weight is 0; e.g. 70 kg and 5
		// km give 70 * 5 * 1.036 = 362.6 kcal.
		double weight = 60;
		if (profile != null && profile.getWeight() != 0) {
			weight = profile.getWeight();
		}
		return Math.round(weight * calculateDistance_km(context, step) * 1.036 * 10) / 10.0;
	}
}
