/*
 * Holds the two day summaries one reply carries, today's and yesterday's, as HistoryDay objects;
 * either stays null until its setter is called.
 */
package com.selmemex.everlast.been;

// what one 35 mm "day data" reply holds
public class DataRead {
	private HistoryDay todayHistory;
	private HistoryDay yesterdayHistory;

	public HistoryDay getTodayHistory() { return todayHistory; }
	public void setTodayHistory(HistoryDay todayHistory) { this.todayHistory = todayHistory; }
	public HistoryDay getYesterdayHistory() { return yesterdayHistory; }
	public void setYesterdayHistory(HistoryDay yesterdayHistory) { this.yesterdayHistory = yesterdayHistory; }
}
