/*
 * Drives MainActivity through FirstRunTest's helpers under Robolectric. One test opens each
 * Settings sub-screen and leaves it in two ways: by its back button and by the Settings title
 * text. The other test sets and saves an alarm, then fires a headset-plug broadcast so the app
 * talks to a Wb013Band over the audio-jack double. It then checks the alarm bytes of the settings
 * command the band received.
 */
package com.selmemex.everlast;

import static com.selmemex.everlast.FirstRunTest.click;
import static com.selmemex.everlast.FirstRunTest.in;
import static com.selmemex.everlast.FirstRunTest.main;
import static com.selmemex.everlast.FirstRunTest.prefs;
import static com.selmemex.everlast.FirstRunTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.selmemex.everlast.band.Wb013AudioJack;
import com.selmemex.everlast.band.Wb013Band;
import com.selmemex.everlast.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import kankan.wheel.widget.WheelView;

// The Settings screens: each sub-screen opens and goes back to Settings; the alarm reaches the band
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
	private static final String SETTINGS = "FRAGMENT_SETTINGS", ABOUT_US = "FRAGMENT_SETTINGS_ABOUT_US",
			MANUAL = "FRAGMENT_SETTINGS_USER_MANUAL";

	/**
	 * Every test here starts on the Settings tab, so later clicks can be addressed to the SETTINGS
	 * fragment by tag.
	 */
	private static MainActivity settings() {
		MainActivity main = main(false);
		click(main, R.id.radio_settings);
		assertTrue(shown(main, SETTINGS));
		return main;
	}

	/**
	 * findFragmentByTag returning null means the sub-screen's fragment was removed from the
	 * manager, not merely covered by Settings.
	 */
	private static void backToSettings(MainActivity main, String from) {
		assertTrue(shown(main, SETTINGS));
		assertNull(main.getFragmentManager().findFragmentByTag(from));
	}

	@Test
	public void subScreensReturnToSettingsByBackOrSettingsText() {
		MainActivity main = settings();
		int[] items = {R.id.layout_profile, R.id.layout_goal, R.id.layout_alarm, R.id.layout_about_us};
		String[] tags = {FirstRunTest.PROFILE, "FRAGMENT_SETTINGS_GOAL", "FRAGMENT_SETTINGS_ALARM", ABOUT_US};
		// items and tags are parallel arrays: index i pairs a Settings row with the tag of the
		// fragment it opens, so both must keep the same order and length.
		for (int i = 0; i < items.length; i++) {
			click(main, SETTINGS, items[i]);
			assertTrue(tags[i], shown(main, tags[i]));
			click(main, tags[i], R.id.button_back);
			backToSettings(main, tags[i]);
			// The sub-screen is reopened to try the second way out; the Settings text is clicked
			// in the activity, not inside the sub-screen.
			click(main, SETTINGS, items[i]);
			click(main, R.id.text_settings);
			backToSettings(main, tags[i]);
		}
		// about us opens the user manual, whose back returns to about us
		click(main, SETTINGS, R.id.layout_about_us);
		// The manual sits one level below About us, so its back button returns to About us, while
		// the Settings text skips both levels.
		click(main, ABOUT_US, R.id.button_manual);
		assertTrue(shown(main, MANUAL));
		click(main, MANUAL, R.id.button_back);
		assertTrue(shown(main, ABOUT_US));
		click(main, ABOUT_US, R.id.button_manual);
		click(main, R.id.text_settings);
		backToSettings(main, MANUAL);
	}

	@Test
	public void savedAlarmGoesToBandWithUnitDataAtNextSync() {
		// The jack registers its ShadowAudioTrack listener and ShadowAudioRecord source in its
		// constructor. It is built before the activity starts, so the app's first audio already
		// reaches the band.
		Wb013Band band = new Wb013Band("WB013-A1", "00:11:22:33:44:55");
		new Wb013AudioJack(band);
		MainActivity main = settings();
		String alarm = "FRAGMENT_SETTINGS_ALARM";
		click(main, SETTINGS, R.id.layout_alarm);
		((CheckBox) in(main, alarm, R.id.check_alarm)).setChecked(true);
		((WheelView) in(main, alarm, R.id.wheel_hour)).setCurrentItem(6);
		((WheelView) in(main, alarm, R.id.wheel_minute)).setCurrentItem(30);
		// The saved hour is checked in prefs below, which also shows the hour wheel's item 6 is
		// the value 6.
		click(main, alarm, R.id.button_save);
		assertEquals("Save succeeded", ShadowToast.getTextOfLatestToast());
		assertEquals(6, prefs().getInt("KEY_ALARM_HOUR", -1));

		// The test expects this plug event with state 1 to start a sync over the jack.
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		// Real time is needed because the sync runs on timer threads; getLastSettings stays null
		// until a 0x02 command reaches the band.
		assertTrue(Wait.until(() -> band.getLastSettings() != null, 5000));
		// copyOfRange(…, 9, 12) takes command bytes 9, 10 and 11, expected as alarm on (1), hour 6
		// and minute 30, matching the checkbox and wheels set above.
		assertArrayEquals(new byte[] {1, 6, 30}, Arrays.copyOfRange(band.getLastSettings(), 9, 12));
	}
}
