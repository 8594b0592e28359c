/*
 * Starts activities through Robolectric with the Bluetooth adapter shown as enabled, puts bands in
 * advertising range with chosen signal strengths, and clicks the controls a user would. Each sync
 * is awaited through its final toast, and stored hours are checked by the label keys of
 * CalendarHelper.get72HourMap, label 0 being the current hour. Every started controller is
 * recorded so tearDown can stop it. When the hour is about to turn, setUp first waits until it has
 * passed.
 */
package com.selmemex.everlast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selmemex.everlast.band.Wb013BlePeripheral;
import com.selmemex.everlast.band.Wb013Band;
import com.selmemex.everlast.been.Band;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.database.DatabaseProvider_wb013;
import com.selmemex.everlast.helper.CalendarHelper;
import com.selmemex.everlast.helper.SyncHelper;
import com.selmemex.everlast.main.MainActivity;
import com.selmemex.everlast.splash.BluetoothActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// Syncing the WB013 band over BLE, as a new user does it (the band is the stand-in Wb013BlePeripheral)
@RunWith(RobolectricTestRunner.class)
public class BleSyncTest {
	/**
	 * A is the address of the band that is bound or nearest; B is a second band that must not be
	 * taken by mistake.
	 */
	private static final String ADDRESS_A = "00:11:22:33:44:0A", ADDRESS_B = "00:11:22:33:44:0B";
	/**
	 * Upper bound for one whole sync, scanning and connecting included.
	 */
	private static final long SYNC_MS = 30000;

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled by start, so tearDown can take each started activity through pause, stop and destroy.
	 */
	private final List<ActivityController<?>> started = new ArrayList<>();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private int profileID;

	@Before
	public void setUp() throws InterruptedException {
		shadowOf(adapter).setEnabled(true);
		profileID = SyncHelper.initProfileID(context);
		// records belong to hours: a sync (~10 s) must not span the change of the hour
		Calendar now = Calendar.getInstance();
		// Seconds left to the next full hour, e.g. at minute 59, second 30: 3600 - 3540 - 30 = 30.
		int left = 3600 - now.get(Calendar.MINUTE) * 60 - now.get(Calendar.SECOND);
		// With under 40 s left the test sleeps until one second past the hour, so label 0 names
		// the same hour from seeding to the checks.
		if (left < 40) {
			Thread.sleep(left * 1000L + 1000);
		}
	}

	@After
	public void tearDown() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy(); // stops the app's timers
		}
	}

	@Test
	public void tapCircleSyncsNearestBandAndBindsIt() {
		// Two bands with different signal strengths and step counts: -40 is the stronger signal,
		// and picking the far band would show up as 99 steps in the records.
		Wb013Band near = band("WB013-NEAR", ADDRESS_A, -40, 1234);
		band("WB013-FAR", ADDRESS_B, -80, 99);
		// No address is bound yet, so tapping the circle has to choose among whatever bands
		// advertise.
		start(BluetoothActivity.class).findViewById(R.id.image_circle).performClick();
		assertTrue(Wait.until(() -> lastToastIs(R.string.sync_finish), SYNC_MS));

		// Binding means the chosen band's address is stored in preferences.
		assertEquals(ADDRESS_A, context.getSharedPreferences("KEY_EVER_LAST", 0).getString("KEY_LAST_SYNC_DEVICE_ADDRESS", null));
		int deviceID = SyncHelper.getLastSyncDevice(context).getDeviceID();
		assertEquals(1234, hourRecord(deviceID, 0).getStep()); // the current hour
		// Label 30 carries the 3000 steps and sleep value 15 that band() puts there.
		assertEquals(3000, hourRecord(deviceID, 30).getStep()); // an hour the database lacked
		assertEquals(15, hourRecord(deviceID, 30).getSleepMove());
		// After a full sync every one of the 72 labels has a record, including hours the band
		// holds no data for.
		for (int label = 0; label < 72; label++) {
			assertNotNull("hour " + label, hourRecord(deviceID, label));
		}
		// The band received a settings command during the sync.
		assertNotNull(near.getLastSettings()); // the units
		assertEquals(1234, DatabaseProvider_wb013.queryScreen(context, CalendarHelper.getToday(), profileID, deviceID).getStep());
	}

	@Test
	public void bluetoothOffAsksToEnableIt() {
		// With Bluetooth off, the tap must request enabling instead of scanning.
		shadowOf(adapter).setEnabled(false);
		Activity activity = start(BluetoothActivity.class);
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.image_circle).performClick();
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		// Refusing the request gives a toast asking to enable Bluetooth.
		shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(lastToastIs(R.string.Please_enable_bluetooth));

		activity.findViewById(R.id.image_circle).performClick();
		request = shadow.getNextStartedActivityForResult().intent;
		// The adapter is switched on before RESULT_OK arrives, as it would be once the user
		// accepts.
		shadowOf(adapter).setEnabled(true); // the user allows it
		shadow.receiveResult(request, Activity.RESULT_OK, null);
		idle();
		// Granting the request starts exactly one LE scan.
		assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().size());
	}

	@Test
	public void noBandInRangeTimesOut() {
		// Nothing advertises, so the sync ends with the timeout toast and no address gets bound.
		start(BluetoothActivity.class).findViewById(R.id.image_circle).performClick();
		assertTrue(Wait.until(() -> lastToastIs(R.string.connect_timeout), SYNC_MS));
		assertNull(SyncHelper.getLastSyncDeviceAddress(context));
	}

	@Test
	public void boundBandOutOfRangeTimesOutWithoutTakingAnother() {
		// A is bound but only B advertises; the app must wait for A and leave B alone.
		SyncHelper.saveLastSyncDeviceAddress(context, ADDRESS_A);
		band("WB013-OTHER", ADDRESS_B, -40, 500);
		start(BluetoothActivity.class).findViewById(R.id.image_circle).performClick();
		assertTrue(Wait.until(() -> lastToastIs(R.string.connect_timeout), SYNC_MS));
		assertEquals(ADDRESS_A, SyncHelper.getLastSyncDeviceAddress(context));
		// No GATT connection was ever opened to B.
		assertTrue(shadowOf(adapter.getRemoteDevice(ADDRESS_B)).getBluetoothGatts().isEmpty());
	}

	@Test
	public void powerOffMarkDeletesTodaysRecordsOfTheBand() {
		Band bound = new Band();
		bound.setName("WB013-A");
		bound.setAddress(ADDRESS_A);
		// Binding A through SyncHelper gives the device ID that the seeded and synced records
		// share.
		SyncHelper.saveLastSyncDevice(context, bound);
		int deviceID = SyncHelper.getLastSyncDevice(context).getDeviceID();
		save(deviceID, 0, 777);
		// 777 steps in the current hour and 888 thirty hours back, on another day.
		save(deviceID, 30, 888);
		// With the power-off mark set, the sync must delete this band's records of today.
		band("WB013-A", ADDRESS_A, -40, 1234).setPowerOff(true);
		start(BluetoothActivity.class).findViewById(R.id.image_circle).performClick();
		assertTrue(Wait.until(() -> lastToastIs(R.string.sync_finish), SYNC_MS));
		// The current hour is gone and was not written again from the band's 1234 steps.
		assertNull(hourRecord(deviceID, 0));
		assertEquals(888, hourRecord(deviceID, 30).getStep()); // another day: kept
	}

	@Test
	public void settingsSyncBindsTheBandAndUnboundForgetsIt() {
		band("WB013-A", ADDRESS_A, -40, 1234);
		Activity activity = start(MainActivity.class);
		((RadioButton) activity.findViewById(R.id.radio_settings)).setChecked(true);
		// Idling lets the Settings fragment be created before its sync button is looked up.
		idle();
		activity.findViewById(R.id.button_sync).performClick();
		assertTrue(Wait.until(() -> lastToastIs(R.string.sync_finish), SYNC_MS));
		ImageView icon = activity.findViewById(R.id.image_unbound);
		// The same view shows the bound image once a band is bound, and the unbound image again
		// after unbinding.
		assertEquals(R.drawable.image_bound, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(1234, hourRecord(SyncHelper.getLastSyncDevice(context).getDeviceID(), 0).getStep());

		icon.performClick();
		// Confirms the unbind dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lastToastIs(R.string.Unbound_succeeded));
		assertNull(SyncHelper.getLastSyncDeviceAddress(context));
		assertEquals(R.drawable.image_unbound, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void progressAndActivityTabsShowTodayAfterSync() {
		band("WB013-A", ADDRESS_A, -40, 1234);
		Activity activity = start(MainActivity.class); // opens on the Progress tab
		TextView progressSteps = activity.findViewById(R.id.text_step_value);
		((RadioButton) activity.findViewById(R.id.radio_activity)).setChecked(true);
		idle();
		((RadioButton) activity.findViewById(R.id.radio_step)).setChecked(true);
		TextView activitySteps = activity.findViewById(R.id.text_big_circle_value);
		// Before a sync both tabs show 0 steps; the Progress text has more after the number.
		assertTrue(progressSteps.getText().toString().startsWith("0 "));
		assertEquals("0", activitySteps.getText().toString());

		((RadioButton) activity.findViewById(R.id.radio_settings)).setChecked(true);
		idle();
		activity.findViewById(R.id.button_sync).performClick();
		assertTrue(Wait.until(() -> lastToastIs(R.string.sync_finish), SYNC_MS));
		// The Activity tab may update after the finish toast, so it is waited for on its own.
		assertTrue(Wait.until(() -> activitySteps.getText().toString().equals("1234"), 5000));
		assertTrue(progressSteps.getText().toString().startsWith("1234 "));
	}

	// a band in range holding 'steps' in the current hour and 3000 steps 30 hours ago
	private static Wb013Band band(String name, String address, int rssi, int steps) {
		Wb013Band band = new Wb013Band(name, address);
		// Burn is steps divided by 20, e.g. 1234 steps give 61.7.
		band.putHour(hour(0), steps, steps / 20.0, 0);
		band.putHour(hour(30), 3000, 150, 15);
		Wb013BlePeripheral.advertise(band, rssi);
		return band;
	}

	private Activity start(Class<? extends Activity> type) {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		started.add(controller);
		idle(); // the service gets bound
		return controller.get();
	}

	private void save(int deviceID, int label, int steps) {
		HistoryHour record = new HistoryHour();
		record.setDate(hour(label));
		record.setStep(steps);
		DatabaseProvider_wb013.insertHistoryHour(context, profileID, deviceID, record);
	}

	private HistoryHour hourRecord(int deviceID, int label) {
		return DatabaseProvider_wb013.queryHistoryHour(context, profileID, deviceID, hour(label));
	}

	/**
	 * Seeding and queries both take their dates from this map, so they match exactly.
	 */
	private static Calendar hour(int label) {
		return CalendarHelper.get72HourMap().get(label);
	}

	private boolean lastToastIs(int text) {
		return context.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
