/*
 * Runs the settings screen, where tiles open the profile, goal, alarm and about sub-screens and
 * the sync button starts a Bluetooth LE sync with a wristband through a bound service. The sync is
 * a state machine held in TYPE_BLE and moved forward by broadcasts from that service: scan,
 * connect, enable notifications, read all data, set unit, read screen data, then request each
 * missing hour one at a time. Delays and timeouts are java.util.Timer tasks that run off the main
 * thread and report back through myHandler, which does the cancelling, disconnecting and toasts.
 * Handler messages 11, 13, 18 and 24 and the dialogs' back keys set TYPE_BLE to 10 before
 * disconnecting, so the disconnect broadcast that follows does not trigger a rescan.
 */
package com.selmemex.everlast.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.everlast.R;
import com.selmemex.everlast.been.Band;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.database.DatabaseProvider_wb013;
import com.selmemex.everlast.global.Global;
import com.selmemex.everlast.helper.CalculateHelper;
import com.selmemex.everlast.helper.CalendarHelper;
import com.selmemex.everlast.helper.DialogHelper;
import com.selmemex.everlast.helper.FragmentHelper;
import com.selmemex.everlast.helper.ParserHelper;
import com.selmemex.everlast.helper.SyncHelper;
import com.selmemex.everlast.main.settings.SettingsAboutUsFragment;
import com.selmemex.everlast.main.settings.SettingsAlarmFragment;
import com.selmemex.everlast.main.settings.SettingsGoalFragment;
import com.selmemex.everlast.main.settings.SettingsProfileFragment;
import com.selmemex.everlast.service.EverlastBLEService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fragment owns the service binding, the receiver registration, the timers and the progress
 * dialogs, and releases all of them in onDestroyView.
 */
@SuppressLint("HandlerLeak")
public class SettingsFragment extends Fragment
{
	private String TAG = this.getTag();

	/**
	 * Stays null until hideSettingFragment first runs, and the actionClick methods read it only
	 * after calling that method.
	 */
	private FragmentManager fMgr;
	
	/**
	 * Shows whether a device address is stored as the bound band, and tapping it offers to clear
	 * that address.
	 */
	private ImageView image_unbound;
	
	/**
	 * Set and cleared only by myServiceConnection, so it is null until binding completes; most
	 * calls guard against that.
	 */
	private EverlastBLEService mService = null;
	private BluetoothAdapter mBtAdapter = null;
	
	/**
	 * Both dialogs are created lazily on first use and then reused, so their key listeners are
	 * attached only once.
	 */
	private ProgressDialog dialog_connecting;
	private ProgressDialog dialog_sync;
	
	/**
	 * True while the fragment is hidden, which means the receiver is already unregistered and
	 * onDestroyView must not unregister it again.
	 */
	private boolean isHidden = false;

	/**
	 * Hour labels that have no stored row, sorted ascending, and requested from the band in that
	 * order.
	 */
	private List<Integer> hourLabelList = new ArrayList<Integer>();
	/**
	 * Position in hourLabelList of the request in flight; it moves forward only when a write
	 * succeeds, so a failed write retries the same label.
	 */
	private int requestHourLabelIndex = 0;
	/**
	 * Counts the hour replies of the current pass and is used only for logging.
	 */
	private int receiveHourAmount = 0;
	
	// ble state: 10 disconnect, 6 connect, 5 service discovered, 2 all data, 4 set unit, 3 screen data, 1 one hour
	private int TYPE_BLE = 10;

	/**
	 * Filled from SyncHelper when a connection is made, and used as the key for every history and
	 * screen row saved during the sync.
	 */
	private int profileID = -1;
	private int deviceID = -1;
	private String deviceName;

	/**
	 * Written from the receiver on the main thread and read by the connect timer's thread, hence
	 * the concurrent map; each band found maps to its signal strength.
	 */
	private Map<Band, Integer> deviceMap = new ConcurrentHashMap<Band, Integer>();
	
	/**
	 * A Timer cannot be reused once cancelled, so each mechanism method cancels its old Timer and
	 * creates a new one.
	 */
	private Timer timer_get_screen;
	private Timer timer_stop_scan;
	private Timer timer_connect;
	private Timer timer_stop_sync;
	private Timer timer_check_data;
	private Timer timer_finish_sync;
	private Timer timer_reconnect;
	private Timer timer_set_unit;
	
	/**
	 * Created with the default constructor, so messages run on the looper of the thread that
	 * builds the fragment; timer tasks post here so that toasts and dialog calls leave their
	 * background thread.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				// no bound device in range
				case 11:
					// Sent when no band is stored and none was found, or when the stored band is
					// not among the scan results after five seconds.
					cancelAllTimer();
					TYPE_BLE = 10;
					disconnectDevice(mService);
					Toast.makeText(getActivity(), getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
					break;

				// refresh
				case 12:
					// Cleanup only: it leaves TYPE_BLE unchanged, so the caller decides whether a
					// rescan follows.
					cancelAllTimer();
					disconnectDevice(mService);
					break;

				// sync finish
				case 13:
					// Posted one second after the last data reply; see mechanismFinishSync.
					cancelAllTimer();
					TYPE_BLE = 10;
					disconnectDevice(mService);
					Toast.makeText(getActivity(), getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();
					break;

				// scan again
				case 15:
					// Tears down any existing link before scanning, so beginScanDevice sees a
					// state other than connected and starts again.
					cancelAllTimer();
					disconnectDevice(mService);
					beginScanDevice();
					break;

				// sync timeout
				case 18:
					Log.w(TAG, "sync time out");
					cancelAllTimer();
					TYPE_BLE = 10;
					disconnectDevice(mService);
					Toast.makeText(getActivity(), getString(R.string.sync_timeout), Toast.LENGTH_SHORT).show();
					break;

				// bind success
				case 21:
					// Posted from the connect timer's thread after the nearest band is saved as
					// bound, so the icon changes on the handler's thread.
					image_unbound.setImageResource(R.drawable.image_bound);
					break;

				// connect fail
				case 24:
					// Same teardown as the timeout cases, but with its own message.
					cancelAllTimer();
					TYPE_BLE = 10;
					disconnectDevice(mService);
					Toast.makeText(getActivity(), getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		// Keeps the receiver registered only while the fragment is visible, so broadcasts are not
		// handled while another settings screen sits on top.
		if (hidden)
		{
			getActivity().unregisterReceiver(myBLEBroadcastReceiver);
			isHidden = true;
		}
		else if (!hidden)
		{
			initBroadcastReceiver();
			isHidden = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view must be inflated first, because initUI stores image_unbound, which the handler
		// and onResume later use.
		View view = inflater.inflate(R.layout.fragment_settings, container,	false);
		initUI(view);
		initServiceConnection();
		initBroadcastReceiver();
		
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// check unbound or not
		String lastSyncDeviceAddress = SyncHelper.getLastSyncDeviceAddress(getActivity());
		// Updates the icon on every resume, because the bound address can change while the
		// fragment is away.
		if (lastSyncDeviceAddress == null)
		{
			image_unbound.setImageResource(R.drawable.image_unbound);
		}
		else
		{
			image_unbound.setImageResource(R.drawable.image_bound);
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Disconnects while mService is still set, before unbinding, and then stops the timers so
		// that no task fires against a destroyed view.
		disconnectDevice(mService);
		
		getActivity().unbindService(myServiceConnection);
		
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// skips the call when onHiddenChanged has already unregistered it.
		if (!isHidden)
		{
			getActivity().unregisterReceiver(myBLEBroadcastReceiver);
		}
		cancelAllTimer();
		
		DialogHelper.cancelDialog(dialog_connecting);
		DialogHelper.cancelDialog(dialog_sync);
	}

	// receive found device
	private void receiveFoundDevice(Intent intent)
	{
		if (intent != null)
		{
			Bundle data = intent.getExtras();
			if (data != null)
			{
				BluetoothDevice device = data.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				int rssi = data.getInt(BluetoothDevice.EXTRA_RSSI);

				// Only records candidates here; mechanismConnect picks one after its five-second
				// delay.
				matchDevice(this.deviceMap, device, rssi);
			}
		}
	}

	// receive connected
	private void receiveConnected()
	{
		// Moves from the connecting dialog to the sync dialog; the next step waits for the
		// service-discovered broadcast.
		profileID = SyncHelper.initProfileID(getActivity());
		DialogHelper.hideDialog(dialog_connecting);
		if (timer_stop_scan != null)
		{
			timer_stop_scan.cancel();
		}

		showSyncDialog();
	}

	// receive connect fail
	private void receiveConnectFail()
	{
		// Posted through the handler so the teardown and toast happen in the same way as the other
		// failure cases.
		myHandler.sendEmptyMessage(24);
	}

	// receive disconnected
	private void receiveDisconnected()
	{
		// Rows dated after the current time are removed on every disconnect, and other screens are
		// told the history changed. Message 12 then tears down. If TYPE_BLE is not 10 the link
		// dropped mid-sync, so message 15 queues a rescan; for example, a drop during hour
		// requests (state 1) leads to a new scan.
		DatabaseProvider_wb013.deleteHistoryAfterNow(getActivity());
		SyncHelper.sendHistoryDataChangeBroadcast(getActivity());
		
		myHandler.sendEmptyMessage(12);

		// called disconnect itself
		if (TYPE_BLE == 10)
		{
			Log.i(TAG, "sync finish disconnected");
		}
		// called from remote device
		else
		{
			Log.i(TAG, "try to reconnect, ble type:" + TYPE_BLE);

			// try to scan again
			myHandler.sendEmptyMessage(15);
		}
	}

	// receive service discovered
	private void receiveServiceDiscovered()
	{
		// Enabling notifications writes a descriptor, and that write's success broadcast starts
		// the data requests.
		TYPE_BLE = 5;

		mService.setNotifyTrue();
	}

	// receive service discover error
	private void receiveServiceDiscoverFail()
	{
		// Setting state 10 first means the disconnect caused by message 12 does not add its own
		// rescan, so message 15 triggers exactly one.
		TYPE_BLE = 10;

		myHandler.sendEmptyMessage(12);
		myHandler.sendEmptyMessage(15);
	}

	private void receiveWriteDescriptorSuccess()
	{
		Log.i(TAG, "receive write descriptor success");
		
		if (timer_reconnect != null)
		{
			timer_reconnect.cancel();
		}

		// State 2 tells receiveData that the next reply is the all-data packet.
		TYPE_BLE = 2;

		mService.requestAllBLEData(getActivity());
	}

	// receive write descriptor fail
	private void receiveWriteDescriptorFail()
	{
		TYPE_BLE = 10;

		myHandler.sendEmptyMessage(12);
		myHandler.sendEmptyMessage(15);
	}

	// receive write character success
	private void receiveWriteCharacterSuccess()
	{
		// A write success only moves the sync on in states 1 and 4, and state 2 waits for its data
		// reply instead.
		if (TYPE_BLE != 2)
		{
			// hour data
			if (TYPE_BLE == 1)
			{
				// request hour data sequentially
				requestHourLabelIndex++;
				if (requestHourLabelIndex < hourLabelList.size())
				{
					// Requests go out as each write is acknowledged, without waiting for replies:
					// for the list 3, 7, 12, index 0 sends 3, the first success sends 7, the
					// second sends 12, and the third raises the index to 3, so nothing more is
					// sent.
					mService.request1HourBLEData(this.hourLabelList.get(requestHourLabelIndex));
				}
			}
			else if (TYPE_BLE == 4)
			{
				// after set unit to device, go to get screen data
				 mechanismGetScreenData(mService);
			}
		}
	}

	// receive write character fail
	private void receiveWriteCharacterFail()
	{
		// Each failure re-sends the request that belongs to the current state, and the hour index
		// is not advanced, so the same label is asked for again.
		Log.i(TAG, "write characteristic fail");

		// request all data fail, try to call function again
		if (TYPE_BLE == 2)
		{
			mService.requestAllBLEData(getActivity());
		}
		// request hour data fail
		else if (TYPE_BLE == 1)
		{
			if (requestHourLabelIndex < hourLabelList.size())
			{
				mService.request1HourBLEData(this.hourLabelList.get(requestHourLabelIndex));
			}
		}
		// set unit fail
		else if (TYPE_BLE == 4)
		{
			mService.setUnitData(getActivity());
		}
		// get screen data fail
		else if (TYPE_BLE == 3)
		{
			mService.requestScreenData();
		}
	}

	// receive data from remote device
	private void receiveData(Intent intent)
	{
		if (intent != null)
		{
			byte[] value = intent.getByteArrayExtra("com.selmemex.everlast.bluetooth.le.UPADTEDATA");

			// all data
			if (TYPE_BLE == 2)
			{
				Log.i(TAG, "全部蓝牙数据返回");

				// Byte 19 of the all-data reply is a flag; when it is 1, today's history for this
				// profile and device is deleted and the sync ends without the unit, screen or hour
				// steps.
				int mark = value[19];
				// delete mark
				if (mark == 0x01)
				{
					Log.i(TAG, "存在掉电标记");
					
					SyncHelper.deleteAllHistoryToday(getActivity(), this.profileID, this.deviceID, Calendar.getInstance());
					
					mechanismFinishSync();
				}
				// no delete mark
				else
				{
					Log.i(TAG, "不存在掉电标记");
					
					// Otherwise the same packet is saved as an hour record, and the unit is set
					// after a 1.5-second delay.
					HistoryHour historyHour = ParserHelper.parserBLEValue(value);
					SyncHelper.saveHistoryHour(getActivity(), historyHour, this.profileID, this.deviceID);
					
					mechanismSetUnit(mService);
				}
			}
			// one hour
			else if (TYPE_BLE == 1)
			{
				Log.i(TAG, "1小时蓝牙数据返回");

				HistoryHour historyHour = ParserHelper.parserBLEValue(value);
				SyncHelper.saveHistoryHour(getActivity(), historyHour, this.profileID, this.deviceID);

				// Every hour reply restarts the finish timer, so the sync ends one second after
				// the last reply; replies that arrive less than a second apart keep pushing the
				// end back.
				receiveHourAmount++;
				Log.i(TAG, "receive hour amount:" + receiveHourAmount);
				
				mechanismFinishSync();
			}
			// screen data
			else if (TYPE_BLE == 3)
			{
				Log.i(TAG, "screen数据返回");
				
				// The screen reply arrived in time, so the five-second timeout started in
				// mechanismGetScreenData is cancelled.
				if (this.timer_stop_sync != null)
				{
					this.timer_stop_sync.cancel();
				}
				
				ScreenData screen = ParserHelper.parserScreenValue(getActivity(), value);
				SyncHelper.saveScreenData(getActivity(), screen, this.profileID, this.deviceID);
				
				// Screen data is the last single request, and the hour backfill follows it.
				mechanismCheckData();
			}
		}
	}

	private void receiveBluetoothEnable()
	{
		Log.i(TAG, "bluetooth enable");
		
		// BLE scanning needs API level 18 or higher, so older systems only get a toast.
		int sdk = Build.VERSION.SDK_INT;
		Log.i(TAG, "sdk int : " + sdk);

		// support ble
		if (sdk >= 18)
		{
			beginScanDevice();
		}
		// not support ble
		else
		{
			Toast.makeText(getActivity(), getString(R.string.can_not_use_BLE), Toast.LENGTH_SHORT).show();
		}
	}

	private void receiveBluetoothDisable(Intent intent)
	{
		Log.i(TAG, "bluetooth state change");

		if (intent != null)
		{
			// A missing state extra counts as STATE_OFF, and other states such as turning on are
			// ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);

			if (state == BluetoothAdapter.STATE_OFF)
			{
				TYPE_BLE = 10;

				Log.i(TAG, "bluetooth disable");

				myHandler.sendEmptyMessage(12);
			}
		}
	}

	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Each action is handled on the main thread and sent to one receive method, and
			// actions it does not match are ignored.
			String action = intent.getAction();

			// device found
			if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_DEVICE_FOUND"))
			{
				receiveFoundDevice(intent);
			}
			// connected
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_CONNECTED"))
			{
				receiveConnected();
			}
			// connect fail
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_CONNECTED_FAIL"))
			{
				receiveConnectFail();
			}
			// disconnected
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_DISCONNECTED"))
			{
				receiveDisconnected();
			}
			// service discovered
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"))
			{
				receiveServiceDiscovered();
			}
			// service discover fail
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL"))
			{
				receiveServiceDiscoverFail();
			}
			// write descriptor
			else if (action.equals("com.selmemex.everlast.bluetooth.le.WRITE_DESCRIPTOR"))
			{
				receiveWriteDescriptorSuccess();
			}
			// write descriptor fail
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL"))
			{
				receiveWriteDescriptorFail();
			}
			// write character success
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS"))
			{
				receiveWriteCharacterSuccess();
			}
			// write character fail
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL"))
			{
				receiveWriteCharacterFail();
			}
			// received data
			else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_DATA_AVAILABLE"))
			{
				receiveData(intent);
			}
			// bluetooth enable
			else if (action.equals("com.selmemex.max.ACTION_BLUETOOTH_ENABLE_CONFORM"))
			{
				receiveBluetoothEnable();
			}
			// bluetooth disable
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				receiveBluetoothDisable(intent);
			}
		}
	};

	// show connecting dialog
	private void showConnectingDialog()
	{
		// Pressing back cancels the timers, marks the state idle and disconnects.
		if (dialog_connecting == null)
		{
			dialog_connecting = DialogHelper.showProgressDialog(getActivity(), getString(R.string.bluetooth_connecting));

			dialog_connecting.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						cancelAllTimer();
						TYPE_BLE = 10;
						disconnectDevice(mService);
						Toast.makeText(getActivity(), getString(R.string.stop_connecting), Toast.LENGTH_SHORT).show();
					}

					// Returning false leaves the key unconsumed, so the dialog's own back handling
					// still runs after the cleanup.
					return false;
				}
			});

			dialog_connecting.setCanceledOnTouchOutside(false);
			dialog_connecting.show();
		}
		else
		{
			dialog_connecting.show();
		}
	}

	// show sync dialog
	private void showSyncDialog()
	{
		if (dialog_sync == null)
		{
			dialog_sync = DialogHelper.showProgressDialog(getActivity(), getString(R.string.synchronizing));

			dialog_sync.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						cancelAllTimer();
						TYPE_BLE = 10;
						disconnectDevice(mService);
						Toast.makeText(getActivity(), getString(R.string.stop_sync), Toast.LENGTH_SHORT).show();
					}

					return false;
				}
			});

			dialog_sync.setCanceledOnTouchOutside(false);
			dialog_sync.show();
		}
		else
		{
			dialog_sync.show();
		}
	}

	// show unbound dialog
	private void showUnboundDialog(final Context context)
	{
		// Confirming stores a null address, which makes onResume, the click handler and
		// mechanismConnect treat the band as unbound; the next sync then binds the nearest band
		// again.
		new AlertDialog.Builder(context)
				.setTitle(R.string.Notice)
				.setMessage(getString(R.string.notice_unbound))
				.setPositiveButton(R.string.Commit, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Uses getActivity() here, while the toast below uses the passed context.
						SyncHelper.saveLastSyncDeviceAddress(getActivity(), null);

						image_unbound.setImageResource(R.drawable.image_unbound);
						
						Toast.makeText(context, context.getString(R.string.Unbound_succeeded), Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// do nothing
					}
				}).show();
	}

	// begin scan
	private void beginScanDevice()
	{
		// bluetooth exists
		mBtAdapter = SyncHelper.initBluetooth_manual(getActivity());
		// A null adapter means the phone has no Bluetooth. If Bluetooth is off, the service is not
		// bound yet, or a link already exists, the method does nothing and shows no message.
		if (mBtAdapter != null)
		{
			// bluetooth enable
			if (mBtAdapter.isEnabled() && mService != null)
			{
				Log.i(TAG, "connnectionState:" + mService.getConnectionState());
				// no connected
				if (mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED)
				{
					// Results from an earlier scan are cleared so that only bands seen in this
					// five-second window can be chosen.
					this.deviceMap.clear();

					Log.i(TAG, "no connected device, begin to scan");
					mService.scan(true);

					showConnectingDialog();
					mechanismConnect(mService, this.deviceMap);
				}
			}
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.No_bluetooth_in_device), Toast.LENGTH_SHORT).show();
		}
	}

	// match if it is everlast device
	private void matchDevice(Map<Band, Integer> deviceMap, BluetoothDevice device, int rssi)
	{
		// Keeps only bands whose name starts with the configured prefix; a name or address that is
		// null drops the result.
		String name = device.getName();
		String address = device.getAddress();

		if (device == null)
		{
			return;
		}
		if (name == null)
		{
			return;
		}
		if (address == null)
		{
			return;
		}

		// A repeat sighting is stored again through put, and whether it replaces the earlier entry
		// depends on Band's equality.
		if (name.startsWith(Global.DEVICE_NAME_WB013))
		{
			Log.i("find device", address + ", " + rssi);

			Band band = new Band();
			band.setName(name);
			band.setAddress(address);
			deviceMap.put(band, rssi);
		}
	}

	// init service connection
	private void initServiceConnection()
	{
		// BIND_AUTO_CREATE starts the service if needed, and mService becomes usable only once
		// onServiceConnected runs.
		Intent bindIntent = new Intent(getActivity(), EverlastBLEService.class);
		getActivity().bindService(bindIntent, myServiceConnection, Context.BIND_AUTO_CREATE);
	}

	// init broadcast receiver
	private void initBroadcastReceiver()
	{
		// The filter must list every action that the receiver's dispatch checks, or those
		// broadcasts never arrive.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_GATT_CONNECTED_FAIL");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_DEVICE_FOUND");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.WRITE_DESCRIPTOR");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL");
		intentFilter.addAction("com.selmemex.everlast.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.selmemex.max.ACTION_BLUETOOTH_ENABLE_CONFORM");
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		getActivity().registerReceiver(myBLEBroadcastReceiver, intentFilter);
	}

	// init currently band
	private void initBand()
	{
		// When no band is stored, deviceID and deviceName keep their previous values, which start
		// at -1 and null.
		Band band = SyncHelper.getLastSyncDevice(getActivity());
		if (band != null)
		{
			this.deviceID = band.getDeviceID();
			this.deviceName = band.getName();
		}
	}

	// shutdown ble service connection
	private void disconnectDevice(EverlastBLEService mService)
	{
		// Stops any scan as well as the link, and hides the dialogs even if the service is not
		// bound.
		if (mService != null)
		{
			mService.scan(false);
			mService.disconnect();
		}

		DialogHelper.hideDialog(dialog_sync);
		DialogHelper.hideDialog(dialog_connecting);
	}

	// cancel all timer
	private void cancelAllTimer()
	{
		// Only stops scheduled tasks; it does not touch TYPE_BLE or the link, and each timer is
		// cancelled only if it was created.
		if (timer_stop_scan != null)
		{
			timer_stop_scan.cancel();
		}
		if (timer_finish_sync != null)
		{
			timer_finish_sync.cancel();
		}
		
		if (timer_check_data != null)
		{
			timer_check_data.cancel();
		}
		if (timer_connect != null)
		{
			timer_connect.cancel();
		}
		if (timer_get_screen != null)
		{
			timer_get_screen.cancel();
		}
		if (timer_stop_sync != null)
		{
			timer_stop_sync.cancel();
		}
		
		if (timer_reconnect != null)
		{
			timer_reconnect.cancel();
		}
		
		if(timer_set_unit != null)
		{
			timer_set_unit.cancel();
		}
	}

	// connect mechanism
	private void mechanismConnect(final EverlastBLEService mService, final Map<Band, Integer> deviceMap)
	{
		// Gives the scan five seconds to fill deviceMap and then decides on the timer's thread. A
		// stored band is used only if it was seen; with no stored band, the nearest one found
		// becomes the bound band.
		if (this.timer_connect != null)
		{
			this.timer_connect.cancel();
		}
		// The service and map are captured as final parameters, so the task uses the objects
		// passed in even if the fields change later.
		this.timer_connect = new Timer();

		this.timer_connect.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Read when the timer fires, not when the scan starts, so unbinding during the
				// wait takes effect.
				String lastSyncAddress = SyncHelper.getLastSyncDeviceAddress(getActivity());
				
				// 绑定设备
				if (lastSyncAddress != null)
				{
					boolean isContain = SyncHelper.isContainBoundDevice(deviceMap, lastSyncAddress);
					// 在范围內,绑定可连接
					if (isContain)
					{
						if (mService != null)
						{
							mService.scan(false);

							// initBand must run before the connect so that deviceID matches the
							// band whose data will be saved.
							initBand();
							TYPE_BLE = 6;

							mService.connect(lastSyncAddress, false);
						}
					}
					// 不在范围内,连接超时
					else
					{
						myHandler.sendEmptyMessage(11);
					}
				}
				// 无绑定设备
				else
				{
					// 有可连接最近设备
					Band nearestDevice = SyncHelper.getNearestDevice(deviceMap);
					// The nearest band is stored as bound before connecting, so later syncs only
					// connect to that band until it is unbound.
					if (nearestDevice != null)
					{
						if (mService != null)
						{
							// 设为绑定设备
							SyncHelper.saveLastSyncDevice(getActivity(), nearestDevice);

							initBand();
							myHandler.sendEmptyMessage(21);

							mService.scan(false);
							TYPE_BLE = 6;

							mService.connect(nearestDevice.getAddress(), false);
						}
					}
					// 无可连接最近设备
					else
					{
						myHandler.sendEmptyMessage(11);
					}
				}
			}
		}, 5000);
	}

	// set unit
	private void mechanismSetUnit(final EverlastBLEService mService)
	{
		// Waits 1.5 seconds after the all-data reply, then switches to state 4 so that the
		// write-success broadcast moves on to screen data.
		if (this.timer_set_unit != null)
		{
			this.timer_set_unit.cancel();
		}
		
		this.timer_set_unit = new Timer();

		this.timer_set_unit.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				TYPE_BLE = 4;
				
				if (mService != null)
				{
					mService.setUnitData(getActivity());
				}
			}
		}, 1500);
	}
	
	// get screen data
	private void mechanismGetScreenData(final EverlastBLEService mService)
	{
		// Sets state 3 and starts the five-second timeout right after the request; the timeout is
		// armed only when the service is present.
		if (this.timer_get_screen != null)
		{
			this.timer_get_screen.cancel();
		}
		
		this.timer_get_screen = new Timer();

		this.timer_get_screen.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				TYPE_BLE = 3;
				
				if (mService != null)
				{
					mService.requestScreenData();
					// has sync timeout
					mechanismSyncTimeout();
				}
			}
		}, 1500);
	}
	
	// check data
	private void mechanismCheckData()
	{
		// A delay of 0 runs the work at once on the timer's thread, so the database lookups for
		// every hour stay off the main thread.
		if(this.timer_check_data != null)
		{
			this.timer_check_data.cancel();
		}
		
		timer_check_data = new Timer();
		
		this.timer_check_data.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				TYPE_BLE = 1;
				
				hourLabelList.clear();
				requestHourLabelIndex = 0;
				receiveHourAmount = 0;

				// Each label whose hour has no stored row is queued; hours that already have rows
				// are only printed.
				Map<Integer, Calendar> hourMap = CalendarHelper.get72HourMap();
				Set<Integer> keySet = hourMap.keySet();

				for (Integer hourLabel : keySet)
				{
					Calendar cal = hourMap.get(hourLabel);
					HistoryHour temp = DatabaseProvider_wb013.queryHistoryHour(getActivity(), profileID, deviceID, cal);

					if (temp == null)
					{
						System.out.println("数据库没有数据， " + (hourLabel) + ", " + Global.sdf_1.format(cal.getTime()));
						hourLabelList.add(hourLabel);
					}
					else
					{
						System.out.println(hourLabel + ", " + Global.sdf_1.format(cal.getTime()) + ", " + temp.getStep());
					}
				}

				// The order of the key set is not relied on, because the list is sorted so that
				// hours are requested in ascending label order.
				hourLabelList = CalculateHelper.getASCsort(hourLabelList);

				Log.i(TAG, "request hour label list size: " + hourLabelList.size());

				for (int i = 0; i < hourLabelList.size(); i++)
				{
					Log.i(TAG, i + " --- hour label:" + hourLabelList.get(i));
				}

				Log.i(TAG, "****************************");

				// has no hour data remained
				if (hourLabelList.size() == 0)
				{
					mechanismFinishSync();
				}
				// has hour data remained
				else
				{
					// request 1 hour data
					if (mService != null)
					{
						// Only the first request is sent here, and receiveWriteCharacterSuccess
						// sends the rest as each write is acknowledged.
						if (mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED)
						{
							if (requestHourLabelIndex < hourLabelList.size())
							{
								mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
							}
						}
					}
				}
			}
		}, 0);
	}
	
	// finish sync
	private void mechanismFinishSync()
	{
		// Each call restarts the one-second delay before message 13, so only the last call in a
		// burst ends the sync.
		if (timer_finish_sync != null)
		{
			timer_finish_sync.cancel();
		}

		timer_finish_sync = new Timer();

		timer_finish_sync.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				Log.i(TAG, "**************** sync finish ********************");
				
				myHandler.sendEmptyMessage(13);
			}
		}, 1000);
	}
	
	// has sync timeout
	private void mechanismSyncTimeout()
	{
		// Fires message 18 five seconds after the screen request unless receiveData cancels it, or
		// cancelAllTimer stops it first.
		if(this.timer_stop_sync != null)
		{
			this.timer_stop_sync.cancel();
		}
		
		this.timer_stop_sync = new Timer();
		
		this.timer_stop_sync.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				myHandler.sendEmptyMessage(18);
			}
		}, 5000);
	}

	private void hideSettingFragment()
	{
		// Looks the fragment up by tag and hides it, and it does nothing if no fragment has that
		// tag.
		if (fMgr == null)
		{
			fMgr = getActivity().getFragmentManager();
		}
		
		SettingsFragment fragment_settings = (SettingsFragment) fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
		
		if(fragment_settings != null)
		{
			FragmentTransaction ft = fMgr.beginTransaction();
			ft.hide(fragment_settings);
			ft.commit();
		}
	}
	
	// action click profile
	private void actionClickProfile()
	{
		// hideSettingFragment must run first, because it is what sets fMgr for the add that
		// follows.
		hideSettingFragment();
		
		Fragment fragment_profile = new SettingsProfileFragment();
		FragmentHelper.addFragment(fMgr, fragment_profile, "FRAGMENT_SETTINGS_PROFILE");
	}

	// action click goal
	private void actionClickGoal()
	{
		hideSettingFragment();
		
		Fragment fragment_goal = new SettingsGoalFragment();
		FragmentHelper.addFragment(fMgr, fragment_goal, "FRAGMENT_SETTINGS_GOAL");
	}

	// action click alarm
	private void actionClickAlarm()
	{
		hideSettingFragment();
		
		Fragment fragment_alarm = new SettingsAlarmFragment();
		FragmentHelper.addFragment(fMgr, fragment_alarm, "FRAGMENT_SETTINGS_ALARM");
	}

	// action click about us
	private void actionClickAboutUs()
	{
		hideSettingFragment();

		Fragment fragment_about_us = new SettingsAboutUsFragment();
		FragmentHelper.addFragment(fMgr, fragment_about_us, "FRAGMENT_SETTINGS_ABOUT_US");
	}

	// action click sync
	private void actionClickSync()
	{
		// The same API-level 18 check as receiveBluetoothEnable guards the scan.
		int sdk = Build.VERSION.SDK_INT;
		Log.i(TAG, "sdk int : " + sdk);
		if (sdk >= 18)
		{
			beginScanDevice();
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.can_not_use_BLE), Toast.LENGTH_SHORT).show();
		}
	}

	// on click listener
	private View.OnClickListener myOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One listener serves every clickable view and tells them apart by view id.
			switch (v.getId())
			{
			// image_title_logo
			case R.id.image_title_logo:
				ActivityFragment.actionClickLogo(getActivity());
				break;
			// layout_profile
			case R.id.layout_profile:
				actionClickProfile();
				break;
			// layout_goal
			case R.id.layout_goal:
				actionClickGoal();
				break;
			// layout_alarm
			case R.id.layout_alarm:
				actionClickAlarm();
				break;
			// layout_about_us
			case R.id.layout_about_us:
				actionClickAboutUs();
				break;
			// button_sync
			case R.id.button_sync:
				actionClickSync();
				break;
			// image_unbound
			case R.id.image_unbound:
				// The unbind dialog is offered only when a device address is stored; otherwise the
				// tap does nothing.
				String lastSyncDeviceAddress = SyncHelper.getLastSyncDeviceAddress(getActivity());
				if (lastSyncDeviceAddress != null)
				{
					showUnboundDialog(getActivity());
				}
				break;
			}
		}
	};

	// service connection
	private ServiceConnection myServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clearing the field makes the null checks skip further service calls once the service
			// goes away.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			//Service has been successfully connected to the background, you can get Service instance
			mService = ((EverlastBLEService.LocalBinder) service).getService();
		}
	};

	// init UI
	private void initUI(View view)
	{
		// The font is loaded from assets once and shared by the title, the labels and the sync
		// button.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EurostileExtended-Roman-DTC.ttf");
		
		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		text_title.setTypeface(face);

		TextView text_profile = (TextView) view.findViewById(R.id.text_profile);
		text_profile.setTypeface(face);
		
		TextView text_goal = (TextView) view.findViewById(R.id.text_goal);
		text_goal.setTypeface(face);

		TextView text_alarm = (TextView) view.findViewById(R.id.text_alarm);
		text_alarm.setTypeface(face);
		
		TextView text_about_us = (TextView) view.findViewById(R.id.text_about_us);
		text_about_us.setTypeface(face);

		ImageView image_logo = (ImageView) view.findViewById(R.id.image_title_logo);
		image_logo.setOnClickListener(myOnClickListener);
		
		image_unbound = (ImageView) view.findViewById(R.id.image_unbound);
		image_unbound.setOnClickListener(myOnClickListener);
		
		View view_profile = view.findViewById(R.id.layout_profile);
		view_profile.setOnClickListener(myOnClickListener);
		
		View view_goal = view.findViewById(R.id.layout_goal);
		view_goal.setOnClickListener(myOnClickListener);

		View view_alarm = view.findViewById(R.id.layout_alarm);
		view_alarm.setOnClickListener(myOnClickListener);
		
		View view_about_us = view.findViewById(R.id.layout_about_us);
		view_about_us.setOnClickListener(myOnClickListener);
		
		Button button_sync = (Button) view.findViewById(R.id.button_sync);
		button_sync.setTypeface(face);
		button_sync.setOnClickListener(myOnClickListener);
	}
}
