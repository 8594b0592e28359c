/*
 * Seeds a profile "Anna" and records for today and yesterday through the app's database providers,
 * and makes Anna current in prefs. Each test then opens MainActivity and checks what the Progress
 * and Activity tabs show. They cover day navigation, a touch on the chart, and how saving a goal
 * or another profile in Settings reloads both tabs. Text values come from the views' text; ring
 * values come from each ring view's private progress field, read by reflection.
 */
package com.selmemex.everlast;

import static com.selmemex.everlast.FirstRunTest.PROFILE;
import static com.selmemex.everlast.FirstRunTest.click;
import static com.selmemex.everlast.FirstRunTest.in;
import static com.selmemex.everlast.FirstRunTest.main;
import static com.selmemex.everlast.FirstRunTest.prefs;
import static com.selmemex.everlast.FirstRunTest.select;
import static com.selmemex.everlast.FirstRunTest.shown;
import static com.selmemex.everlast.FirstRunTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.selmemex.everlast.been.Goal;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.Profile;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.database.DatabaseProvider_wb013;
import com.selmemex.everlast.helper.CalendarHelper;
import com.selmemex.everlast.helper.ShowValueHelper;
import com.selmemex.everlast.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

// The Progress and Activity tabs, with records put in through the app's database providers,
// and how a saved goal or profile changes them
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	private static final String PROGRESS = "FRAGMENT_PROGRESS", ACTIVITY = "FRAGMENT_ACTIVITY";
	/**
	 * The application context, which every database provider call below needs.
	 */
	private Context app;
	/**
	 * Anna's ID; all records and goals below are stored under it.
	 */
	private int profileID;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Profile anna = new Profile();
		anna.setName("Anna");
		anna.setHeight(170);
		anna.setWeight(60);
		DatabaseProvider_public.insertProfile(app, anna);
		// Read only after the insert, since the records below are keyed by it.
		profileID = anna.getID();
		// Unit 0 is the starting unit; the profile test switches to 1, after which distances read
		// in miles.
		prefs().edit().putString("KEY_PROFILE_NAME", "Anna").putInt("KEY_UNIT", 0).commit();
		Calendar today = CalendarHelper.getToday(), yesterday = CalendarHelper.minADay(today);
		// today: the band's screen data 5000 steps (50 % of 10000), two hours of sleep
		ScreenData screen = new ScreenData();
		screen.setDate(today);
		screen.setStep(5000);
		screen.setBurn(200.5);
		screen.setDistance(3.25);
		screen.setGoal(50);
		// This goal of 50 is the "50%" the Activity tab shows when no goal has been saved.
		DatabaseProvider_wb013.insertScreen(app, screen, profileID, -1);
		// Hours 1 and 2 carry sleepMove 10 and 50, which together make the "2 hours" of sleep;
		// hour 8 carries today's 5000 steps and 200.5 kcal.
		hour(today, 1, 0, 0, 10);
		hour(today, 2, 0, 0, 50);
		hour(today, 8, 5000, 200.5, 0);
		// yesterday: hours only
		hour(yesterday, 2, 0, 0, 10);
		hour(yesterday, 3, 0, 0, 30);
		hour(yesterday, 9, 4000, 150.0, 0);
		hour(yesterday, 15, 777, 30.0, 0);
	}

	private void hour(Calendar day, int hourOfDay, int step, double burn, int sleepMove) {
		HistoryHour hour = new HistoryHour();
		// The clone keeps the caller's Calendar unchanged; without it, setting the hour would
		// shift today or yesterday for every later call.
		Calendar date = (Calendar) day.clone();
		date.set(Calendar.HOUR_OF_DAY, hourOfDay);
		hour.setDate(date);
		hour.setStep(step);
		hour.setBurn(burn);
		hour.setSleepMove(sleepMove);
		DatabaseProvider_wb013.insertHistoryHour(app, profileID, -1, hour);
	}

	/**
	 * Reads the ring view's private field named progress by reflection.
	 */
	private static int ring(Activity main, String tag, int id) {
		return ReflectionHelpers.getField(in(main, tag, id), "progress");
	}

	private static boolean checked(Activity main, int id) {
		return ((RadioButton) in(main, ACTIVITY, id)).isChecked();
	}

	/**
	 * With a goal of 20000 steps and 4 h of sleep: 5000 / 20000 gives the 25% burn goal and the
	 * step ring of 25, and 2 h / 4 h gives the sleep ring of 50.
	 */
	@Test
	public void progressShowsTodayAgainstGoalAndOpensEachActivityTab() {
		Goal goal = new Goal();
		goal.setStep(20000);
		goal.setSleep(4);
		DatabaseProvider_public.saveGoal(app, profileID, goal);
		MainActivity main = main(false);
		assertTrue(shown(main, PROGRESS));
		assertEquals("200.5 kcals", text(main, PROGRESS, R.id.text_burn_value));
		assertEquals("GOAL 25%", text(main, PROGRESS, R.id.text_burn_goal));
		assertEquals("5000 steps", text(main, PROGRESS, R.id.text_step_value));
		assertEquals("GOAL 20000", text(main, PROGRESS, R.id.text_step_goal));
		assertEquals("2 hours", text(main, PROGRESS, R.id.text_sleep_value));
		assertEquals(25, ring(main, PROGRESS, R.id.progress_step));
		assertEquals(50, ring(main, PROGRESS, R.id.progress_sleep));

		int[] items = {R.id.layout_progress_burn, R.id.layout_progress_step, R.id.layout_progress_sleep};
		int[] tabs = {R.id.radio_burn, R.id.radio_step, R.id.radio_sleep};
		// Each pass returns to Progress first, since clicking an item leaves the app on Activity;
		// the i-th item must check the i-th radio.
		for (int i = 0; i < items.length; i++) {
			click(main, R.id.radio_progress);
			click(main, PROGRESS, items[i]);
			assertTrue(shown(main, ACTIVITY));
			assertTrue(checked(main, tabs[i]));
		}
	}

	@Test
	public void activityTabsShowTheDayAndChartAndMoveByDays() {
		// Set before the activity starts; the "3PM" chart label checked below is read with this
		// setting.
		prefs().edit().putInt("KEY_TIME_DISPLAY", 1).commit();
		MainActivity main = main(false);
		click(main, R.id.radio_activity);
		assertTrue(shown(main, ACTIVITY));
		// Today's date text is kept to compare with after moving back and forward.
		String dateToday = text(main, ACTIVITY, R.id.text_date);
		assertEquals("50%", text(main, ACTIVITY, R.id.text_big_circle_value));
		assertEquals("200.5", text(main, ACTIVITY, R.id.text_small_circle_1_value));
		assertEquals("3.25", text(main, ACTIVITY, R.id.text_small_circle_2_value));
		assertEquals("5000", text(main, ACTIVITY, R.id.text_small_circle_3_value));
		click(main, ACTIVITY, R.id.radio_step);
		assertEquals("5000", text(main, ACTIVITY, R.id.text_big_circle_value));
		assertEquals("1.0", text(main, ACTIVITY, R.id.text_small_circle_1_value));
		click(main, ACTIVITY, R.id.radio_sleep);
		assertEquals("2h", text(main, ACTIVITY, R.id.text_big_circle_value));
		// No goal is saved in this test, so the ring of 25 is 2 h against the goal the app uses by
		// default.
		assertEquals(25, ring(main, ACTIVITY, R.id.progress_goal));

		// a day back: yesterday's hours, then its chart under a finger at 15:00
		click(main, ACTIVITY, R.id.button_date_left);
		// Yesterday also has two sleep hours, so the sleep tab still reads 2h.
		assertEquals("2h", text(main, ACTIVITY, R.id.text_big_circle_value));
		assertEquals("1.0", text(main, ACTIVITY, R.id.text_small_circle_1_value));
		click(main, ACTIVITY, R.id.radio_burn);
		assertEquals("47%", text(main, ACTIVITY, R.id.text_big_circle_value));
		// 150.0 + 30.0 = 180.0 kcal and 4000 + 777 = 4777 steps, both from yesterday's hours.
		assertEquals("180.0", text(main, ACTIVITY, R.id.text_small_circle_1_value));
		assertEquals("4777", text(main, ACTIVITY, R.id.text_small_circle_3_value));
		click(main, ACTIVITY, R.id.radio_step);
		ViewGroup chart = (ViewGroup) in(main, ACTIVITY, R.id.layout_chart);
		// Takes the x the app's helper computes for slot 15 of 24, so the move lands on the 15:00
		// hour with its 777 steps.
		float x = ShowValueHelper.calculateXArray(main, 24)[15];
		long now = SystemClock.uptimeMillis();
		// A single ACTION_MOVE with no DOWN before it is sent to the chart's first child; the line
		// value below shows the hour it selects.
		chart.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 100, 0));
		Object line = in(main, ACTIVITY, R.id.linevalue);
		assertEquals("777", ReflectionHelpers.getField(line, "value"));
		assertEquals("3PM", ReflectionHelpers.getField(line, "xLabel"));

		// forward to today, not past it
		click(main, ACTIVITY, R.id.button_date_right);
		assertEquals(dateToday, text(main, ACTIVITY, R.id.text_date));
		click(main, ACTIVITY, R.id.button_date_right);
		assertEquals(dateToday, text(main, ACTIVITY, R.id.text_date));
		assertEquals("5000", text(main, ACTIVITY, R.id.text_big_circle_value));

		// The title logo leads back to the Progress tab.
		click(main, ACTIVITY, R.id.image_title_logo);
		assertTrue(shown(main, PROGRESS));
	}

	@Test
	public void savedGoalChangesPercentagesAndRingsOfBothTabs() {
		MainActivity main = main(false);
		click(main, R.id.radio_activity);
		assertEquals("50%", text(main, ACTIVITY, R.id.text_big_circle_value));
		click(main, R.id.radio_settings);
		click(main, "FRAGMENT_SETTINGS", R.id.layout_goal);
		((EditText) in(main, "FRAGMENT_SETTINGS_GOAL", R.id.edit_goal_step)).setText("20000");
		((EditText) in(main, "FRAGMENT_SETTINGS_GOAL", R.id.edit_goal_sleep)).setText("6");
		// Saving stores the goal for the current profile, as the query below confirms.
		click(main, "FRAGMENT_SETTINGS_GOAL", R.id.button_save);
		Goal goal = DatabaseProvider_public.queryGoal(app, profileID);
		assertEquals(20000, goal.getStep());
		assertEquals(6.0, goal.getSleep(), 0);

		// Neither tab is reopened, so these values show both tabs reloaded on save: 5000 / 20000 =
		// 25.
		assertEquals("GOAL 25%", text(main, PROGRESS, R.id.text_burn_goal));
		assertEquals(25, ring(main, PROGRESS, R.id.progress_step));
		assertEquals("25%", text(main, ACTIVITY, R.id.text_big_circle_value));
		assertEquals(25, ring(main, ACTIVITY, R.id.progress_goal));
	}

	@Test
	public void savedProfileReloadsBothTabs() {
		MainActivity main = main(false);
		click(main, R.id.radio_activity);
		click(main, R.id.radio_settings);
		click(main, "FRAGMENT_SETTINGS", R.id.layout_profile);
		assertEquals("Anna", text(main, PROFILE, R.id.text_name));
		// another name is another profile, without records
		FirstRunTest.enterName(main, "Ben");
		// Unit choice 1 is saved as KEY_UNIT 1, which labels the distance "mile".
		select(main, R.id.layout_units, 1);
		click(main, PROFILE, R.id.button_save);
		assertEquals("Save succeeded", ShadowToast.getTextOfLatestToast());
		assertEquals("Ben", prefs().getString("KEY_PROFILE_NAME", null));
		assertEquals(1, prefs().getInt("KEY_UNIT", -1));

		assertEquals("0 steps", text(main, PROGRESS, R.id.text_step_value));
		assertEquals("0", text(main, ACTIVITY, R.id.text_small_circle_3_value));
		assertEquals("mile", text(main, ACTIVITY, R.id.text_small_circle_2_measure));
	}

	@Test
	public void savedProfileBringsItsGoalToBothTabs() {
		// The goal belongs to Anna, but Ben is made current, so the tab starts at 0%. Saving
		// Anna's name in the profile screen then brings back her goal: 5000 / 20000 = 25%.
		Goal goal = new Goal();
		goal.setStep(20000);
		goal.setSleep(8);
		DatabaseProvider_public.saveGoal(app, profileID, goal);
		Profile ben = new Profile();
		ben.setName("Ben");
		DatabaseProvider_public.insertProfile(app, ben);
		prefs().edit().putString("KEY_PROFILE_NAME", "Ben").commit();
		MainActivity main = main(false);
		click(main, R.id.radio_activity);
		assertEquals("0%", text(main, ACTIVITY, R.id.text_big_circle_value));
		click(main, R.id.radio_settings);
		click(main, "FRAGMENT_SETTINGS", R.id.layout_profile);
		FirstRunTest.enterName(main, "Anna");
		click(main, PROFILE, R.id.button_save);
		assertEquals("GOAL 25%", text(main, PROGRESS, R.id.text_burn_goal));
		assertEquals("25%", text(main, ACTIVITY, R.id.text_big_circle_value));
	}
}
