/*
 * Walks a first run from BluetoothActivity's Skip button through the profile, goal and user-manual
 * fragments of MainActivity, then checks what Save wrote to the database and SharedPreferences.
 * Fragments are found by tag in the activity's FragmentManager. Each click is followed by
 * Wait.idle so posted work runs before the next check. The static helpers are package-private so
 * other tests in the package can use them.
 */
package com.selmemex.everlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmemex.everlast.been.Profile;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.main.MainActivity;
import com.selmemex.everlast.splash.BluetoothActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

// The first run: Skip, the profile screen, the goal screen and the user manual, as a new user goes through them
// (also the screen helpers the other screen tests use)
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	/**
	 * Tag of the profile fragment.
	 */
	static final String PROFILE = "FRAGMENT_SETTINGS_PROFILE";

	static MainActivity main(boolean newStartUp) {
		// KEY_IS_NEW_START_UP true gives the first-run path that the back test checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("KEY_IS_NEW_START_UP", newStartUp);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Wait.idle(1);
		return main;
	}

	static boolean shown(Activity activity, String tag) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		// Requires the fragment to be visible, not just added.
		return fragment != null && fragment.isVisible();
	}

	static View in(Activity activity, String tag, int id) {
		// Throws NullPointerException when no fragment has the tag or its view does not exist yet.
		return activity.getFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
	}

	static void click(Activity activity, String tag, int id) {
		in(activity, tag, id).performClick();
		Wait.idle(1);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Wait.idle(1);
	}

	static String text(Activity activity, String tag, int id) {
		return ((TextView) in(activity, tag, id)).getText().toString();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
	}

	static void enterName(Activity main, String name) {
		click(main, PROFILE, R.id.layout_name);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.idle(1);
	}

	// opens a wheel of the profile screen, turns it (and the second one) and commits
	static void turn(Activity main, int open, int wheel, int item, int wheel2, int item2, int commit) {
		click(main, PROFILE, open);
		((WheelView) in(main, PROFILE, wheel)).setCurrentItem(item);
		// 0 is never a valid resource ID, so it marks a dialog with one wheel.
		if (wheel2 != 0) {
			((WheelView) in(main, PROFILE, wheel2)).setCurrentItem(item2);
		}
		click(main, PROFILE, commit);
	}

	static void select(Activity main, int open, int item) {
		turn(main, open, R.id.wheel_wheel, item, 0, 0, R.id.button_one_wheel_commit);
	}

	@Test
	public void skipProfileGoalAndManualEndOnProgress() {
		BluetoothActivity start = Robolectric.setupActivity(BluetoothActivity.class);
		start.findViewById(R.id.image_skip).performClick();
		// MainActivity is built from the intent that Skip started, so its extras carry over.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		Wait.idle(1);
		assertTrue(shown(main, PROFILE));

		// An empty name is refused with a toast.
		enterName(main, "");
		assertEquals("name can not be empty", ShadowToast.getTextOfLatestToast());
		enterName(main, "Anna");
		assertEquals("Anna", text(main, PROFILE, R.id.text_name));
		in(main, PROFILE, R.id.radio_woman).performClick();
		((EditText) in(main, PROFILE, R.id.edit_height)).setText("182");
		((EditText) in(main, PROFILE, R.id.edit_weight)).setText("75");
		select(main, R.id.layout_language, 1);
		assertEquals("Deutsch", text(main, PROFILE, R.id.text_language));
		// units still at "Please select" count as metric
		select(main, R.id.layout_units, 1);
		// 182 cm in feet is 182 / 30.48 = 5.97, shown as 6.0; 75 kg in pounds is about 165.35,
		// shown as 165.3.
		assertEquals("6.0", text(main, PROFILE, R.id.edit_height));
		assertEquals("165.3", text(main, PROFILE, R.id.edit_weight));
		// a decimal comma, as a keyboard of a comma locale types it
		((EditText) in(main, PROFILE, R.id.edit_height)).setText("6,0");
		// Item 0 of time display gives 12-hour texts, starting from 07:00AM and 10:00PM.
		select(main, R.id.layout_time_dispaly, 0);
		assertEquals("07:00AM", text(main, PROFILE, R.id.text_date_time_begin));
		assertEquals("10:00PM", text(main, PROFILE, R.id.text_date_time_end));
		turn(main, R.id.text_date_time_begin, R.id.wheel_hour, 5, R.id.wheel_minute, 0, R.id.button_two_wheel_commit);
		turn(main, R.id.text_date_time_end, R.id.wheel_hour, 8, R.id.wheel_minute, 1, R.id.button_two_wheel_commit);
		// Save stores these as hours 6 and 21.
		assertEquals("06:00AM", text(main, PROFILE, R.id.text_date_time_begin));
		assertEquals("09:00PM", text(main, PROFILE, R.id.text_date_time_end));

		// Save parses the comma: 6.0 ft is 6 * 30.48 = 182.88 cm, and 165.3 lb goes back to about
		// 75.0 kg.
		click(main, PROFILE, R.id.button_save);
		Profile profile = DatabaseProvider_public.queryProfile(main, "Anna");
		// Choosing woman is stored as gender 0.
		assertEquals(0, profile.getGender());
		assertEquals(182.9, profile.getHeight(), 0.1);
		assertEquals(75.0, profile.getWeight(), 0.1);
		assertEquals("Deutsch", profile.getLanguage());
		assertEquals(6, profile.getDatetimeBegin());
		assertEquals(21, profile.getDatetimeEnd());
		assertEquals("Anna", prefs().getString("KEY_PROFILE_NAME", null));
		// Item 1 of units and item 0 of time display are both stored as 1.
		assertEquals(1, prefs().getInt("KEY_UNIT", -1));
		assertEquals(1, prefs().getInt("KEY_TIME_DISPLAY", -1));

		// Saving the profile opens the goal screen, then the manual, then Progress.
		assertTrue(shown(main, "FRAGMENT_SETTINGS_GOAL"));
		click(main, "FRAGMENT_SETTINGS_GOAL", R.id.button_save);
		assertTrue(shown(main, "FRAGMENT_SETTINGS_USER_MANUAL"));
		click(main, "FRAGMENT_SETTINGS_USER_MANUAL", R.id.button_back);
		assertTrue(shown(main, "FRAGMENT_PROGRESS"));
		assertTrue(((RadioButton) main.findViewById(R.id.radio_progress)).isChecked());
		// The first-run flag is cleared at the end.
		assertFalse(MainActivity.getIsNewStartup());
	}

	@Test
	public void backOnFirstProfileReturnsToBluetoothActivity() {
		MainActivity main = main(true);
		// Back on the first profile finishes MainActivity and starts BluetoothActivity again.
		click(main, PROFILE, R.id.button_back);
		assertEquals(BluetoothActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}
}
