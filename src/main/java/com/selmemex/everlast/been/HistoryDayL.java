package com.selmemex.everlast.been;

// a day record of the older "Wristband" device
public class HistoryDayL {
	private int step;
	private int activeHour;
	private int deepSleepHour;
	private int lightSleepHour;

	public int getStep() { return step; }
	public int getActiveHour() { return activeHour; }
	public int getDeepSleepHour() { return deepSleepHour; }
	public int getLightSleepHour() { return lightSleepHour; }
}
