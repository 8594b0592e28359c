/*
 * Runs a wristband sync screen that pulls activity history either over Bluetooth LE, through the
 * bound EverlastBLEService, or over the 3.5mm audio jack, using sound frames played out and
 * recorded back. On the BLE path a tap starts a scan, and five seconds later a band is picked and
 * connected. The steps that follow are: enable notifications, write the descriptor, request all
 * data, set units, request screen data, then request each missing hour. Broadcasts from the
 * service move the field TYPE_BLE from step to step, one-shot Timers add delays and timeouts, and
 * myHandler brings dialog and disconnect work back to the main thread. The jack path goes unit,
 * day data, then screen, tracked in TYPE_JACK, with up to two resends when decoding times out.
 * Receivers are registered in onStart and removed in onStop, while the service is bound in
 * onCreate and unbound in onDestroy.
 */
package com.selmemex.everlast.splash;

import android.app.Activity;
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
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.everlast.R;
import com.selmemex.everlast.audio.AudioTrackManager;
import com.selmemex.everlast.audio.RecordTask;
import com.selmemex.everlast.been.Band;
import com.selmemex.everlast.been.DataRead;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.database.DatabaseProvider_wb013;
import com.selmemex.everlast.global.Global;
import com.selmemex.everlast.helper.CalculateHelper;
import com.selmemex.everlast.helper.CalendarHelper;
import com.selmemex.everlast.helper.DialogHelper;
import com.selmemex.everlast.helper.ParserHelper;
import com.selmemex.everlast.helper.SyncHelper;
import com.selmemex.everlast.main.MainActivity;
import com.selmemex.everlast.service.EverlastBLEService;
import com.selmemex.everlast.view.GoalProgressbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared by the two receivers, myHandler and the Timer tasks lives in the fields below;
 * Timer tasks run on their own threads and write TYPE_BLE and hourLabelList from there.
 */
public class BluetoothActivity extends Activity {

	private String TAG = BluetoothActivity.class.getSimpleName();
	
	/**
	 * Filled in by myServiceConnection once binding completes, so it is null before that and after
	 * the service disconnects.
	 */
	private EverlastBLEService mService = null;
	/**
	 * Refreshed on each beginScanDevice call; a null result is reported to the user as having no
	 * Bluetooth.
	 */
	private BluetoothAdapter mBtAdapter = null;
	/**
	 * Created lazily by showConnectingDialog and showSyncDialog and then reused; between sessions
	 * they are only hidden, and they are cancelled in onDestroy.
	 */
	private ProgressDialog dialog_connecting,dialog_sync;
	/**
	 * Loaded in onCreate and reloaded on each GATT connection; it is passed with deviceID to every
	 * history save and query.
	 */
	private int profileID = -1;
	
	/**
	 * Rebuilt by mechanismCheckData from the hours in the 72-hour map that have no stored record,
	 * then sorted ascending.
	 */
	private List<Integer> hourLabelList = new ArrayList<Integer>(); // 需要请求数据的hour标签
	/**
	 * Advanced on each successful characteristic write while TYPE_BLE is 1; after a failed write
	 * the same index is sent again.
	 */
	private int requestHourLabelIndex = 0;  //当前正在请求数据的hour标签，默认为第一个
	/**
	 * Counts hour replies in the current pass; it is only logged.
	 */
	private int receiveHourAmount = 0;
	// TYPE_BLE: 1 hour data, 2 all data, 3 screen data, 4 unit data, 5 discover service, 6 connect, 10 idle
	// TYPE_JACK: 1 screen data, 2 day data, 3 idle, 4 unit data
	private int TYPE_BLE = 10, deviceID = -1,TYPE_JACK = 3;
	private AudioManager audioManager;
	/**
	 * currentVolume is captured at startup and again at each jack insertion, and it is restored
	 * after each audio frame; maxVolume is applied while a frame plays.
	 */
	private int currentVolume, maxVolume;
	/**
	 * Plays the modulated request frames; it is released in onDestroy.
	 */
	private AudioTrackManager mAudioTrack;
	private String deviceName;
	
	/**
	 * Scan results keyed by band and valued by RSSI. It is concurrent because found-device
	 * broadcasts write it on the main thread while timer_connect's task reads it on a Timer
	 * thread. It is cleared at the start of each scan.
	 */
	private Map<Band, Integer> deviceMap = new ConcurrentHashMap<Band, Integer>();
	
	/**
	 * Each mechanism method cancels its previous Timer and creates a new one, because a cancelled
	 * Timer cannot schedule again; cancelAllTimer stops them all.
	 */
	private Timer timer_stop_scan,timer_stop_sync, timer_connect, timer_get_screen,
				timer_finish_sync, timer_reconnect,timer_check_data, timer_set_unit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth);
		// Read before the UI is built so that any save made during this session has a profile id.
		profileID = SyncHelper.initProfileID(this);
		initUI();
		initAudio();
		// Binding is asynchronous, so mService stays null until onServiceConnected, and a tap
		// before then makes beginScanDevice do nothing.
		initServiceConnection();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the two unregisterReceiver calls in onStop; registering here and removing
		// there keeps each register/unregister matched across restarts.
		initBroadcastReceiver();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(myBLEBroadcastReceiver);
		unregisterReceiver(my35mmBroadcastReceiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects while the service is still bound, then cancels pending timer tasks so none
		// of them runs after teardown.
		disconnectDevice(mService);
		unbindService(myServiceConnection);
		cancelAllTimer();
		DialogHelper.cancelDialog(dialog_connecting);
		DialogHelper.cancelDialog(dialog_sync);
		mAudioTrack.release();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On RESULT_OK the activity broadcasts ACTION_BLUETOOTH_ENABLE_CONFORM to itself, and
		// myBLEBroadcastReceiver starts the scan from that broadcast.
		if (requestCode == 11) {//结果的请求码，
			if (resultCode == RESULT_OK) {
				Log.i(TAG, "enable bluetooth");
				Intent intent = new Intent();
				intent.setAction("com.selmemex.max.ACTION_BLUETOOTH_ENABLE_CONFORM");
				sendBroadcast(intent);
				Log.i(TAG, "send com.selmemex.max.ACTION_MAX_BLUETOOTH_ENABLE");
				
			} else {
				Log.i(TAG, "disable bluetooth");
				Toast.makeText(this, getString(R.string.Please_enable_bluetooth), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The circle starts a BLE sync; skip leaves for MainActivity.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_circle:
				int sdk = Build.VERSION.SDK_INT;
				Log.i(TAG,"sdk int : " + sdk);
				// The Bluetooth LE APIs exist from API level 18, so older systems only get a
				// toast.
				if (sdk >= 18) {
					beginScanDevice();
				} else {
					Toast.makeText(BluetoothActivity.this, getString(R.string.can_not_use_BLE), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.image_skip:
				actionSkip();
				break;
			}
		}
	};
	
	/**
	 * Maps each service broadcast onto the next BLE step, using TYPE_BLE to tell which request a
	 * write result or data reply belongs to.
	 */
	private BroadcastReceiver myBLEBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_DEVICE_FOUND")) {
				Bundle data = intent.getExtras();
				BluetoothDevice device  = data.getParcelable(BluetoothDevice.EXTRA_DEVICE);
				int rssi = data.getInt(BluetoothDevice.EXTRA_RSSI);
				matchDevice(deviceMap,device, rssi);
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_CONNECTED")) {
				// Re-read on each connection so that saves in this session use the current profile
				// id.
				profileID = SyncHelper.initProfileID(BluetoothActivity.this);
				DialogHelper.hideDialog(dialog_connecting);
				if (timer_stop_scan != null) {
					timer_stop_scan.cancel();
				}
				showSyncDialog();
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_CONNECTED_FAIL")) {
				// Posted as 24, which cancels timers, goes idle, disconnects and shows a
				// connect-failure toast on the main thread.
				myHandler.sendEmptyMessage(24);
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
				Log.i(TAG, "disconnect, ble type:"+TYPE_BLE);
				// On any disconnect, history rows later than now are deleted and listeners are
				// told; 12 then hides the sync dialog.
				DatabaseProvider_wb013.deleteHistoryAfterNow(BluetoothActivity.this);
				SyncHelper.sendHistoryDataChangeBroadcast(BluetoothActivity.this);
				myHandler.sendEmptyMessage(12);
				// An idle state (10) means the session ended on purpose; any other state means the
				// link dropped mid-sync, so 15 rescans.
				if (TYPE_BLE == 10) {
					Log.i(TAG, "sync finish disconnected");
				} else {//意外断开连接
					Log.i(TAG, "try to reconnect, ble type:"+TYPE_BLE);
					myHandler.sendEmptyMessage(15);
				}
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED")) {
				// Notifications are being enabled; success comes back as WRITE_DESCRIPTOR.
				TYPE_BLE = 5;
				mService.setNotifyTrue();
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_GATT_SERVICES_DISCOVER_FAIL")) {
				// Setting idle before 12 keeps the resulting disconnect broadcast from also
				// rescanning, since 15 already does that.
				TYPE_BLE = 10;
				myHandler.sendEmptyMessage(12);
				myHandler.sendEmptyMessage(15);
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.WRITE_DESCRIPTOR")) {
				Log.i(TAG, "receive write descriptor success");
				if (timer_reconnect != null) {
					timer_reconnect.cancel();
				}
				// The descriptor is written, so a pending reconnect is cancelled and the all-data
				// request is sent; its reply arrives as ACTION_DATA_AVAILABLE in state 2.
				TYPE_BLE = 2;
				mService.requestAllBLEData(BluetoothActivity.this);
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAIL")) {
				TYPE_BLE = 10;
				myHandler.sendEmptyMessage(12);
				myHandler.sendEmptyMessage(15);
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS")) {
				
				// In state 2 a write success is ignored, because the next step waits for the data
				// reply. In state 1 each success sends the next label: with labels [3,7,9], the
				// write for 3 moves the index to 1 and sends 7, then 9, and after 9 the index is
				// 3, equal to the size, so nothing more is sent. In state 4 the unit write is done
				// and the screen step follows.
				if (TYPE_BLE != 2) {
					if (TYPE_BLE == 1) {
						requestHourLabelIndex++;
						if (requestHourLabelIndex < hourLabelList.size()) {
							mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
						}
					} else if (TYPE_BLE == 4) {
						mechanismGetScreenData(mService);
					}
				}

			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAIL")) {
				Log.i(TAG, "write characteristic fail");

				// A failed write resends the request that belongs to the current state; in state 1
				// the index is not advanced, so the same hour is asked for again.
				if (TYPE_BLE == 2) {
					mService.requestAllBLEData(BluetoothActivity.this);
				} else if (TYPE_BLE == 1) {
					if (requestHourLabelIndex < hourLabelList.size()) {
						mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
					}
				} else if (TYPE_BLE == 4) {
					mService.setUnitData(BluetoothActivity.this);
				} else if (TYPE_BLE == 3) {
					mService.requestScreenData();
				}
			} else if (action.equals("com.selmemex.everlast.bluetooth.le.ACTION_DATA_AVAILABLE")) {	
				byte[] value = intent.getByteArrayExtra("com.selmemex.everlast.bluetooth.le.UPADTEDATA");
				if (TYPE_BLE  == 2) {
					Log.i(TAG, "全部蓝牙数据返回");
					// Needs a reply of at least 20 bytes. When byte 19 is 1 the log names a
					// power-off marker: today's history is wiped and the sync ends without the
					// unit, screen and hour steps. Otherwise the reply is stored as one hour and
					// the unit step follows 1.5 s later.
					if (value[19] == 1) {
						Log.i(TAG, "存在掉电标记");
						 SyncHelper.deleteAllHistoryToday(BluetoothActivity.this,profileID,deviceID,Calendar.getInstance());
						 mechanismFinishSync();
					} else {
						Log.i(TAG, "不存在掉电标记");
						HistoryHour historyHour = ParserHelper.parserBLEValue(value);
						SyncHelper.saveHistoryHour(BluetoothActivity.this,historyHour,profileID,deviceID);
						mechanismSetUnit(mService);
					}
				} else if (TYPE_BLE == 1) {
					Log.i(TAG, "1小时蓝牙数据返回");
					HistoryHour historyHour = ParserHelper.parserBLEValue(value);
					SyncHelper.saveHistoryHour(BluetoothActivity.this,historyHour,profileID,deviceID);
					// Each hour reply restarts the one-second finish timer, so the finish message
					// fires only after replies stop for a second.
					receiveHourAmount++;
					Log.i(TAG, "receive hour amount:"+receiveHourAmount);
					mechanismFinishSync();
				} else if (TYPE_BLE == 3) {
					Log.i(TAG, "screen数据返回");
					// The screen reply came in time, so the 5-second timeout armed by
					// mechanismGetScreenData is cancelled before the missing hours are checked.
					if (timer_stop_sync != null) {
						timer_stop_sync.cancel();
					}
					ScreenData screen = ParserHelper.parserScreenValue(BluetoothActivity.this, value);
					SyncHelper.saveScreenData(BluetoothActivity.this,screen,profileID,deviceID);
					mechanismCheckData();
				}
			} else if (action.equals("com.selmemex.max.ACTION_BLUETOOTH_ENABLE_CONFORM")) {
				Log.i(TAG, "receive bluetooth enable");
				int sdk = Build.VERSION.SDK_INT;
				Log.i(TAG,"sdk int : " + sdk);
				if (sdk >= 18) {
					beginScanDevice();
				} else {
					Toast.makeText(BluetoothActivity.this, getString(R.string.can_not_use_BLE), Toast.LENGTH_SHORT).show();
				}
			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				Log.i(TAG, "bluetooth state change");
				if (intent != null) {
					// Only the off state acts; STATE_OFF is the default, so an intent without the
					// extra is also treated as off.
					int extra = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
					if (extra == BluetoothAdapter.STATE_OFF) {
						//bluetooth off
						TYPE_BLE = 10;
						Log.i(TAG, "bluetooth disable");
						myHandler.sendEmptyMessage(12);
					}
				}
			}


		}
	};
	
	/**
	 * Created with the activity on the main thread, so Timer tasks post here to touch dialogs,
	 * toasts and the service from that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 12: // remove sync dialog
				// Unlike the other cases this leaves TYPE_BLE as it is, so callers set it first
				// when the following disconnect should not rescan.
				cancelAllTimer();
				DialogHelper.hideDialog(dialog_sync);
				disconnectDevice(mService);
				break;
			case 15: // connect device again
				cancelAllTimer();
				disconnectDevice(mService);
				// beginScanDevice does nothing when Bluetooth is off, the service is unbound or a
				// device is still connected.
				beginScanDevice();
				break;
			case 13: // sync finish
				cancelAllTimer();
				// Cases 13, 18, 24 and 11 share one teardown: cancel timers, go idle so the
				// disconnect broadcast does not reconnect, disconnect, then toast the outcome.
				TYPE_BLE = 10; 	
				disconnectDevice(mService);
				Toast.makeText(BluetoothActivity.this, getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();
				break;
			case 18: // sync timeout
				Log.w(TAG, "sync time out");
				cancelAllTimer();
				TYPE_BLE = 10;
				disconnectDevice(mService);
				Toast.makeText(BluetoothActivity.this, getString(R.string.sync_timeout), Toast.LENGTH_SHORT).show();
				break;
			case 24: // connect fail
				cancelAllTimer();
				TYPE_BLE = 10;
				disconnectDevice(mService);
				Toast.makeText(BluetoothActivity.this, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
				break;
			case 11: // connect timeout
				cancelAllTimer();
				TYPE_BLE = 10;
				disconnectDevice(mService);
				Toast.makeText(BluetoothActivity.this, getString(R.string.connect_timeout), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * First jack step; a decoded reply in state 4 moves on to requestDayData.
	 */
	private void audioSetUnit() {
		TYPE_JACK = 4;
		byte[] value = ParserHelper.setUnitData(this);
		sync35mm(value);
		
		
	}
	
	private BroadcastReceiver my35mmBroadcastReceiver = new BroadcastReceiver() {
		// Counts consecutive decoder timeouts; any decoded reply or a new jack insertion resets it
		// to zero.
		int timeoutCount = 0;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_DECODER_OK")) {
				Log.i(TAG, "ACTION_DECODER_OK");
				byte[] dat_bit = intent.getByteArrayExtra("result");
				
				// Only a 20-byte frame is used, with byte 18 read as the power-off flag the
				// comments name. Whether or not the frame was usable, the screen request follows.
				if (TYPE_JACK == 2) {
					if (dat_bit != null && dat_bit.length == 20) {
						if (dat_bit[18] == 0) { //不存在掉电标志
							DataRead data_read = ParserHelper.parser35mmValue(dat_bit);
							DatabaseProvider_wb013.deleteHistoryAfterNow(BluetoothActivity.this);
							SyncHelper.saveHistoryDate(BluetoothActivity.this,data_read,profileID);
							SyncHelper.sendHistoryDataChangeBroadcast(BluetoothActivity.this);
						} else if (dat_bit[18] == 1) {//存在掉电标志
							Log.i(TAG, "存在掉电标志"+dat_bit[18]);
							SyncHelper.deleteAllHistoryToday(BluetoothActivity.this, profileID, deviceID, Calendar.getInstance());
						}
					}
					timeoutCount = 0;
					requestScreenData();
				} else if (TYPE_JACK == 1) {
					ScreenData screen = ParserHelper.parserScreenValue(BluetoothActivity.this, dat_bit);
					SyncHelper.saveScreenData(BluetoothActivity.this, screen, profileID,deviceID);
					timeoutCount = 0;
					SyncHelper.sendHistoryDataChangeBroadcast(BluetoothActivity.this);
					TYPE_JACK = 3;
					DialogHelper.cancelDialog(dialog_sync);
					Toast.makeText(BluetoothActivity.this, getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();
					setBackToOriginalVolume();
				} else if (TYPE_JACK == 4) {
					timeoutCount = 0;
					requestDayData();
				}
				
			} else if (action.equals("ACTION_TIME_OUT")) {
				Log.i(TAG, "time out");
				timeoutCount++;
				// The count starts at 0, so the first and second timeouts (counts 1 and 2) resend
				// the current step and the third gives up.
				if (timeoutCount < 3) {
					if (TYPE_JACK == 2) {
						requestDayData();
					} else if (TYPE_JACK == 1) {
						requestScreenData();
					} else if (TYPE_JACK == 4) {
						audioSetUnit();
					}
				} else {
					Log.i(TAG, "time out count above 2, stop sycn");
					setBackToOriginalVolume();
					DialogHelper.cancelDialog(dialog_sync);
					Toast.makeText(context, getString(R.string.mm35_sync_fail_please_light_up_your_device_and_try_again), Toast.LENGTH_SHORT).show();
				}
			} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
				Log.i(TAG, "headset plug state change");
				if (intent.hasExtra("state")) {
					// State 1 means plugged in. The current volume is captured before sync35mm
					// raises it, so it can be restored later.
					if (intent.getIntExtra("state", 0) == 0) {// 耳机插入  1，耳机未插入  0
						Log.i(TAG, "Audio jack disconnected");
						setBackToOriginalVolume();
					} else if (intent.getIntExtra("state", 0) == 1) {
						initBand();
						showSyncDialog();
						Log.i(TAG, "Audio jack connected");
						currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
						timeoutCount = 0;
						audioSetUnit();
					}
				}
				
			}
		}
	};
	
	/**
	 * TYPE_JACK is set before the frame goes out so that the decoded reply is read as screen data.
	 */
	private void requestScreenData() {
		TYPE_JACK = 1;
		byte[] value = ParserHelper.requestScreenData();
		sync35mm(value);
	}
	
	/**
	 * Sets state 2 first so that the reply is parsed as day data.
	 */
	private void requestDayData() {
		TYPE_JACK = 2;
		byte[] value = ParserHelper.requestAllData(this,0);
		sync35mm(value);
	}
	/**
	 * Returns the music stream to the level captured at startup or at the last jack insertion.
	 */
	private void setBackToOriginalVolume() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
	}
	/**
	 * Built once and shown again on later calls. The back key stops the session, going idle first
	 * so the disconnect does not reconnect, and it returns false so the dialog still handles the
	 * key itself.
	 */
	private void showConnectingDialog() {
		if (dialog_connecting == null) {
			dialog_connecting = DialogHelper.showProgressDialog(BluetoothActivity.this, getString(R.string.bluetooth_connecting));
			dialog_connecting.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						cancelAllTimer();
						TYPE_BLE = 10;
						disconnectDevice(mService);
						Toast.makeText(BluetoothActivity.this, getString(R.string.stop_connecting), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
			dialog_connecting.setCanceledOnTouchOutside(false);
			dialog_connecting.show();
		} else {
			dialog_connecting.show();
		}
	}
	
	/**
	 * Same pattern as the connecting dialog, but for the sync phase; it is shown on GATT
	 * connection and on jack insertion.
	 */
	private void showSyncDialog() {
		if (dialog_sync == null) {
			dialog_sync = DialogHelper.showProgressDialog(BluetoothActivity.this, getString(R.string.synchronizing));
			dialog_sync.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						cancelAllTimer();
						TYPE_BLE = 10;
						disconnectDevice(mService);
						Toast.makeText(BluetoothActivity.this, getString(R.string.stop_sync), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});
			dialog_sync.setCanceledOnTouchOutside(false);
			dialog_sync.show();
		} else {
			dialog_sync.show();
		}
	}
	
	
	/**
	 * Opens MainActivity flagged as a new start-up and closes this screen.
	 */
	private void actionSkip() {
		Intent intent = new Intent(BluetoothActivity.this, MainActivity.class);
		intent.putExtra("KEY_IS_NEW_START_UP", true);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Starts a scan only when an adapter exists, it is enabled, the service is bound and nothing
	 * is connected. In that case it clears old results, shows the connecting dialog and schedules
	 * the connect decision five seconds later.
	 */
	private void beginScanDevice() {
		mBtAdapter = SyncHelper.initBluetooth_manual(BluetoothActivity.this);
		if (mBtAdapter != null) {
			if (mBtAdapter.isEnabled() && mService != null) {
				Log.i(TAG, "connnectionState:"+mService.getConnectionState());
				if (mService.getConnectionState() != BluetoothProfile.STATE_CONNECTED) {
					Log.i(TAG, "no connected device, begin to scan");
					deviceMap.clear();
					mService.scan(true);
					showConnectingDialog();
					
					mechanismConnect(mService,deviceMap);
				}
			}
		} else {
			Toast.makeText(BluetoothActivity.this, getString(R.string.No_bluetooth_in_device), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Keeps only devices whose name starts with Global.DEVICE_NAME_WB013, storing a new Band with
	 * that name and address against its RSSI.
	 */
	private void matchDevice(Map<Band, Integer> deviceMap, BluetoothDevice device, int rssi) {
		String name = device.getName();
		String address = device.getAddress();
		
		if (device != null && name != null && address != null) {
			//仅仅过滤手环
			if (name.startsWith(Global.DEVICE_NAME_WB013)) {
				Log.i("find device", address +", "+rssi);
				Band band = new Band();
				band.setName(name);
				band.setAddress(address);
				deviceMap.put(band, rssi);
			}
		}
	}
	/**
	 * Stops scanning, drops the link and hides both dialogs; the dialogs are hidden even when the
	 * service is null.
	 */
	private void disconnectDevice(EverlastBLEService mService) {
		if (mService != null) {
			mService.scan(false);
			mService.disconnect();
		}
		DialogHelper.hideDialog(dialog_connecting);
		DialogHelper.hideDialog(dialog_sync);
	}
	
	/**
	 * Only cancels; each mechanism method builds a fresh Timer the next time it runs.
	 */
	private void cancelAllTimer() {
		if (timer_stop_scan != null) {
			timer_stop_scan.cancel();
		}
		if (timer_finish_sync != null) {
			timer_finish_sync.cancel();
		}
		if (timer_check_data != null) {
			timer_check_data.cancel();
		}
		if (timer_connect != null) {
			timer_connect.cancel();
		}
		if (timer_get_screen != null) {
			timer_get_screen.cancel();
		}
		if (timer_stop_sync != null) {
			timer_stop_sync.cancel();
		}
		if (timer_reconnect != null) {
			timer_reconnect.cancel();
		}
		if (timer_set_unit != null) {
			timer_set_unit.cancel();
		}
	}
	
	/**
	 * Runs after five seconds of scanning on a Timer thread. With a saved address it connects only
	 * if the scan saw that band, otherwise it posts connect timeout 11. Without one, the nearest
	 * band is saved as last-synced before initBand, so deviceID comes from it, and is then
	 * connected. Scanning stops and TYPE_BLE becomes 6 before connect is called.
	 */
	private void mechanismConnect(final EverlastBLEService mService, final Map<Band, Integer> deviceMap) {
		if (timer_connect != null) {
			timer_connect.cancel();
		}
		timer_connect = new Timer();
		timer_connect.schedule(new TimerTask() {
			@Override
			public void run() {
				String lastSyncAddress = SyncHelper.getLastSyncDeviceAddress(BluetoothActivity.this);
				if (lastSyncAddress != null) {
					boolean isContain = SyncHelper.isContainBoundDevice(deviceMap,lastSyncAddress);
					if (isContain) {
						if (mService != null) {
							mService.scan(false);//connect previous device
							initBand();
							TYPE_BLE = 6;
							mService.connect(lastSyncAddress, false);
						}
					} else {
						myHandler.sendEmptyMessage(11);
					}
				} else {
					Band nearestDevice = SyncHelper.getNearestDevice(deviceMap);
					if (nearestDevice != null) {
						if (mService != null) {
							SyncHelper.saveLastSyncDevice(BluetoothActivity.this,nearestDevice);
							initBand();
							myHandler.sendEmptyMessage(21);
							mService.scan(false);
							TYPE_BLE = 6;
							mService.connect(nearestDevice.getAddress(), false);
						}
					} else {
						myHandler.sendEmptyMessage(11);
					}
				}
			}
		}, 5000);
	}
	
	/**
	 * Waits 1.5 s, then enters state 4 and writes the unit setting; its write success triggers the
	 * screen step.
	 */
	private void mechanismSetUnit(final EverlastBLEService mService) {
		if (timer_set_unit != null) {
			timer_set_unit.cancel();
		}
		timer_set_unit = new Timer();
		timer_set_unit.schedule(new TimerTask() {

			@Override
			public void run() {
				TYPE_BLE = 4;
				if (mService != null) {
					mService.setUnitData(BluetoothActivity.this);
				}
			}
		}, 1500);
	}
	/**
	 * Waits 1.5 s, enters state 3, asks for screen data and arms a 5-second timeout that posts 18
	 * unless the reply cancels it.
	 */
	private void mechanismGetScreenData(final EverlastBLEService mService) {
		if (timer_get_screen != null) {
			timer_get_screen.cancel();
		}
		timer_get_screen = new Timer();
		timer_get_screen.schedule(new TimerTask() {
			
			@Override
			public void run() {
				TYPE_BLE = 3;
				if (mService != null) {
					mService.requestScreenData();
					mechanismSyncTimeout();
				}
			}
		}, 1500);
	}
	
	/**
	 * The delay is 0, but the task still runs on the Timer thread, so the database queries for all
	 * 72 hours stay off the main thread.
	 */
	private void mechanismCheckData() {
		if (timer_check_data != null) {
			timer_check_data.cancel();
		}
		timer_check_data = new Timer();
		timer_check_data.schedule(new TimerTask() {
			@Override
			public void run() {
				TYPE_BLE = 1;
				//find if need to sync data
				hourLabelList.clear();//插入之前一定要先清空，否则上一次连接留下的数据对这次连接产生影响
				requestHourLabelIndex = 0;
				receiveHourAmount = 0;
				Map<Integer, Calendar> hourMap = CalendarHelper.get72HourMap();
				Set<Integer> keySet = hourMap.keySet();
				for (Integer hourLabel : keySet) {
					Calendar cal = hourMap.get(hourLabel);
					HistoryHour temp = DatabaseProvider_wb013.queryHistoryHour(BluetoothActivity.this,profileID,deviceID,cal);
					if (temp == null) {
						System.out.println("数据库没有数据， " + hourLabel +", "+Global.sdf_1.format(cal.getTime()));
						hourLabelList.add(hourLabel);
					} else {
						System.out.println(hourLabel+", "+Global.sdf_1.format(cal.getTime())+", "+temp.getStep());
					}
				}
				
				// Ascending order: if only labels 5 and 2 lack rows, the list becomes [2,5] and
				// hour 2 is requested first.
				hourLabelList = CalculateHelper.getASCsort(hourLabelList);
				Log.i(TAG, "request hour label list size: " + hourLabelList.size());
				for (int i = 0; i < hourLabelList.size(); i++) {
					Log.i(TAG, "hour label:" + hourLabelList.get(i));
				}
				Log.i(TAG, "****************************");
				
				if (hourLabelList.size() == 0) {
					//下载数据已完成，直接完成同步
					mechanismFinishSync();
				} else {
					// The first request is sent only while still connected; later ones are chained
					// by write successes in the receiver.
					if (mService != null && mService.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
						if (requestHourLabelIndex < hourLabelList.size()) {
							mService.request1HourBLEData(hourLabelList.get(requestHourLabelIndex));
						}
					}
				}
			}
		}, 0);
	}

	/**
	 * Each call cancels and reschedules the task, so the finish message 13 comes one second after
	 * the last call.
	 */
	private void mechanismFinishSync() {
		if (timer_finish_sync != null) {
			timer_finish_sync.cancel();
		}
		timer_finish_sync = new Timer();
		timer_finish_sync.schedule(new TimerTask() {
			
			@Override
			public void run() {
				Log.i(TAG, "finish sync");
				myHandler.sendEmptyMessage(13);
			}
		}, 1000);
	}
	
	/**
	 * Paired with the cancel in the screen-data branch; if that reply never arrives, 18 ends the
	 * session as a sync timeout.
	 */
	private void mechanismSyncTimeout() {
		if (timer_stop_sync != null) {
			timer_stop_sync.cancel();
		}
		timer_stop_sync = new Timer();
		timer_stop_sync.schedule(new TimerTask() {
			
			@Override
			public void run() {
				myHandler.sendEmptyMessage(18);
			}
		}, 5000);
	}
	
	/**
	 * Raises the music stream to maximum, plays the frame, starts a RecordTask 500 ms later and
	 * restores the captured volume after 2 s. The Handlers bind to the calling thread, which is
	 * the main thread for the receiver paths.
	 */
	private void sync35mm(byte[] value) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
		mAudioTrack.SendDataInModulation(value);
		//decode
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				RecordTask recorder=new RecordTask(BluetoothActivity.this);
				recorder.execute();
			}
		}, 500);
		
		//set volume to original
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
			}
		}, 2000);
	}
	
	/**
	 * Points the volume keys at the music stream and captures its current and maximum levels for
	 * sync35mm.
	 */
	private void initAudio() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager =(AudioManager)getSystemService(Context.AUDIO_SERVICE);
		currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mAudioTrack = new AudioTrackManager();
	}
	
	/**
	 * BIND_AUTO_CREATE starts the service if needed; the reference comes back in
	 * myServiceConnection.
	 */
	private void initServiceConnection() {
		Intent bindIntent = new Intent(this, EverlastBLEService.class);
		bindService(bindIntent, myServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection myServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casts to the service's local binder, so the service must run in this process.
			mService = ((EverlastBLEService.LocalBinder) service).getService();
		}
	};
	
	/**
	 * BLE actions go to one receiver and jack actions to the other, each of which keeps its own
	 * state field.
	 */
	private void initBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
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
		registerReceiver(myBLEBroadcastReceiver, intentFilter);
		
		//audio 35mm
		IntentFilter intentFilter35mm = new IntentFilter();
		intentFilter35mm.addAction("ACTION_DECODER_OK");
		intentFilter35mm.addAction("ACTION_TIME_OUT");
		intentFilter35mm.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(my35mmBroadcastReceiver, intentFilter35mm);
	}
	
	/**
	 * Sets deviceID and deviceName from the last-synced band; when there is none they keep their
	 * earlier values.
	 */
	private void initBand() {
		Band band = SyncHelper.getLastSyncDevice(BluetoothActivity.this);
		if (band != null) {
			deviceID = band.getDeviceID();
			deviceName = band.getName();
		}
	}
	/**
	 * Applies the bundled font to the labels, wires both click targets and draws the goal ring
	 * full.
	 */
	private void initUI() {
		Typeface face = Typeface.createFromAsset(getAssets(),"fonts/EurostileExtended-Roman-DTC.ttf");
		
		TextView text_title = (TextView) findViewById(R.id.text_title);
		text_title.setTypeface(face);
		TextView text_sync = (TextView) findViewById(R.id.text_sync);
		text_sync.setTypeface(face);
		TextView text_to_device = (TextView) findViewById(R.id.text_to_device);
		text_to_device.setTypeface(face);
		TextView text_update_1 = (TextView) findViewById(R.id.text_update_1);
		text_update_1.setTypeface(face);
		TextView text_update_2 = (TextView) findViewById(R.id.text_update_2);
		text_update_2.setTypeface(face);
		
		
		ImageView image_circle = (ImageView) findViewById(R.id.image_circle);
		image_circle.setOnClickListener(myOnClickListener);
		
		TextView image_skip = (TextView) findViewById(R.id.image_skip);
		image_skip.setOnClickListener(myOnClickListener);
		image_skip.setTypeface(face);
		
		GoalProgressbar progress_goal = (GoalProgressbar)findViewById(R.id.progress_goal);
		progress_goal.setProgress(100);
	}
}
