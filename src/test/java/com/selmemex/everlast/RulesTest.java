/*
 * Checks single rules of the static helpers with numbers that can be worked out by hand. With no
 * Robolectric runner these tests call the helpers directly.
 */
package com.selmemex.everlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.helper.CalculateHelper;
import com.selmemex.everlast.helper.CalendarHelper;
import com.selmemex.everlast.helper.ChartHelper;
import com.selmemex.everlast.helper.DistanceHelper;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

// The rules the screens rest on: unit and hour conversions, goal percent, sleep pattern, the 24 hours of a day
public class RulesTest {

	@Test
	public void unitsConvertBothWays() {
		// 5.6 ft * 30.48 = 170.688 cm, exact to 1e-9.
		assertEquals(170.688, CalculateHelper.feetToCm(5.6), 1e-9);
		assertEquals(5.6, CalculateHelper.cmToFeet(170.688), 1e-9);
		// The looser 1e-3 tolerance allows for 132.277 being rounded.
		assertEquals(60.0, CalculateHelper.LbsToKg(132.277), 1e-3);
		assertEquals(132.277, CalculateHelper.kgToLbs(60), 1e-3);
		// 2 miles * 1.609344 = 3.218688 km.
		assertEquals(2.0, CalculateHelper.kmToMile(3.218688), 1e-9);
		assertEquals(3.218688, CalculateHelper.mileToKm(2), 1e-9);
	}

	@Test
	public void dayTimeTextsSwitchBetween24And12Hours() {
		assertEquals("07:00AM", CalculateHelper.hour24To12("07:00"));
		assertEquals("10:00PM", CalculateHelper.hour24To12("22:00"));
		// PM adds 12, as the profile screen reads the texts back
		for (String time : new String[] {"00:00", "07:00", "12:00", "13:00", "22:00", "24:00"}) {
			// Each time, including midnight as 00:00 and 24:00, must come back unchanged after
			// converting to 12 hours and back.
			assertEquals(time, CalculateHelper.hour12To24(CalculateHelper.hour24To12(time)));
		}
	}

	@Test
	public void goalPercentIsCappedAt100AndZeroWithoutGoal() {
		// 4777 / 10000 = 47.77 %.
		assertEquals(47.77, DistanceHelper.calculateGoalPercent(4777, 10000), 1e-9);
		assertEquals(100.0, DistanceHelper.calculateGoalPercent(15000, 10000), 0);
		// A goal of 0 gives 0 rather than a division by zero.
		assertEquals(0.0, DistanceHelper.calculateGoalPercent(5000, 0), 0);
	}

	@Test
	public void sleepMoveGivesDeepLightOrAwake() {
		int[] moves = {0, 1, 20, 21, 80, 81, 255};
		// Bounds: 0 is awake, 1..20 deep (2), 21..80 light (1), 81 and above awake.
		int[] patterns = {0, 2, 2, 1, 1, 0, 0};
		for (int i = 0; i < moves.length; i++) {
			assertEquals("move " + moves[i], patterns[i], ChartHelper.getSleepPattern_accordingSleepMove(moves[i]));
		}
	}

	@Test
	public void dayIsCompletedTo24HoursInOrder() {
		Calendar day = CalendarHelper.getToday();
		HistoryHour three = new HistoryHour(), fifteen = new HistoryHour();
		three.setDate((Calendar) day.clone());
		three.getDate().set(Calendar.HOUR_OF_DAY, 3);
		fifteen.setDate((Calendar) day.clone());
		fifteen.getDate().set(Calendar.HOUR_OF_DAY, 15);
		// Passes two hours in reverse order; the result has them in their slots by hour of day.
		List<HistoryHour> hours = CalculateHelper.handleToComplete24Hour(CalendarHelper.get24HourMap_wb013(day), Arrays.asList(fifteen, three));
		assertEquals(24, hours.size());
		// The same objects are placed, not copies.
		assertSame(three, hours.get(3));
		assertSame(fifteen, hours.get(15));
		for (int i : new int[] {0, 4, 23}) {
			// Filled-in slots have 0 steps and carry their own hour of the day.
			assertEquals(0, hours.get(i).getStep());
			assertEquals(i, hours.get(i).getDate().get(Calendar.HOUR_OF_DAY));
		}
	}
}
