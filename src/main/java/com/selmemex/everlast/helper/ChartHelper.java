package com.selmemex.everlast.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.selmemex.everlast.R;
import com.selmemex.everlast.been.HistoryHour;

import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

// the 24 hour charts of the Activity tab: point of hour i at x = i, drawn between LEFT and (width - RIGHT),
// hour i in the middle of the i-th of 24 equal parts (ShowValueHelper.calculateXArray, LineValue)
public class ChartHelper {

	// left and right margins of the chart in px
	public static int LEFT = 40;
	public static final int RIGHT = 20;
	// text size of the charts' labels in px
	public static int TEXT_SIZE = 12;

	public static int getDensityDpi(Context ctx) {
		return ctx.getResources().getDisplayMetrics().densityDpi;
	}

	// text size from the screen density, the left margin leaves room for 5 characters of it
	public static void setTextSize(int densityDpi) {
		TEXT_SIZE = densityDpi / 12 + 2;
		LEFT = TEXT_SIZE * 3 + 10;
	}

	// sleep grade of HistoryHourL: 0 = none, 1 = light, 2 = deep
	public static int getSleepPattern(int sleepGrade) {
		if (sleepGrade <= 0) {
			return 0;
		}
		return sleepGrade <= 5 ? 1 : 2;
	}

	// sleep move of HistoryHour: 0 not asleep, 1..20 deep (2), 21..80 light (1), above 80 awake (0)
	public static int getSleepPattern_accordingSleepMove(int sleepMove) {
		if (sleepMove >= 1 && sleepMove <= 20) {
			return 2;
		} else if (sleepMove >= 21 && sleepMove <= 80) {
			return 1;
		}
		return 0;
	}

	// value of one hour: chartType 1 calories, 2 steps, 3 sleep pattern
	private static double getValue(List<HistoryHour> hours, int index, int chartType) {
		HistoryHour hour = (hours != null && index < hours.size()) ? hours.get(index) : null;
		if (hour == null) {
			return 0;
		}
		if (chartType == 1) {
			return hour.getBurn();
		} else if (chartType == 2) {
			return hour.getStep();
		}
		return getSleepPattern_accordingSleepMove(hour.getSleepMove());
	}

	public static XYMultipleSeriesDataset setDataset_chart_activity(Context ctx, List<HistoryHour> hours, int chartType) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeries series = new XYSeries("");
		for (int i = 0; i < 24; i++) {
			series.add(i, getValue(hours, i, chartType));
		}
		dataset.addSeries(series);
		return dataset;
	}

	public static XYMultipleSeriesRenderer setRenderer_chart_activity(Context ctx, List<HistoryHour> hours, Typeface face, int count, int chartType) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setMargins(new int[] { TEXT_SIZE, LEFT, TEXT_SIZE * 2, RIGHT });
		renderer.setXAxisMin(-0.5);
		renderer.setXAxisMax(count - 0.5);
		renderer.setAxesColor(Color.GRAY);
		renderer.setLabelsColor(Color.GRAY);
		renderer.setLabelsTextSize(TEXT_SIZE);
		renderer.setTextTypeface(face);
		for (int i = 0; i < count; i += 6) {
			renderer.addXTextLabel(i, i + ":00");
		}
		//y axis: sleep patterns, or 0..max in 4 whole steps
		renderer.setYAxisMin(0);
		if (chartType == 3) {
			renderer.setYAxisMax(2.2);
			renderer.addYTextLabel(0, ctx.getString(R.string.Awake));
			renderer.addYTextLabel(1, ctx.getString(R.string.Light));
			renderer.addYTextLabel(2, ctx.getString(R.string.Deep));
		} else {
			double max = 0;
			for (int i = 0; i < count; i++) {
				max = Math.max(max, getValue(hours, i, chartType));
			}
			int step = (int) Math.ceil(max * 1.1 / 4);
			step = Math.max(step, 1);
			renderer.setYAxisMax(step * 4);
			for (int i = 0; i <= 4; i++) {
				renderer.addYTextLabel(step * i, String.valueOf(step * i));
			}
		}
		XYSeriesRenderer line = new XYSeriesRenderer();
		line.setColor(chartType == 1 ? Color.rgb(255, 128, 0) : chartType == 2 ? Color.rgb(0, 170, 80) : Color.rgb(40, 120, 220));
		line.setLineWidth(3);
		renderer.addSeriesRenderer(line);
		return renderer;
	}
}
