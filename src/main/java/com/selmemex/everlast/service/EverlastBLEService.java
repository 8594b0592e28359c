/*
 * Bound Bluetooth LE service that finds the band, holds one GATT connection to it and exchanges
 * bytes through two characteristics of one service. Callers reach it through LocalBinder and drive
 * it in order: scan, connect, then after ACTION_GATT_SERVICES_DISCOVERED call setNotifyTrue, then
 * the request and set methods, each of which writes one ParserHelper command. Results come back
 * only as broadcasts whose action is ACTION plus a suffix, with band data as a byte-array extra.
 * mGatt and mConnectionState are shared between callers and the GATT callbacks, which set, clear
 * and close the connection.
 */
package com.selmemex.everlast.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.selmemex.everlast.helper.ParserHelper;

import java.util.UUID;

// BLE link to the WB013 band: scans, connects, enables the band's notifications and writes ParserHelper's commands.
// Every step is told by a broadcast "com.selmemex.everlast.bluetooth.le.<ACTION>" (BluetoothActivity, SettingsFragment)
public class EverlastBLEService extends Service {

	/**
	 * Every broadcast action is this prefix joined to a suffix, so receivers must register the
	 * full joined string.
	 */
	private static final String ACTION = "com.selmemex.everlast.bluetooth.le.";
	private static final UUID UUID_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID UUID_NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"); // band -> app
	private static final UUID UUID_WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb"); // app -> band
	/**
	 * The descriptor of the notify characteristic into which setNotifyTrue writes
	 * ENABLE_NOTIFICATION_VALUE.
	 */
	private static final UUID UUID_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Volatile because the GATT callbacks write these fields on a binder thread while callers read
	 * them from their own thread.
	 */
	private volatile BluetoothGatt mGatt;
	private volatile int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;

	/**
	 * Lets a component bound in the same process call the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public EverlastBLEService getService() {
			return EverlastBLEService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// start / stop the LE scan (no scanner while bluetooth is off)
	public void scan(boolean enable) {
		BluetoothLeScanner scanner = getAdapter().getBluetoothLeScanner();
		if (scanner != null) {
			if (enable) {
				// The same callback object is passed to start and stop; that is how stopScan finds
				// the scan to end.
				scanner.startScan(myScanCallback);
			} else {
				scanner.stopScan(myScanCallback);
			}
		}
	}

	public void connect(String address, boolean autoConnect) {
		// Set before connectGatt so that a failing onConnectionStateChange is reported as
		// ACTION_GATT_CONNECTED_FAIL rather than as a disconnection.
		mConnectionState = BluetoothProfile.STATE_CONNECTING;
		mGatt = getAdapter().getRemoteDevice(address).connectGatt(this, autoConnect, myGattCallback);
		// connectGatt returns null when it cannot start the connection; the failure is then
		// broadcast here.
		if (mGatt == null) {
			mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
			broadcast("ACTION_GATT_CONNECTED_FAIL");
		}
	}

	// the answer comes as ACTION_GATT_DISCONNECTED
	public void disconnect() {
		if (mGatt != null) {
			// Only requests the disconnect; closing the client and clearing mGatt happen in
			// onConnectionStateChange.
			mGatt.disconnect();
		}
	}

	// BluetoothProfile.STATE_*
	public int getConnectionState() {
		return mConnectionState;
	}

	// enable the notification of the band's notify characteristic -> WRITE_DESCRIPTOR
	public void setNotifyTrue() {
		// Null until services are discovered, so a call before ACTION_GATT_SERVICES_DISCOVERED
		// does nothing and broadcasts nothing.
		BluetoothGattCharacteristic characteristic = getCharacteristic(UUID_NOTIFY);
		if (characteristic != null) {
			// Enabling locally only routes notifications to onCharacteristicChanged; the
			// descriptor write below asks the band to send them.
			mGatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CONFIG);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// A false return means the request could not be started; the result of a started write
			// arrives in onDescriptorWrite.
			if (!mGatt.writeDescriptor(descriptor)) {
				broadcast("ACTION_WRITE_DESCRIPTOR_FAIL");
			}
		}
	}

	/**
	 * These four methods only build bytes with ParserHelper and hand them to write; the band's
	 * notifications arrive separately as ACTION_DATA_AVAILABLE.
	 */
	public void requestAllBLEData(Context context) {
		write(ParserHelper.requestAllData(context, 1));
	}

	public void request1HourBLEData(int hourLabel) {
		write(ParserHelper.request1HourData(hourLabel));
	}

	public void setUnitData(Context context) {
		write(ParserHelper.setUnitData(context));
	}

	public void requestScreenData() {
		write(ParserHelper.requestScreenData());
	}

	/**
	 * Without a connected band, or before discovery, the command is dropped with no broadcast. A
	 * false return from writeCharacteristic, for example while another GATT operation is still
	 * pending, is broadcast as a failure; a started write reports its outcome in
	 * onCharacteristicWrite.
	 */
	private void write(byte[] command) {
		BluetoothGattCharacteristic characteristic = getCharacteristic(UUID_WRITE);
		if (characteristic != null) {
			characteristic.setValue(command);
			if (!mGatt.writeCharacteristic(characteristic)) {
				broadcast("ACTION_WRITE_CHARACTERISTIC_FAIL");
			}
		}
	}

	// null when no band is connected
	private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
		// mGatt is read once into a local so that a callback clearing it between the check and
		// getService cannot cause a null dereference.
		BluetoothGatt gatt = mGatt;
		BluetoothGattService service = gatt == null ? null : gatt.getService(UUID_SERVICE);
		return service == null ? null : service.getCharacteristic(uuid);
	}

	private BluetoothAdapter getAdapter() {
		return ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	private void broadcast(String action) {
		sendBroadcast(new Intent(ACTION + action));
	}

	private ScanCallback myScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// Each scan result becomes one broadcast carrying the device and its RSSI under the
			// platform's BluetoothDevice extra keys; the same band can be reported many times.
			Intent intent = new Intent(ACTION + "ACTION_DEVICE_FOUND");
			intent.putExtra(BluetoothDevice.EXTRA_DEVICE, result.getDevice());
			intent.putExtra(BluetoothDevice.EXTRA_RSSI, result.getRssi());
			sendBroadcast(intent);
		}
	};

	private BluetoothGattCallback myGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Only a successful change to connected keeps the connection, and discoverServices
			// starts the lookup whose result comes to onServicesDiscovered. Successful reports of
			// other states, such as disconnecting, match neither branch and change nothing.
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				mGatt = gatt;
				mConnectionState = newState;
				broadcast("ACTION_GATT_CONNECTED");
				gatt.discoverServices();
			} else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
				// a connection that never came is a failure, a lost one a disconnection
				boolean connecting = mConnectionState == BluetoothProfile.STATE_CONNECTING;
				// Any error status or a clean disconnect releases the client with close and clears
				// mGatt, so later writes are dropped and the next connect starts afresh.
				mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
				mGatt = null;
				gatt.close();
				broadcast(connecting ? "ACTION_GATT_CONNECTED_FAIL" : "ACTION_GATT_DISCONNECTED");
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Discovery also counts as failed when it succeeds but the device has no UUID_SERVICE.
			boolean found = status == BluetoothGatt.GATT_SUCCESS && gatt.getService(UUID_SERVICE) != null;
			broadcast(found ? "ACTION_GATT_SERVICES_DISCOVERED" : "ACTION_GATT_SERVICES_DISCOVER_FAIL");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Reports the outcome of the descriptor write started by setNotifyTrue.
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? "WRITE_DESCRIPTOR" : "ACTION_WRITE_DESCRIPTOR_FAIL");
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// One broadcast per write started by write, so a caller sending several commands can
			// wait for each success before sending the next.
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? "ACTION_WRITE_CHARACTERISTIC_SUCCESS" : "ACTION_WRITE_CHARACTERISTIC_FAIL");
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Intent intent = new Intent(ACTION + "ACTION_DATA_AVAILABLE");
			// The raw notification bytes go under the extra key ACTION + "UPADTEDATA", spelled
			// exactly as here; receivers must use the same key to read them.
			intent.putExtra(ACTION + "UPADTEDATA", characteristic.getValue());
			sendBroadcast(intent);
		}
	};
}
