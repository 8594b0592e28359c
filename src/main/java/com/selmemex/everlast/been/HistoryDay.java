/*
 * Carries one day's totals as the history_date table stores them: steps, kcal burned, active hours
 * and deep and light sleep hours, with the date as the day's start. ProgressFragment reads it as
 * today's record and prefers it to the summed hours when its step count is not smaller.
 */
package com.selmemex.everlast.been;

import java.util.Calendar;

// the band's summary of one day
public class HistoryDay {
	private Calendar date; // 00:00 of the day
	private int step;
	private double burn; // kcal
	private int activeHour;
	private int deepSleepHour;
	private int lightSleepHour;

	public Calendar getDate() { return date; }
	public void setDate(Calendar date) { this.date = date; }
	public int getStep() { return step; }
	public void setStep(int step) { this.step = step; }
	public double getBurn() { return burn; }
	public void setBurn(double burn) { this.burn = burn; }
	public int getActiveHour() { return activeHour; }
	public void setActiveHour(int activeHour) { this.activeHour = activeHour; }
	public int getDeepSleepHour() { return deepSleepHour; }
	public void setDeepSleepHour(int deepSleepHour) { this.deepSleepHour = deepSleepHour; }
	public int getLightSleepHour() { return lightSleepHour; }
	public void setLightSleepHour(int lightSleepHour) { this.lightSleepHour = lightSleepHour; }
}
