package com.selmemex.everlast.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.selmemex.everlast.been.DataRead;
import com.selmemex.everlast.been.Goal;
import com.selmemex.everlast.been.HistoryDay;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.Profile;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.database.DatabaseProvider_public;

import java.util.Calendar;

// The WB013 byte protocol, one for both lines (BLE and 35 mm audio jack).
// Every command and every reply is 20 bytes; unused bytes are 0; numbers are unsigned, big endian.
//
// Commands (app -> band):
//  0x01 all data:    [0]=0x01 [1..6]=phone clock: year-2000, month(1-12), day, hour, minute, second
//                    [7]=line: 1 = BLE (answer: hour record of the current hour), 0 = audio jack (answer: day data)
//  0x02 set unit:    [0]=0x02 [1]=unit (0 metric/km, 1 imperial/mile) [2]=time display (1 = 12 h, 2 = 24 h)
//                    [3]=gender (1 male, 0 female) [4]=height cm [5]=weight kg [6..8]=step goal (24 bit)
//                    [9]=alarm on (1) / off (0) [10]=alarm hour (0-23) [11]=alarm minute (0-59)
//  0x03 screen data: [0]=0x03
//  0x04 one hour:    [0]=0x04 [1]=hour label n (0..71: the hour n hours before the current hour)
//
// Replies (band -> app):
//  hour record (0x01 on BLE, 0x04): [0]=command echoed [1..4]=year-2000, month, day, hour of the record
//                    [5..7]=steps (24 bit) [8..9]=burn in 0.1 kcal [10]=sleepMove (0..255)
//                    [19]=power-off mark (1 = band lost power, today's records void; only the answer to 0x01)
//  day data (0x01 on audio jack): [0]=0x01
//                    today:     [1..3]=steps [4..5]=burn 0.1 kcal [6]=active hours [7]=deep sleep hours [8]=light sleep hours
//                    yesterday: [9..11]=steps [12..13]=burn 0.1 kcal [14]=active [15]=deep [16]=light
//                    [17]=0 [18]=power-off mark (1/0) [19]=0
//  screen data (0x03): [0]=0x03 [1..3]=steps [4..5]=burn 0.1 kcal [6..7]=distance in 0.01 of the unit [8]=unit (0 km, 1 mile)
//  set unit (0x02):  no answer on BLE; on the audio jack [0]=0x02 (acknowledgement)
public class ParserHelper {

	/**
	 * Without a profile or goal the defaults go out: male, 170 cm, 60 kg, 10000 steps.
	 */
	public static byte[] setUnitData(Context context) {
		SharedPreferences mPrefs = context.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		Profile profile = DatabaseProvider_public.queryProfile(context, mPrefs.getString("KEY_PROFILE_NAME", "NAME"));
		Goal goal = DatabaseProvider_public.queryGoal(context, SyncHelper.initProfileID(context));
		byte[] value = new byte[20];
		value[0] = 0x02;
		value[1] = (byte) UnitHelper.getUnit(context);
		value[2] = (byte) UnitHelper.getTimeDisplay(context);
		value[3] = (byte) (profile != null ? profile.getGender() : 1);
		// Height and weight take one byte each, so only 0..255 come through; 300 would be sent as
		// 44.
		value[4] = (byte) (profile != null ? (int) profile.getHeight() : 170);
		value[5] = (byte) (profile != null ? (int) profile.getWeight() : 60);
		// 24 bits hold up to 16777215; 10000 goes as 00 27 10.
		put(value, 6, 3, goal != null ? goal.getStep() : 10000);
		value[9] = (byte) (mPrefs.getBoolean("KEY_ALARM_ON", false) ? 1 : 0);
		value[10] = (byte) mPrefs.getInt("KEY_ALARM_HOUR", 7);
		value[11] = (byte) mPrefs.getInt("KEY_ALARM_MINUTE", 0);
		return value;
	}

	// line: 1 = BLE, 0 = audio jack
	public static byte[] requestAllData(Context context, int line) {
		Calendar now = Calendar.getInstance();
		byte[] value = new byte[20];
		value[0] = 0x01;
		// One byte: years 2000..2255.
		value[1] = (byte) (now.get(Calendar.YEAR) - 2000);
		// Calendar.MONTH counts from 0; the band counts from 1.
		value[2] = (byte) (now.get(Calendar.MONTH) + 1);
		value[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
		value[4] = (byte) now.get(Calendar.HOUR_OF_DAY);
		value[5] = (byte) now.get(Calendar.MINUTE);
		value[6] = (byte) now.get(Calendar.SECOND);
		value[7] = (byte) line;
		return value;
	}

	public static byte[] requestScreenData() {
		byte[] value = new byte[20];
		value[0] = 0x03;
		return value;
	}

	public static byte[] request1HourData(int hourLabel) {
		byte[] value = new byte[20];
		value[0] = 0x04;
		value[1] = (byte) hourLabel;
		return value;
	}

	// hour record -> HistoryHour
	public static HistoryHour parserBLEValue(byte[] value) {
		Calendar date = Calendar.getInstance();
		// Back to Calendar's 0-based month; minutes and seconds are 0, in the phone's time zone.
		date.set(2000 + get(value, 1, 1), get(value, 2, 1) - 1, get(value, 3, 1), get(value, 4, 1), 0, 0);
		date.set(Calendar.MILLISECOND, 0);
		HistoryHour historyHour = new HistoryHour();
		historyHour.setDate(date);
		historyHour.setStep(get(value, 5, 3));
		// Tenths of a kcal: 400 gives 40.0.
		historyHour.setBurn(get(value, 8, 2) / 10.0);
		historyHour.setSleepMove(get(value, 10, 1));
		return historyHour;
	}

	// day data of today and yesterday -> DataRead
	public static DataRead parser35mmValue(byte[] value) {
		// The day data carries no date; its days are the phone's today and yesterday at parse
		// time.
		Calendar today = CalendarHelper.getToday();
		DataRead dataRead = new DataRead();
		dataRead.setTodayHistory(parserDay(value, 1, today));
		dataRead.setYesterdayHistory(parserDay(value, 9, CalendarHelper.minADay(today)));
		return dataRead;
	}

	// screen data -> ScreenData of today, goal = percent of the step goal
	public static ScreenData parserScreenValue(Context context, byte[] value) {
		Goal goal = DatabaseProvider_public.queryGoal(context, SyncHelper.initProfileID(context));
		ScreenData screen = new ScreenData();
		screen.setDate(CalendarHelper.getToday());
		screen.setStep(get(value, 1, 3));
		screen.setBurn(get(value, 4, 2) / 10.0);
		screen.setDistance(get(value, 6, 2) / 100.0);
		screen.setUnit(get(value, 8, 1));
		// Falls back to a 10000-step goal when none is stored.
		screen.setGoal(DistanceHelper.calculateGoalPercent(screen.getStep(), goal != null ? goal.getStep() : 10000));
		return screen;
	}

	// one day of the day data, from byte "from": steps, burn, active, deep, light
	private static HistoryDay parserDay(byte[] value, int from, Calendar day) {
		HistoryDay historyDay = new HistoryDay();
		historyDay.setDate(day);
		historyDay.setStep(get(value, from, 3));
		historyDay.setBurn(get(value, from + 3, 2) / 10.0);
		historyDay.setActiveHour(get(value, from + 5, 1));
		historyDay.setDeepSleepHour(get(value, from + 6, 1));
		historyDay.setLightSleepHour(get(value, from + 7, 1));
		return historyDay;
	}

	// unsigned big endian number of "length" bytes from "from"
	private static int get(byte[] value, int from, int length) {
		int number = 0;
		for (int i = from; i < from + length; i++) {
			// & 0xFF drops the sign: byte 0x9C is -100 in Java but counts as 156.
			number = (number << 8) | (value[i] & 0xFF);
		}
		return number;
	}

	private static void put(byte[] value, int from, int length, int number) {
		// Low byte last, big endian; bits above "length" bytes are dropped.
		for (int i = from + length - 1; i >= from; i--, number >>= 8) {
			value[i] = (byte) number;
		}
	}
}
