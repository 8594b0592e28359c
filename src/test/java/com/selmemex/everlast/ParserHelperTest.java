/*
 * Each test builds a request with ParserHelper, lets a Wb013Band answer it as the band would, and
 * parses the reply with ParserHelper, so request and reply layouts are checked against each other.
 * The second argument of requestAllData and answer picks the path: 1 is read with the BLE hour
 * parser, 0 with the 35 mm day parser.
 */
package com.selmemex.everlast;

import static org.junit.Assert.*;

import android.content.Context;

import com.selmemex.everlast.band.Wb013Band;
import com.selmemex.everlast.been.*;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.helper.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

// WB013 byte layout, both ends: ParserHelper commands, answered by the band stand-in, read back
@RunWith(RobolectricTestRunner.class)
public class ParserHelperTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final Wb013Band band = new Wb013Band("WB013", "00:11:22:33:44:55");

	@Test
	public void hourRecordAndPowerOffMark() {
		Calendar hour = CalendarHelper.get72HourMap().get(0);
		band.putHour(hour, 70000, 123.4, 15);
		// Asks for all data in mode 1 and gets the reply for the first hour record.
		byte[] reply = band.answer(ParserHelper.requestAllData(ctx, 1), 1);
		// 70000 needs three bytes, and the low byte comes last.
		assertEquals(0x70, reply[7] & 0xFF); // steps 70000 = 0x011170 in bytes 5..7
		// Byte 19 is the power-off mark: 0 here, 1 once setPowerOff(true) is set.
		assertEquals(0, reply[19]);
		HistoryHour h = ParserHelper.parserBLEValue(reply);
		assertEquals(hour, h.getDate());
		// 123.4 comes back intact to within 1e-9.
		assertArrayEquals(new double[] {70000, 123.4, 15}, new double[] {h.getStep(), h.getBurn(), h.getSleepMove()}, 1e-9);
		// label 2: no record, zeros with its date
		h = ParserHelper.parserBLEValue(band.answer(ParserHelper.request1HourData(2), 1));
		assertEquals(CalendarHelper.get72HourMap().get(2), h.getDate());
		assertEquals(0, h.getStep());
		band.setPowerOff(true);
		assertEquals(1, band.answer(ParserHelper.requestAllData(ctx, 1), 1)[19]);
	}

	@Test
	public void dayDataOfTodayAndYesterday() {
		Calendar today = CalendarHelper.getToday(), yesterday = CalendarHelper.minADay(today);
		// Burns add up to 12.5 + 5 + 5 = 22.5. The sleep values fall in RulesTest's ranges, giving
		// one active, one deep-sleep and one light-sleep hour.
		band.putHour(today, 300, 12.5, 90); // active, awake
		band.putHour(at(today, 1), 0, 5, 10); // deep sleep
		band.putHour(at(today, 2), 0, 5, 50); // light sleep
		band.putHour(at(yesterday, 23), 1000, 40, 0);
		byte[] reply = band.answer(ParserHelper.requestAllData(ctx, 0), 0);
		// Byte 18 holds the mark in the 35 mm reply; it is 0 without power-off.
		assertEquals(0, reply[18]);
		DataRead d = ParserHelper.parser35mmValue(reply);
		HistoryDay t = d.getTodayHistory(), y = d.getYesterdayHistory();
		assertEquals(today, t.getDate());
		assertArrayEquals(new double[] {300, 22.5, 1, 1, 1}, new double[] {t.getStep(), t.getBurn(),
				t.getActiveHour(), t.getDeepSleepHour(), t.getLightSleepHour()}, 1e-9);
		assertEquals(yesterday, y.getDate());
		assertArrayEquals(new double[] {1000, 40, 1, 0, 0}, new double[] {y.getStep(), y.getBurn(),
				y.getActiveHour(), y.getDeepSleepHour(), y.getLightSleepHour()}, 1e-9);
	}

	@Test
	public void settingsFromPrefsShapeScreenData() {
		// Unit 1 gives the miles expected below; the alarm is on at 6:45.
		ctx.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE).edit().putString("KEY_PROFILE_NAME", "Ann")
				.putInt("KEY_UNIT", 1).putInt("KEY_TIME_DISPLAY", 1).putBoolean("KEY_ALARM_ON", true)
				.putInt("KEY_ALARM_HOUR", 6).putInt("KEY_ALARM_MINUTE", 45).commit();
		Profile p = new Profile();
		p.setName("Ann");
		p.setGender(0);
		p.setHeight(185);
		p.setWeight(70);
		DatabaseProvider_public.insertProfile(ctx, p);
		Goal goal = new Goal();
		goal.setStep(8000);
		DatabaseProvider_public.saveGoal(ctx, p.getID(), goal);
		byte[] settings = ParserHelper.setUnitData(ctx);
		// Height 185 needs the byte cast, the 8000-step goal is 0x1F40 in two bytes, and the alarm
		// hour and minute follow.
		assertArrayEquals(new byte[] {2, 1, 1, 0, (byte) 185, 70, 0, 0x1F, 0x40, 1, 6, 45, 0, 0, 0, 0, 0, 0, 0, 0}, settings);
		// Settings get no reply from the band.
		assertNull(band.answer(settings, 1));
		band.putHour(CalendarHelper.getToday(), 4000, 150, 0);
		ScreenData s = ParserHelper.parserScreenValue(ctx, band.answer(ParserHelper.requestScreenData(), 1));
		assertEquals(CalendarHelper.getToday(), s.getDate());
		// 4000 steps * 75 cm = 3 km = 1.86 miles; 50 % of the goal
		assertArrayEquals(new double[] {4000, 150, 1.86, 1, 50}, new double[] {s.getStep(), s.getBurn(),
				s.getDistance(), s.getUnit(), s.getGoal()}, 1e-9);
	}

	private static Calendar at(Calendar day, int hour) {
		// Cloned so that adding hours leaves the caller's day unchanged.
		day = (Calendar) day.clone();
		day.add(Calendar.HOUR_OF_DAY, hour);
		return day;
	}
}
