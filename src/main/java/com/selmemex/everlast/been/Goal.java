package com.selmemex.everlast.been;

// the daily goals of a profile
public class Goal {
	private int step;
	private double sleep; // hours

	public int getStep() { return step; }
	public void setStep(int step) { this.step = step; }
	public double getSleep() { return sleep; }
	public void setSleep(double sleep) { this.sleep = sleep; }
}
