package com.selmemex.everlast.been;

import java.util.Calendar;

// the band's record of one hour
public class HistoryHour {
	private Calendar date; // start of the hour
	private int step;
	private double burn; // kcal
	private int sleepMove; // 0 not asleep, 1..20 deep, 21..80 light, above 80 awake

	public Calendar getDate() { return date; }
	public void setDate(Calendar date) { this.date = date; }
	public int getStep() { return step; }
	public void setStep(int step) { this.step = step; }
	public double getBurn() { return burn; }
	public void setBurn(double burn) { this.burn = burn; }
	public int getSleepMove() { return sleepMove; }
	public void setSleepMove(int sleepMove) { this.sleepMove = sleepMove; }
}
