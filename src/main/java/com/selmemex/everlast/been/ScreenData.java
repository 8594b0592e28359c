package com.selmemex.everlast.been;

import java.util.Calendar;

// what the band's screen shows for today
public class ScreenData {
	private Calendar date; // 00:00 of the day
	private int step;
	private double burn; // kcal
	/**
	 * Parsed as hundredths: 1234 received gives 12.34.
	 */
	private double distance; // in the band's unit
	/**
	 * Set from steps and the step goal when parsed, not sent by the band.
	 */
	private double goal; // percent
	/**
	 * Stored with the record, so the distance reads right after the unit setting changes.
	 */
	private int unit; // distance unit of the band: 0 km, 1 mile

	public Calendar getDate() { return date; }
	public void setDate(Calendar date) { this.date = date; }
	public int getStep() { return step; }
	public void setStep(int step) { this.step = step; }
	public double getBurn() { return burn; }
	public void setBurn(double burn) { this.burn = burn; }
	public double getDistance() { return distance; }
	public void setDistance(double distance) { this.distance = distance; }
	public double getGoal() { return goal; }
	public void setGoal(double goal) { this.goal = goal; }
	public int getUnit() { return unit; }
	public void setUnit(int unit) { this.unit = unit; }
}
