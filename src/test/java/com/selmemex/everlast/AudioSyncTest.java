/*
 * Runs every test twice, once for each activity in the parameter list, and drives the jack sync by
 * broadcasting headset-plug intents and idling the main looper. Each test starts with the music
 * volume at 5. That lets it see the volume raised to the maximum during a sync and set back
 * afterwards. Commands that reach the band are compared by their first byte, in order. Stored
 * results are read back through DatabaseProvider_wb013 under the profile ID from
 * SyncHelper.initProfileID.
 */
package com.selmemex.everlast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.selmemex.everlast.band.Wb013AudioJack;
import com.selmemex.everlast.band.Wb013Band;
import com.selmemex.everlast.been.HistoryDay;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.database.DatabaseProvider_wb013;
import com.selmemex.everlast.helper.CalendarHelper;
import com.selmemex.everlast.helper.SyncHelper;
import com.selmemex.everlast.main.MainActivity;
import com.selmemex.everlast.splash.BluetoothActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

// The 35 mm audio-jack sync, in each of the two activities that listen for the headphone plug, with the band's
// stand-in on the jack
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioSyncTest {

	/**
	 * The name pattern puts the activity class into each test's displayed name, so a failure shows
	 * which of the two activities it came from.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> activities() {
		return Arrays.asList(new Object[][] {{BluetoothActivity.class}, {MainActivity.class}});
	}

	/**
	 * The activity under test, fixed for a whole run by the runner through the constructor.
	 */
	private final Class<? extends Activity> type;
	private Application app;
	private AudioManager audio;
	private Calendar today, yesterday;
	private int profileID;

	public AudioSyncTest(Class<? extends Activity> type) {
		this.type = type;
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		audio = app.getSystemService(AudioManager.class);
		// Volume 5 is the baseline the tests expect again after a sync ends or the jack is
		// unplugged. It differs from the maximum, so those checks can tell the two apart.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		today = CalendarHelper.getToday();
		yesterday = CalendarHelper.minADay(today);
		// Every insert and query below uses this profile ID, so seeded records and synced records
		// share one key.
		profileID = SyncHelper.initProfileID(app);
	}

	// a band with records of today and yesterday on the jack (or none: null), and the activity started
	private Wb013AudioJack start(boolean powerOff, boolean band) {
		Wb013Band wb013 = new Wb013Band("WB013-A1", "00:11:22:33:44:55");
		// Sleep value 10 lies in the 1..20 range that ChartHelper reads as deep sleep (see
		// RulesTest), which is why today's day record is expected to hold one deep-sleep hour.
		wb013.putHour(today, 1000, 40.0, 10);
		// Cloned so that setting the hour leaves the yesterday field unchanged; the later day
		// query for yesterday needs the date as it was.
		Calendar noon = (Calendar) yesterday.clone();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		wb013.putHour(noon, 2000, 80.0, 0);
		wb013.setPowerOff(powerOff);
		// With band false the jack gets null and nothing answers the app's requests; the timeout
		// test relies on this.
		Wb013AudioJack jack = new Wb013AudioJack(band ? wb013 : null);
		// The activity is built only after the band's records are in place, so a sync started by a
		// later plug sees them.
		Robolectric.buildActivity(type).setup();
		return jack;
	}

	private void plug(int state) {
		// The tests send state 1 for plugging in and 0 for unplugging. Idling the main looper
		// delivers the broadcast and runs what it posts before the next assertion.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean toast(int text) {
		// Only the latest toast is compared, so an earlier toast with the same text does not
		// count.
		return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	private int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Keeps the first byte of each command the band heard so a whole sequence compares as one
	 * array, e.g. three commands starting 0x02, 0x01, 0x03 give {2, 1, 3}.
	 */
	private byte[] commandsHeard(Wb013AudioJack jack) {
		List<byte[]> heard = jack.getHeard();
		byte[] first = new byte[heard.size()];
		for (int i = 0; i < first.length; i++) {
			first[i] = heard.get(i)[0];
		}
		return first;
	}

	@Test
	public void plugInSyncsDaysAndScreenThenSetsVolumeBack() {
		Wb013AudioJack jack = start(false, true);
		plug(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume());

		// The sync goes on after plug returns, so the test waits for the finish toast before
		// reading the database.
		assertTrue(Wait.until(() -> toast(R.string.sync_finish), 10000));
		assertArrayEquals(new byte[] {0x02, 0x01, 0x03}, commandsHeard(jack));
		HistoryDay day = DatabaseProvider_wb013.queryHistoryDate(app, profileID, today);
		assertEquals(1000, day.getStep());
		assertEquals(40.0, day.getBurn(), 0.01);
		assertEquals(1, day.getDeepSleepHour());
		day = DatabaseProvider_wb013.queryHistoryDate(app, profileID, yesterday);
		assertEquals(2000, day.getStep());
		assertEquals(80.0, day.getBurn(), 0.01);
		// The screen record is read under device ID -1, the same ID the power-off test uses for
		// its hour record.
		assertEquals(1000, DatabaseProvider_wb013.queryScreen(app, today, profileID, -1).getStep());
		assertFalse(dialog.isShowing());
		assertEquals(5, volume());
	}

	@Test
	public void bandThatDoesNotAnswerFailsAfterThreeTimeouts() {
		Wb013AudioJack jack = start(false, false);
		plug(1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		assertTrue(Wait.until(() -> toast(R.string.mm35_sync_fail_please_light_up_your_device_and_try_again), 10000));
		// Counts the ACTION_TIME_OUT broadcasts the app sent. Three timeouts match the three
		// identical requests heard below, each sent again after the one before went unanswered.
		long timeouts = shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_TIME_OUT".equals(i.getAction())).count();
		assertEquals(3, timeouts);
		assertArrayEquals(new byte[] {0x02, 0x02, 0x02}, commandsHeard(jack));
		assertFalse(dialog.isShowing());
		assertEquals(5, volume());
	}

	@Test
	public void powerOffMarkDeletesTodaysRecords() {
		// A day record and an hour record of today with 777 steps are seeded so the power-off sync
		// has something to delete.
		HistoryDay day = new HistoryDay();
		day.setDate(today);
		day.setStep(777);
		DatabaseProvider_wb013.insertHistoryDate(app, profileID, day);
		HistoryHour hour = new HistoryHour();
		hour.setDate(today);
		hour.setStep(777);
		DatabaseProvider_wb013.insertHistoryHour(app, profileID, -1, hour);
		start(true, true);
		plug(1);

		assertTrue(Wait.until(() -> toast(R.string.sync_finish), 10000));
		assertNull(DatabaseProvider_wb013.queryHistoryDate(app, profileID, today));
		assertNull(DatabaseProvider_wb013.queryHistoryHour(app, profileID, -1, today));
		// Yesterday's day record is absent too, so in this case the band's records of yesterday
		// are not stored either.
		assertNull(DatabaseProvider_wb013.queryHistoryDate(app, profileID, yesterday));
	}

	@Test
	public void unplugSetsVolumeBack() {
		start(false, true);
		plug(1);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume());
		// Unplugging alone restores the volume; the test does not wait for a sync to end.
		plug(0);
		assertEquals(5, volume());
	}
}
