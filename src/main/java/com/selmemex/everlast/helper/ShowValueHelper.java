package com.selmemex.everlast.helper;

import android.content.Context;

import com.selmemex.everlast.R;
import com.selmemex.everlast.been.HistoryHour;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

// what the Activity chart shows under a finger (LineValue): the hour nearest to x and its value
public class ShowValueHelper {

	// x in px of each point of the chart, as ChartHelper's renderer places them on a chart as wide as the screen
	public static float[] calculateXArray(Context ctx, int count) {
		int width = ctx.getResources().getDisplayMetrics().widthPixels;
		float interval = (width - ChartHelper.LEFT - ChartHelper.RIGHT) / (float) count;
		float[] xArray = new float[count];
		for (int i = 0; i < count; i++) {
			xArray[i] = ChartHelper.LEFT + interval * (i + 0.5f);
		}
		return xArray;
	}

	public static float getLineXValue(int x, float[] xArray) {
		return xArray[getXValueIndex(x, xArray)];
	}

	// index of the point nearest to x
	public static int getXValueIndex(int x, float[] xArray) {
		int index = 0;
		for (int i = 1; i < xArray.length; i++) {
			if (Math.abs(xArray[i] - x) < Math.abs(xArray[index] - x)) {
				index = i;
			}
		}
		return index;
	}

	private static HistoryHour getHour(List<HistoryHour> list, int index) {
		return (list != null && index < list.size()) ? list.get(index) : null;
	}

	// calories of the hour, one decimal
	public static double getBurnValue_hour(List<HistoryHour> list, int index) {
		HistoryHour hour = getHour(list, index);
		return hour == null ? 0 : Math.round(hour.getBurn() * 10) / 10.0;
	}

	public static int getStepValue_hour(List<HistoryHour> list, int index) {
		HistoryHour hour = getHour(list, index);
		return hour == null ? 0 : hour.getStep();
	}

	public static String getSleepValue_hour(Context ctx, List<HistoryHour> list, int index) {
		HistoryHour hour = getHour(list, index);
		int pattern = hour == null ? 0 : ChartHelper.getSleepPattern_accordingSleepMove(hour.getSleepMove());
		if (pattern == 2) {
			return ctx.getString(R.string.Deep);
		} else if (pattern == 1) {
			return ctx.getString(R.string.Light);
		}
		return ctx.getString(R.string.Awake);
	}

	// "HH:00"
	public static String getTime_hour(List<HistoryHour> list, int index) {
		return String.format(Locale.US, "%02d:00", getTime_hour_value(list, index));
	}

	// hour of the day of the slot (an empty slot is the index-th hour of the day)
	public static int getTime_hour_value(List<HistoryHour> list, int index) {
		HistoryHour hour = getHour(list, index);
		return (hour == null || hour.getDate() == null) ? index : hour.getDate().get(Calendar.HOUR_OF_DAY);
	}
}
