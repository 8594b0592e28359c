/*
 * Reads integer display settings from the private "KEY_EVER_LAST" preferences file, opening it on
 * each call. Unset values default to 0 for the unit and 2 for the time display.
 */
package com.selmemex.everlast.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class UnitHelper {

	public static int getUnit(Context context_activity) {
		SharedPreferences mPrefs = context_activity.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		int unit = mPrefs.getInt("KEY_UNIT", 0);
		return unit;
	}
	
	public static int getTimeDisplay(Context context_activity) {
		SharedPreferences mPrefs = context_activity.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		int time_display = mPrefs.getInt("KEY_TIME_DISPLAY", 2);
		return time_display;
	}
}
