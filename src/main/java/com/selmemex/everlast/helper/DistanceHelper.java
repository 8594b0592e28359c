/*
 * Converts step counts into kilometres using a per-profile stride length, and supplies the
 * percentage, sleep-score and text-formatting helpers used alongside it. calculateDistance reads
 * the active profile name from the "KEY_EVER_LAST" preferences and looks the profile up in the
 * public database. It then maps the profile's height to a stride with calculateStepDistance. All
 * other methods are pure calculations on their arguments.
 */
package com.selmemex.everlast.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selmemex.everlast.been.Profile;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.global.Global;

public class DistanceHelper {
	public static final int STEP_DISTANCE = 50;
	
	/**
	 * Falls back to a 65 cm stride when no profile matches the stored name or its height is 0.
	 * Example: 10000 steps × 65 cm = 650000 cm = 6.5 km.
	 */
	public static double calculateDistance(Context context, int step) {
		SharedPreferences mPrefs_app = context.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		String profileName = mPrefs_app.getString("KEY_PROFILE_NAME", "NAME");
		Profile profileInUsed = DatabaseProvider_public.queryProfile(context, profileName);
		int stepDistance = 65;
		if (profileInUsed != null) {
			double height = profileInUsed.getHeight();
			if (height == 0) {
				stepDistance = 65;
			} else {
				stepDistance = calculateStepDistance(height);
			}
		}
		
		double distance_cm = (double) step * stepDistance;
		double distance_km = distance_cm / 100 / 1000;
		Log.i("calculateDistance", "step:" + step + ", stepDistance:" + stepDistance + ", km:" + distance_km);
		return distance_km;
	}
	
	public static String calculateGoalDistance(int distance_goal, int stepDistance) {
		int distance_cm = distance_goal * stepDistance;
		double distance_km = distance_cm / 100.0 / 1000.0;
		// The kilometre value is scaled by 10 before formatting. Global.df_double_1 decides the
		// digits, and any comma it emits for the locale becomes a dot.
		String distanceText = Global.df_double_1.format(distance_km * 10);
		distanceText = distanceText.replace(",", ".");
		return distanceText;
	}
	
	/**
	 * Stride buckets: below 145 gives 45, 145 to below 165 gives 55, 165 to below 180 gives 65,
	 * 180 to below 195 gives 75, and 195 or more gives 85. Example: 170 gives 65.
	 */
	public static int calculateStepDistance(double height) {
		int stepDistance = 65;
		if (height < 140 + 5) {
			stepDistance = 45;
		} else if (height >= 140 + 5 && height < 160 + 5) {
			stepDistance = 55;
		} else if (height >= 160 + 5 && height < 180) {
			stepDistance = 65;
		} else if (height >= 180 && height < 195) {
			stepDistance = 75;
		} else if (height >= 195) {
			stepDistance = 85;
		}
		return stepDistance;
	}

	public static int calculateSleepQuality(int deep, int sleep, int awake) {
		int sleepQuality = 0;
		// Clamping awake to 800 keeps the second term between 0 and 0.3.
		if (awake > 800) {
			awake = 800;
		}
		if (deep != 0) {
			//公式：b = 210% * 深睡时间 / 睡眠时间 + 30% * (800 - 清醒值) / 800
			double sleep_quality_double = 7.0 * 0.3 * deep / sleep + 0.3 * (800 - awake) / 800.0;
			if (sleep_quality_double > 1.0) sleep_quality_double = 1.0; //睡眠质量不超过100
			sleepQuality = (int) (100 * sleep_quality_double);
		}
		return sleepQuality;
	}
	
	public static double calculateGoalPercent(double progress, double goal) {
		double goalPercent = 0;
		// A zero goal yields 0 instead of dividing by zero; the result is capped at 100, so 12000
		// of 10000 gives 100.
		if (goal != 0) {
			goalPercent = progress / goal * 100;
			if (goalPercent > 100.0) goalPercent = 100.0;
		}
		return goalPercent;
	}
	
	public static String goalFormat(double goal) {
		String goalText = String.valueOf(goal).replaceAll(",", ".");
		int indexDot = goalText.indexOf(".");
		// With two or more characters after the dot the integer part is returned, so 12.25 gives
		// "12". With fewer, such as "10000.0", Global.df_int_1 formats the value.
		if (indexDot != -1 && indexDot + 3 <= goalText.length()) {
			return goalText.substring(0, indexDot); 
		}
		return Global.df_int_1.format(goal);
	}
	
	public static String distanceFormat(double distance) {
		String distanceText = String.valueOf(distance).replaceAll(",", ".");
		int indexDistance = distanceText.indexOf(".");
		// Truncates rather than rounds to two decimals, so 3.14159 gives "3.14". A shorter text
		// such as "3.1" goes through Global.df_double_2 instead.
		if (indexDistance != -1 && indexDistance + 3 <= distanceText.length()) {
			return distanceText.substring(0, indexDistance + 3); 
		}
		return Global.df_double_2.format(distance);
	}
	
}
