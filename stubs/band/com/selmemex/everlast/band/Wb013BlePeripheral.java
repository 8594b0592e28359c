// Stand-in (tests only): the BLE side of a Wb013Band on Robolectric's Bluetooth shadows, a plain test double and not
// the band's firmware. It advertises under the band's name, accepts the app's connection, offers service fff0 with
// fff1 (notify) and fff2 (write), and answers each written command with band.answer(command, 1) as a notification.
package com.selmemex.everlast.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

public class Wb013BlePeripheral {
	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// puts the band in range of the phone: every LE scan from now on finds it with that RSSI
	public static void advertise(final Wb013Band band, int rssi) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(band.getAddress());
		shadowOf(device).setName(band.getName());
		shadowOf(device).setGattConnectionInterceptor(gatt -> accept(band, gatt));
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, rssi, 0));
	}

	// the app's connectGatt reached the band: offer the service, answer the writes, then connect
	private static void accept(final Wb013Band band, BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		final BluetoothGattCallback app = shadow.getGattCallback();
		final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(notify);
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				app.onCharacteristicWrite(g, characteristic, status);
				byte[] reply = band.answer(characteristic.getValue(), 1);
				// notifies only once the app enabled it (client configuration descriptor written)
				if (reply != null && Arrays.equals(notify.getDescriptor(CONFIG).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					notify.setValue(reply);
					app.onCharacteristicChanged(g, notify);
				}
			}
		});
		shadow.notifyConnection(band.getAddress());
	}
}
