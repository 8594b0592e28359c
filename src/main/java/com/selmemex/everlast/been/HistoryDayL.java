package com.selmemex.everlast.been;

// a day record of the older "Wristband" device
public class HistoryDayL {
	private int step;
	private int activeHour;
	private int deepSleepHour;
	private int lightSleepHour;

	public int getStep() { return step; }
	public void setStep(int step) { this.step = step; }
	public int getActiveHour() { return activeHour; }
	public void setActiveHour(int activeHour) { this.activeHour = activeHour; }
	public int getDeepSleepHour() { return deepSleepHour; }
	public void setDeepSleepHour(int deepSleepHour) { this.deepSleepHour = deepSleepHour; }
	public int getLightSleepHour() { return lightSleepHour; }
	public void setLightSleepHour(int lightSleepHour) { this.lightSleepHour = lightSleepHour; }
}
