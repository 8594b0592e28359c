/*
 * Follows the start path from BluetoothActivity. Skip records a started MainActivity and finishes
 * the first screen. The test then builds MainActivity from that recorded intent and clicks the
 * bottom tabs, checking after each click that the expected fragment is visible.
 */
package com.selmemex.everlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.selmemex.everlast.main.MainActivity;
import com.selmemex.everlast.splash.BluetoothActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * True only when the fragment is added under that tag and visible.
	 */
	private static boolean shown(Activity activity, String tag) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		return fragment != null && fragment.isVisible();
	}

	@Test
	public void skipOpensMainActivityWhoseTabsOpenTheirScreens() {
		BluetoothActivity start = Robolectric.setupActivity(BluetoothActivity.class);
		start.findViewById(R.id.image_skip).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		// Robolectric only records the started intent, so the activity is built from it here,
		// carrying whatever extras skip put in.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Wait.idle(100);
		// Reached through skip, the main activity opens on the profile screen first.
		assertTrue(shown(main, "FRAGMENT_SETTINGS_PROFILE"));

		main.findViewById(R.id.radio_progress).performClick();
		Wait.idle(100);
		assertTrue(shown(main, "FRAGMENT_PROGRESS"));

		main.findViewById(R.id.radio_activity).performClick();
		Wait.idle(100);
		assertTrue(shown(main, "FRAGMENT_ACTIVITY"));

		main.findViewById(R.id.radio_settings).performClick();
		Wait.idle(100);
		// Settings is checked after clicking the Settings title text; the test asserts nothing
		// about what the Settings tab alone shows.
		main.findViewById(R.id.text_settings).performClick();
		Wait.idle(100);
		assertTrue(shown(main, "FRAGMENT_SETTINGS"));
	}
}
