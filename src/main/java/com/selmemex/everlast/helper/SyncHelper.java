/*
 * Coordinates the data side of a sync with a band. It resolves the active profile ID and remembers
 * the last synced device's address in the "KEY_EVER_LAST" preferences, recording that device in
 * the public database. It also writes hourly, daily and screen records into the wb013 database.
 * Each save method queries for an existing row and then updates or inserts, so repeated syncs of
 * the same period overwrite rather than duplicate. Bluetooth helpers fetch the adapter, optionally
 * prompting the user to enable it. The scan helpers pick the strongest-signal band from an RSSI
 * map or check whether the remembered address is among the results.
 */
package com.selmemex.everlast.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.selmemex.everlast.been.Band;
import com.selmemex.everlast.been.DataRead;
import com.selmemex.everlast.been.HistoryDay;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.Profile;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.database.DatabaseProvider_wb013;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

public class SyncHelper {

	/**
	 * Returns 1 when the stored profile name has no matching profile, so callers always receive an
	 * ID.
	 */
	public static int initProfileID(Context context_syncService) {
		SharedPreferences mPrefs_app = context_syncService.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		String profileName = mPrefs_app.getString("KEY_PROFILE_NAME", "NAME");
		Profile profileInUsed = DatabaseProvider_public.queryProfile(context_syncService, profileName);
		if (profileInUsed != null) {
			return profileInUsed.getID();
		}
		return 1;
	}
	
	public static String getLastSyncDeviceAddress(Context context_syncService) {
		SharedPreferences mPrefs = context_syncService.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		String deviceAddress = mPrefs.getString("KEY_LAST_SYNC_DEVICE_ADDRESS", null);
		return deviceAddress;
	}
	
	/**
	 * Returns null when no address has been saved or when the saved address has no row in the
	 * device table.
	 */
	public static Band getLastSyncDevice(Context context_syncService) {
		Band device = null;
		SharedPreferences mPrefs = context_syncService.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		String deviceAddress = mPrefs.getString("KEY_LAST_SYNC_DEVICE_ADDRESS", null);
		if (deviceAddress != null) {
			device = DatabaseProvider_public.queryDevice(context_syncService, deviceAddress);
		}
		return device;
	}
	
	public static void saveLastSyncDeviceAddress(Context context, String address) {
		if (context != null) {
			SharedPreferences mPrefs = context.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			// commit() writes synchronously. A null address clears the key, since
			// SharedPreferences treats putString with null as remove.
			editor.putString("KEY_LAST_SYNC_DEVICE_ADDRESS", address);
			editor.commit();
		}
	}

	public static void saveLastSyncDevice(Context context, Band device) {
		if (context != null && device != null) {
			String deviceAddress = device.getAddress();
			if (deviceAddress != null) {
				//保存上一次同步数据的设备地址
				SharedPreferences mPrefs = context.getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("KEY_LAST_SYNC_DEVICE_ADDRESS", deviceAddress);
				editor.commit();
				
				//保存该设备到device数据库
				Band temp = DatabaseProvider_public.queryDevice(context, deviceAddress);
				// Inserts the device only when its address is not already stored, so re-syncing
				// the same band adds no duplicate row.
				if (temp == null) {
					DatabaseProvider_public.insertDevice(context, device);
				}
			}
		}
	}	

	/**
	 * Hour and screen rows are removed for this profile and device, but the day record is removed
	 * by profile and date only.
	 */
	public static void deleteAllHistoryToday(Context context_service, int profileID, int deviceID, Calendar dataRead_CalendarToday) {
		//Delete history hour
		DatabaseProvider_wb013.deleteADayHistoryHour(context_service, profileID, deviceID, dataRead_CalendarToday);
		//Delete history date
		DatabaseProvider_wb013.deleteHistoryDate(context_service, profileID, dataRead_CalendarToday);
		//delete Screen data
		DatabaseProvider_wb013.deleteScreen(context_service, dataRead_CalendarToday, profileID, deviceID);
	}

	public static void saveHistoryHour(Context context_service, HistoryHour historyHour, int profileID, int deviceID) {
		if (historyHour != null) {
			//查询数据是否存在
			HistoryHour temp = DatabaseProvider_wb013.queryHistoryHour(context_service, profileID, deviceID, historyHour.getDate());
			if (temp == null) {
				DatabaseProvider_wb013.insertHistoryHour(context_service, profileID, deviceID, historyHour);
			} else {
				DatabaseProvider_wb013.updateHistoryHour(context_service, profileID, deviceID, historyHour);
			}
		}
	}

	public static void saveScreenData(Context context_service, ScreenData screen, int profileID, int deviceID) {
		if (context_service != null && screen != null) {
			Calendar date = screen.getDate();
			// The screen row is looked up by its own date plus profile and device, and then
			// updated or inserted.
			ScreenData screenSave = DatabaseProvider_wb013.queryScreen(context_service, date, profileID, deviceID);
			if (screenSave == null) {
				DatabaseProvider_wb013.insertScreen(context_service, screen, profileID, deviceID);
			} else {
				DatabaseProvider_wb013.updateScreen(context_service, screen, profileID, deviceID);
			}
		}
	}
	
	/**
	 * Today and yesterday are upserted independently by profile and date. Either may be null and
	 * is then skipped, and the device ID plays no part here.
	 */
	public static void saveHistoryDate(Context context_service, DataRead dataRead, int profileID) {
		if (dataRead != null) {
			HistoryDay historyDay_today = dataRead.getTodayHistory();
			if (historyDay_today != null) {
				HistoryDay temp = DatabaseProvider_wb013.queryHistoryDate(context_service, profileID, historyDay_today.getDate());
				if (temp == null) {
					DatabaseProvider_wb013.insertHistoryDate(context_service, profileID, historyDay_today);
				} else {
					DatabaseProvider_wb013.updateHistoryDate(context_service, profileID, historyDay_today);
				}
			}
			HistoryDay historyDay_yesterday = dataRead.getYesterdayHistory();
			if (historyDay_yesterday != null) {
				HistoryDay temp = DatabaseProvider_wb013.queryHistoryDate(context_service, profileID, historyDay_yesterday.getDate());
				if (temp == null) {
					DatabaseProvider_wb013.insertHistoryDate(context_service, profileID, historyDay_yesterday);
				} else {
					DatabaseProvider_wb013.updateHistoryDate(context_service, profileID, historyDay_yesterday);
				}
			}
		}
	}
	
	public static void sendHistoryDataChangeBroadcast(Context context_service) {
		// Carries only the action string and no extras, so receivers must re-read the database to
		// see the new history.
		Intent intent = new Intent("ACTION_RECEIVE_HISTORY_DATA");
		context_service.sendBroadcast(intent);
	}
	
	public static BluetoothAdapter initBluetooth_manual(Activity context_activity) {
		BluetoothManager mBluetoothManager = (BluetoothManager) context_activity.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) return null;
		BluetoothAdapter mBtAdapter = mBluetoothManager.getAdapter();
		// When Bluetooth is off, the user is asked through the system prompt with request code 11.
		// The adapter is returned at once, before the user answers, so callers learn the outcome
		// in onActivityResult.
		if (!mBtAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context_activity.startActivityForResult(enableIntent, 11);
		}	
		return mBtAdapter;
	}
	
	/**
	 * Same lookup as initBluetooth_manual but never prompts, leaving the adapter state as the
	 * system has it.
	 */
	public static BluetoothAdapter initBluetooth_auto(Activity context_activity) {
		BluetoothManager mBluetoothManager = (BluetoothManager) context_activity.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null) return null;
		BluetoothAdapter mBtAdapter = mBluetoothManager.getAdapter();	
		return mBtAdapter;
	}
	
	
	public static Band getNearestDevice(Map<Band, Integer> deviceMap) {
		if (deviceMap != null) {
			Set<Band> bandSet = deviceMap.keySet();
			// Starts at -9999 so that any real RSSI reading replaces it.
			int maxRSSI = -9999;
			Band nearestBand = null;
			// The highest RSSI wins; entries with a null value are skipped. On a tie the first
			// band seen in the map's iteration order is kept. Example: {A:-70, B:-55} gives B. An
			// empty map, or one whose values are all null, returns null.
			for (Band band : bandSet) {
				Integer rssiInteger = deviceMap.get(band);
				if (rssiInteger != null) {
					if (rssiInteger > maxRSSI) {
						maxRSSI = rssiInteger;
						nearestBand = band;
					}
				} 
			}//END for
			if (nearestBand != null) {
				Log.i("getNearestDeviceAddress", "nearest address: " + nearestBand.getAddress());
				return nearestBand;
			} else {
				Log.i("getNearestDeviceAddress", "nearest band is null");
			}
			return nearestBand;
		}
		return null;
	}



	public static boolean isContainBoundDevice(Map<Band, Integer> deviceMap, String lastSyncDeviceAddress) {
		if (deviceMap != null && lastSyncDeviceAddress != null) {
			Set<Band> bandSet = deviceMap.keySet();		
			for (Band band : bandSet) {
				String address = band.getAddress();
				// A band matches only on exact, case-sensitive equality of its address string with
				// the remembered one; bands with a null address are skipped.
				if (address != null && address.equals(lastSyncDeviceAddress)) {
					return true;
				}
			}//END for	
		}
		return false;
	}

}
