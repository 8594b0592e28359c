package com.selmemex.everlast.been;

// an hour record of the older "Wristband" device
public class HistoryHourL {
	private int step;
	private int sleepGrade;

	public int getStep() { return step; }
	public int getSleepGrade() { return sleepGrade; }
}
