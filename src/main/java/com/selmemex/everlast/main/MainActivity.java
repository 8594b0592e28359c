/*
 * Hosts the app's three tabs (progress, activity, settings) and runs a band sync over the headset
 * audio jack. The three tab radios share one checked-change listener that swaps each button's look
 * and marker image and shows a fragment. Fragments are found by tag, so each is added once and
 * later only shown again. Plugging in a headset starts a chain of requests tracked by TYPE_JACK:
 * set unit (4), then day data (2), then screen data (1), then idle (3). Each reply or timeout
 * broadcast from the audio decoder moves the chain on or retries the step, and results are saved
 * under the current profileID and deviceID.
 */
package com.selmemex.everlast.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.everlast.R;
import com.selmemex.everlast.audio.AudioTrackManager;
import com.selmemex.everlast.audio.RecordTask;
import com.selmemex.everlast.been.Band;
import com.selmemex.everlast.been.DataRead;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.database.DatabaseProvider_wb013;
import com.selmemex.everlast.helper.DialogHelper;
import com.selmemex.everlast.helper.FragmentHelper;
import com.selmemex.everlast.helper.KeyBoardHelper;
import com.selmemex.everlast.helper.ParserHelper;
import com.selmemex.everlast.helper.SyncHelper;
import com.selmemex.everlast.main.settings.SettingsAlarmFragment;
import com.selmemex.everlast.main.settings.SettingsGoalFragment;
import com.selmemex.everlast.main.settings.SettingsManualFragment;
import com.selmemex.everlast.main.settings.SettingsProfileFragment;

import java.util.Calendar;
import java.util.Timer;

/**
 * Implements the fragment callbacks so settings and progress fragments can ask this activity to
 * refresh its fragments, switch tabs or end the first-start flow.
 */
public class MainActivity extends Activity implements SettingsAlarmFragment.OnAlarmUpdateListener,
        SettingsProfileFragment.OnProfileUpdateListener, SettingsGoalFragment.OnGoalUpdateListener,
        ProgressFragment.ProgressCheckListener, SettingsManualFragment.NewStartFinishListener {
    private String TAG = "MainActivity";
    private RadioButton radio_progress, radio_activity, radio_settings;
    private ImageView image_progress, image_activity, image_settings;
    private TextView text_settings;
    /**
     * Fetched when the instance is built; each fragment helper below fetches it again if it is
     * null before looking anything up.
     */
    private FragmentManager fMgr = getFragmentManager();
    /**
     * Static, so it is shared across instances and readable by other classes through
     * getIsNewStartup. It is set from the launching intent and cleared once the user reaches the
     * progress or activity tab, taps the settings title, or the first-start flow finishes.
     */
    private static boolean isNewStartup = false;
    /**
     * Stays -1 until SyncHelper supplies the current profile. It is refreshed in onProfileUpdate
     * and passed to every history and screen save in the jack receiver.
     */
    private int profileID = -1;
    /**
     * Stays -1 if SyncHelper returns no last-synced band. It is read again on each jack plug-in
     * before a sync starts.
     */
    private int deviceID = -1;
    /**
     * Current step of the jack sync: 4 set unit, 2 day data, 1 screen data, 3 idle. The decoder
     * receiver reads it to tell which reply it got and what to send next.
     */
    private int TYPE_JACK = 3;
    private Timer timer_write_profile;
    private ProgressDialog dialog_sync;
    private AudioManager audioManager;
    private AudioTrackManager mAudioTrack;
    /**
     * Music-stream volume to restore after a sync. It is captured at startup and again on each
     * plug-in, before sync35mm raises the stream to maxVolume.
     */
    private int currentVolume;
    private int maxVolume;
    /**
     * Nonzero when a progress callback has already picked and shown the activity sub-tab. The
     * activity radio listener then skips showFragmentActivity once and resets it to 0.
     */
    private int tab_activity;
    /**
     * Registered in onResume and unregistered in onPause, so a request to show the progress tab is
     * only acted on while the activity is in the foreground.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_SHOW_PROGRESS")) {
                // Checking the radio fires myOnCheckedChangeListener, which does the actual tab
                // switch.
                radio_progress.setChecked(true);
            }
        }
    };

    /**
     * isNewStartup true if is new startup (first time starup activity)
     */
    public static boolean getIsNewStartup() {
        return isNewStartup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Defaults to false, so a launch without the extra opens the progress tab in initUI.
        isNewStartup = getIntent().getBooleanExtra("KEY_IS_NEW_START_UP", false);
        Log.i(TAG, "is new start up:" + isNewStartup);

        // Set before the UI and receivers exist, so even the first sync's saves carry a profile.
        profileID = SyncHelper.initProfileID(this);

        initBand();
        initUI();
        // initAudio runs before the jack receiver is registered. ACTION_HEADSET_PLUG is a sticky
        // broadcast, so registering can deliver the plug state at once and start a sync that needs
        // audioManager and mAudioTrack.
        initAudio();
        init35mmBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer_write_profile != null) {
            timer_write_profile.cancel();
        }

        // Pairs with the registration in onCreate, so jack events keep being handled while the
        // activity is paused, until it is destroyed.
        unregisterReceiver(my35mmBroadcastReceiver);
        DialogHelper.cancelDialog(dialog_sync);
        mAudioTrack.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 is handled. An OK result is announced with a broadcast; any other
        // result shows a toast asking the user to enable Bluetooth.
        if (requestCode == 11) {

            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "enable bluetooth");
                Intent intent = new Intent();
                intent.setAction("com.selmemex.max.ACTION_BLUETOOTH_ENABLE_CONFORM");
                sendBroadcast(intent);
                Log.i(TAG, "send com.selmemex.max.ACTION_BLUETOOTH_ENABLE_CONFORM");

            } else {
                Log.i(TAG, "disable bluetooth");
                Toast.makeText(this, getString(R.string.Please_enable_bluetooth), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @desp set the unit data
     */
    private void audioSetUnit() {
        // First step of the jack sync; its decoded reply leads to requestDayData. TYPE_JACK is set
        // before sending, so the reply or timeout is matched to this step.
        TYPE_JACK = 4;
        byte[] value = ParserHelper.setUnitData(this);
        sync35mm(value);
    }

    /**
     * @desp request the screen data
     */
    private void requestScreenData() {
        // Last step of the chain; its decoded reply is saved as screen data and ends the sync.
        TYPE_JACK = 1;
        byte[] value = ParserHelper.requestScreenData();
        sync35mm(value);
    }

    /**
     * @desp request the day data
     */
    private void requestDayData() {
        // Middle step of the chain; its decoded reply is parsed as history, and then the screen
        // request follows.
        TYPE_JACK = 2;
        byte[] value = ParserHelper.requestAllData(this, 0);
        sync35mm(value);
    }

    /**
     * @param radio
     * @desp set radio button to check state, and the command button to show state
     * @see {@link RadioButton}
     */
    private void setRadioCheckState(RadioButton radio) {
        // The tabs are kept exclusive by hand. Checking one unchecks the other two, and each
        // uncheck fires the shared listener's unchecked branch, which calls setRadioUnCheckState
        // for that button. setCompoundDrawablesRelative needs bounds, so each drawable is sized to
        // its intrinsic width and height before it goes on top.
        if (radio.getId() == R.id.radio_progress) {
            Drawable drawable = getResources().getDrawable(R.drawable.button_progress_check);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            radio.setCompoundDrawablesRelative(null, drawable, null, null);
            image_progress.setVisibility(View.VISIBLE);
            radio_activity.setChecked(false);
            radio_settings.setChecked(false);
        } else if (radio.getId() == R.id.radio_activity) {
            Drawable drawable = getResources().getDrawable(R.drawable.button_activity_check);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            radio.setCompoundDrawablesRelative(null, drawable, null, null);
            image_activity.setVisibility(View.VISIBLE);
            radio_progress.setChecked(false);
            radio_settings.setChecked(false);
        } else if (radio.getId() == R.id.radio_settings) {
            Drawable drawable = getResources().getDrawable(R.drawable.button_settings_check);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            radio.setCompoundDrawablesRelative(null, drawable, null, null);
            image_settings.setVisibility(View.VISIBLE);
            radio_progress.setChecked(false);
            radio_activity.setChecked(false);
        }
    }

    /**
     * @param radio
     * @desp set radio button to un-check state, and the command button to hide
     * state
     */
    private void setRadioUnCheckState(RadioButton radio) {
        // Mirror of setRadioCheckState for the unchecked look. It leaves the other buttons and the
        // fragments alone, because the newly checked tab shows its own fragment.
        if (radio.getId() == R.id.radio_progress) {
            Drawable drawable = getResources().getDrawable(R.drawable.button_progress_uncheck);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            radio.setCompoundDrawablesRelative(null, drawable, null, null);
            image_progress.setVisibility(View.INVISIBLE);
        } else if (radio.getId() == R.id.radio_activity) {
            Drawable drawable = getResources().getDrawable(R.drawable.button_activity_uncheck);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            radio.setCompoundDrawablesRelative(null, drawable, null, null);
            image_activity.setVisibility(View.INVISIBLE);
        } else if (radio.getId() == R.id.radio_settings) {
            Drawable drawable = getResources().getDrawable(R.drawable.button_settings_uncheck);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            radio.setCompoundDrawablesRelative(null, drawable, null, null);
            image_settings.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the progress fragment, creating it on first use. Only when it is created are all
     * fragments hidden first, so the new one appears alone. Lookup by the tag FRAGMENT_PROGRESS
     * keeps a single copy.
     */
    private void showFragmentProgress() {
        if (fMgr == null) {
            fMgr = getFragmentManager();
        }
        Fragment fragment_progress = fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
        if (fragment_progress == null) {
            FragmentHelper.hideAllFragment(fMgr);
            fragment_progress = new ProgressFragment();
            FragmentHelper.addFragment(fMgr, fragment_progress, "FRAGMENT_PROGRESS");
        } else {
            FragmentHelper.showFragment(fMgr, fragment_progress);
        }
    }

    /**
     * Same pattern as showFragmentProgress under the tag FRAGMENT_ACTIVITY. An ActivityFragment
     * created here gets no KEY_TAB arguments.
     */
    private void showFragmentActivity() {
        if (fMgr == null) {
            fMgr = getFragmentManager();
        }
        Fragment fragment_activity = fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
        if (fragment_activity == null) {
            FragmentHelper.hideAllFragment(fMgr);
            fragment_activity = new ActivityFragment();
            FragmentHelper.addFragment(fMgr, fragment_activity, "FRAGMENT_ACTIVITY");
        } else {
            FragmentHelper.showFragment(fMgr, fragment_activity);
        }
    }

    /**
     * Returns the user to wherever settings were left. Each of the six sub-page fragments found by
     * tag is shown again, and the main settings fragment is shown or added only when none of them
     * exists. For example, if only the goal page was open, going back to the settings tab shows
     * the goal page, not the settings list.
     */
    private void showFragmentSettings() {
        if (fMgr == null) {
            fMgr = getFragmentManager();
        }
        Fragment fragment_profile = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_PROFILE");
        if (fragment_profile != null) {
            FragmentHelper.showFragment(fMgr, fragment_profile);
        }

        Fragment fragment_goal = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_GOAL");
        if (fragment_goal != null) {
            FragmentHelper.showFragment(fMgr, fragment_goal);
        }

        Fragment fragment_reminder = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_REMINDER");
        if (fragment_reminder != null) {
            FragmentHelper.showFragment(fMgr, fragment_reminder);
        }

        Fragment fragment_alarm = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_ALARM");
        if (fragment_alarm != null) {
            FragmentHelper.showFragment(fMgr, fragment_alarm);
        }

        Fragment fragment_about_us = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT_US");
        if (fragment_about_us != null) {
            FragmentHelper.showFragment(fMgr, fragment_about_us);
        }

        Fragment fragment_manual = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_USER_MANUAL");
        if (fragment_manual != null) {
            FragmentHelper.showFragment(fMgr, fragment_manual);
        }

        if (fragment_profile == null && fragment_goal == null && fragment_reminder == null && fragment_alarm == null
                && fragment_about_us == null && fragment_manual == null) {
            Fragment fragment_settings = fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
            if (fragment_settings == null) {
                FragmentHelper.hideAllFragment(fMgr);
                fragment_settings = new SettingsFragment();
                FragmentHelper.addFragment(fMgr, fragment_settings, "FRAGMENT_SETTINGS");
            } else {
                FragmentHelper.showFragment(fMgr, fragment_settings);
            }
        }
    }

    /**
     * Handles the settings title tap. It removes every settings sub-page found by tag, then shows
     * the main settings fragment, or adds it if it does not exist yet.
     */
    private void removeSettingSonFragmentAndShowSettingsFragment() {
        if (fMgr == null) {
            fMgr = getFragmentManager();
        }

        Fragment fragment_profile = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_PROFILE");
        if (fragment_profile != null) {
            FragmentHelper.removeFragment(fMgr, fragment_profile);
        }

        Fragment fragment_goal = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_GOAL");
        if (fragment_goal != null) {
            FragmentHelper.removeFragment(fMgr, fragment_goal);
        }

        Fragment fragment_reminder = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_REMINDER");
        if (fragment_reminder != null) {
            FragmentHelper.removeFragment(fMgr, fragment_reminder);
        }

        Fragment fragment_alarm = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_ALARM");
        if (fragment_alarm != null) {
            FragmentHelper.removeFragment(fMgr, fragment_alarm);
        }

        Fragment fragment_about_us = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT_US");
        if (fragment_about_us != null) {
            FragmentHelper.removeFragment(fMgr, fragment_about_us);
        }

        Fragment fragment_manual = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_USER_MANUAL");
        if (fragment_manual != null) {
            FragmentHelper.removeFragment(fMgr, fragment_manual);
        }

        Fragment fragment_settings = fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
        if (fragment_settings != null) {
            FragmentHelper.showFragment(fMgr, fragment_settings);
        } else {
            fragment_settings = new SettingsFragment();
            FragmentHelper.addFragment(fMgr, fragment_settings, "FRAGMENT_SETTINGS");
        }
    }

    /**
     * Counts ACTION_TIME_OUT broadcasts in a row for the current sync. It is reset to 0 on plug-in
     * and after each decoded reply.
     */
    private int timeoutCount = 0;// timeout count, stop sync after 3 timeouts

    /**
     * Sends one request over the audio jack. The bytes are played as modulated audio at full music
     * volume, and 500 ms later a RecordTask starts capturing the band's reply. The result comes
     * back to my35mmBroadcastReceiver as ACTION_DECODER_OK or ACTION_TIME_OUT. The volume stays at
     * maximum until setBackToOriginalVolume runs.
     */
    private void sync35mm(byte[] value) {
        // set the volume to max
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
        // send data
        mAudioTrack.SendDataInModulation(value);
        // start record after delay 500 ms
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The no-argument Handler is bound to the calling thread's looper, here the main
                // thread of the receiver, so the task is started from that thread.
                new RecordTask(MainActivity.this).execute();
            }
        }, 500);
    }

    /**
     * Restores currentVolume. It is called when the sync finishes, when it gives up after
     * timeouts, and when the jack is unplugged.
     */
    private void setBackToOriginalVolume() {
        // let audio volume set to original
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }

    /**
     * Show synchronize dialog.(点击外部不能取消)
     */
    private void showSyncDialog() {
        // Creates the dialog once and reuses it on later plug-ins. onDestroy cancels it through
        // DialogHelper.
        if (dialog_sync == null) {
            dialog_sync = DialogHelper.showProgressDialog(this, getString(R.string.synchronizing));
            dialog_sync.setCanceledOnTouchOutside(false);
            dialog_sync.show();
        } else {
            dialog_sync.show();
        }
    }

    private void initReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction("ACTION_SHOW_PROGRESS");
        registerReceiver(myBroadcastReceiver, f);
    }

    /**
     * Registered once in onCreate and kept until onDestroy, unlike the progress receiver, which
     * follows onResume and onPause.
     */
    private void init35mmBroadcastReceiver() {
        IntentFilter intentFilter35mm = new IntentFilter();
        intentFilter35mm.addAction("ACTION_DECODER_OK");
        intentFilter35mm.addAction("ACTION_TIME_OUT");
        intentFilter35mm.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(my35mmBroadcastReceiver, intentFilter35mm);
    }

    /**
     * Drives the jack sync. A decoded reply advances by TYPE_JACK: 4 goes to day data, 2 to screen
     * data, and 1 to finished. A timeout retries the current step until the third one in a row.
     * Plug-in starts a new run, and unplugging restores the volume.
     */
    private BroadcastReceiver my35mmBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_DECODER_OK")) {
                Log.i(TAG, "ACTION_DECODER_OK");
                byte[] dat_bit = intent.getByteArrayExtra("result");
                // Day-data reply: only a non-null 20-byte array is used, and byte 18 picks the
                // branch. 0x00 parses and saves the history and then broadcasts the change. 0x01
                // deletes today's history for this profile and device. Any other length or flag
                // saves nothing, but the chain still moves on to the screen request.
                if (TYPE_JACK == 2) {
                    if (dat_bit != null) {
                        if (dat_bit.length == 20) {
                            if (dat_bit[18] == 0x00) {
                                // parser35mmValue turns the 20 bytes into a DataRead, which is
                                // stored by day under the current profileID.
                                DataRead data = ParserHelper.parser35mmValue(dat_bit);
                                // 删除当前时间以后的所有历史数据
                                DatabaseProvider_wb013.deleteHistoryAfterNow(MainActivity.this);
                                SyncHelper.saveHistoryDate(MainActivity.this, data, profileID);// 存储同步数据(每天)
                                SyncHelper.sendHistoryDataChangeBroadcast(MainActivity.this);
                            } else if (dat_bit[18] == 0x01) {
                                Log.i(TAG, "存在掉电标志" + dat_bit[18]);
                                SyncHelper.deleteAllHistoryToday(MainActivity.this, profileID, deviceID,
                                        Calendar.getInstance());
                            }
                        }
                    }

                    // Reset after every decoded reply, so the three-timeout limit applies to each
                    // step on its own rather than to the whole sync.
                    timeoutCount = 0;
                    requestScreenData();
                } else if (TYPE_JACK == 1) {
                    // save screen data
                    ScreenData screen = ParserHelper.parserScreenValue(MainActivity.this, dat_bit);
                    // Saves the parsed screen snapshot under the current profile and device, then
                    // announces the change.
                    SyncHelper.saveScreenData(MainActivity.this, screen, profileID, deviceID);
                    timeoutCount = 0;
                    // send history data change broadcast
                    SyncHelper.sendHistoryDataChangeBroadcast(MainActivity.this);
                    // Back to idle (3). A later decoded reply matches no branch, and a timeout
                    // only counts toward the failure toast.
                    TYPE_JACK = 3;
                    DialogHelper.cancelDialog(dialog_sync);
                    Toast.makeText(MainActivity.this, getString(R.string.sync_finish), Toast.LENGTH_SHORT).show();
                    setBackToOriginalVolume();
                } else if (TYPE_JACK == 4) {
                    timeoutCount = 0;
                    requestDayData();
                }
            } else if (action.equals("ACTION_TIME_OUT")) {
                Log.i(TAG, "time out");
                // if timeout for several times, stop sync
                timeoutCount++;
                // Worked case: the first and second timeouts leave counts of 1 and 2 and resend
                // the step for the current TYPE_JACK. The third makes the count 3, restores the
                // volume, closes the dialog and shows the failure toast without resending.
                if (timeoutCount >= 3) {
                    Log.i(TAG, "time out count above 2, stop sycn");
                    setBackToOriginalVolume();
                    DialogHelper.cancelDialog(dialog_sync);
                    Toast.makeText(context,
                            getString(R.string.mm35_sync_fail_please_light_up_your_device_and_try_again),
                            Toast.LENGTH_SHORT).show();
                } else {// continue sync
                    // Resends the request of the step that timed out. With TYPE_JACK 4, that means
                    // the whole set-unit command is sent again.
                    if (TYPE_JACK == 2) {
                        requestDayData();
                    } else if (TYPE_JACK == 1) {
                        requestScreenData();
                    } else if (TYPE_JACK == 4) {
                        audioSetUnit();
                    }
                }
            } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                Log.i(TAG, "headset plug state change");
                if (intent.hasExtra("state")) {
                    // Android's headset broadcast uses state 0 for unplugged and 1 for plugged;
                    // any other value is ignored here.
                    if (intent.getIntExtra("state", 0) == 0) {
                        Log.i(TAG, "Audio jack disconnected");
                        setBackToOriginalVolume();
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        // A plug-in starts a fresh run. deviceID is read again, the dialog is
                        // shown, the current volume is saved before sync35mm raises it, the
                        // timeout count is cleared, and then the set-unit step is sent.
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
     * Must run before any sync35mm call, which uses audioManager, maxVolume and mAudioTrack. It
     * also routes the hardware volume keys to the music stream, the same stream the sync plays on.
     */
    private void initAudio() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mAudioTrack = new AudioTrackManager();
    }

    /**
     * Leaves deviceID unchanged when no band has been synced yet.
     */
    private void initBand() {
        Band band = SyncHelper.getLastSyncDevice(this);
        if (band != null) {
            deviceID = band.getDeviceID();
        }
    }

    /**
     * Finds the tab views, gives them the asset font and the shared listener, and hides the
     * settings title. The listener is attached before a radio is checked at the end, so that check
     * shows the first fragment: settings on a new start-up, progress otherwise.
     */
    private void initUI() {
        Typeface face = Typeface.createFromAsset(this.getAssets(), "fonts/EurostileExtended-Roman-DTC.ttf");
        radio_progress = (RadioButton) findViewById(R.id.radio_progress);
        radio_progress.setTypeface(face);
        radio_progress.setOnCheckedChangeListener(myOnCheckedChangeListener);
        radio_activity = (RadioButton) findViewById(R.id.radio_activity);
        radio_activity.setTypeface(face);
        radio_activity.setOnCheckedChangeListener(myOnCheckedChangeListener);
        radio_settings = (RadioButton) findViewById(R.id.radio_settings);
        radio_settings.setTypeface(face);
        radio_settings.setOnCheckedChangeListener(myOnCheckedChangeListener);

        image_progress = (ImageView) findViewById(R.id.image_progress);
        image_activity = (ImageView) findViewById(R.id.image_activity);
        image_settings = (ImageView) findViewById(R.id.image_settings);

        text_settings = (TextView) findViewById(R.id.text_settings);
        text_settings.setOnClickListener(myOnClickListener);
        text_settings.setVisibility(View.GONE);

        if (isNewStartup) {
            radio_settings.setChecked(true);
        } else {
            radio_progress.setChecked(true);
        }
    }

    /**
     * Shared by the three tab radios. A checked tab hides the keyboard, switches its look and
     * shows its fragment; an unchecked one only switches its look. The first-start state is
     * cleared on the progress and activity tabs but not on settings, so settings keeps opening the
     * profile page until then.
     */
    private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_progress:
                    if (isChecked) {
                        KeyBoardHelper.hideKeyboard(MainActivity.this);
                        isNewStartup = false;

                        setRadioCheckState(radio_progress);
                        showFragmentProgress();

                    } else {
                        setRadioUnCheckState(radio_progress);
                    }
                    break;

                case R.id.radio_activity:
                    if (isChecked) {
                        KeyBoardHelper.hideKeyboard(MainActivity.this);
                        isNewStartup = false;

                        setRadioCheckState(radio_activity);
                        // For example, onProgressCheckBurn sets tab_activity to 1 and shows the
                        // fragment itself before checking this radio. Here the nonzero value skips
                        // showFragmentActivity and resets to 0, so a later normal tap shows the
                        // fragment again.
                        if (tab_activity == 0) {
                            showFragmentActivity();
                        } else {
                            tab_activity = 0;
                        }
                    } else {
                        setRadioUnCheckState(radio_activity);
                    }
                    break;

                case R.id.radio_settings:
                    if (isChecked) {
                        KeyBoardHelper.hideKeyboard(MainActivity.this);

                        setRadioCheckState(radio_settings);
                        // The settings title is visible only while the settings tab is checked;
                        // the unchecked branch hides it again.
                        text_settings.setVisibility(View.VISIBLE);

						/*当点击底部Radio切换到设置Fragment时
                        先判断是否为初次登录，即isNewStartup
						如果为初次登录时  显示的是ProfileFragment
						否则显示设置Fragment*/
                        if (isNewStartup) {
                            // On a new start-up, the profile page is shown, or added by tag,
                            // instead of the settings list.
                            Fragment fragment_profile = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_PROFILE");
                            if (fragment_profile == null) {
                                fragment_profile = new SettingsProfileFragment();
                                FragmentHelper.addFragment(fMgr, fragment_profile,
                                        "FRAGMENT_SETTINGS_PROFILE");
                            } else {
                                FragmentHelper.showFragment(fMgr, fragment_profile);
                            }
                        } else {
                            showFragmentSettings();
                        }
                    } else {
                        setRadioUnCheckState(radio_settings);
                        text_settings.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_settings:
                    KeyBoardHelper.hideKeyboard(MainActivity.this);
                    // Tapping the title ends the first-start state, so later visits to the
                    // settings tab go through showFragmentSettings.
                    isNewStartup = false;
                    // remove setting sons fragment, and show setting fragment
                    removeSettingSonFragmentAndShowSettingsFragment();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Called after the goal changes. It tells the progress and activity fragments to refresh if
     * they exist, and skips any not yet created.
     */
    @Override
    public void onGoalUpdate() {
        if (fMgr == null) {
            fMgr = getFragmentManager();
        }
        ProgressFragment fragment_progress = (ProgressFragment) fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
        if (fragment_progress != null) {
            fragment_progress.actionGoalUpdate();
        }
        ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
        if (fragment_activity != null) {
            fragment_activity.actionGoalUpdate();
        }
    }

    /**
     * Reads profileID again so later sync saves use the new profile, then refreshes the existing
     * progress and activity fragments.
     */
    @Override
    public void onProfileUpdate() {
        // reset profile
        profileID = SyncHelper.initProfileID(this);
        ProgressFragment fragment_progress = (ProgressFragment) fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
        if (fragment_progress != null) {
            fragment_progress.actionProfileUpdate();
        }
        ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
        if (fragment_activity != null) {
            fragment_activity.actionProfileUpdate();
        }
    }

    @Override
    public void onAlarmUpdate() {

    }

    /**
     * Opens the activity tab on the step view, tab 2. A new ActivityFragment receives the tab
     * through KEY_TAB; an existing one is shown and switched by clickProgressStep. The radio is
     * checked last, so the listener restyles the tabs while tab_activity stops it from showing the
     * fragment a second time.
     */
    @Override
    public void onProgressCheckSteps() {
        tab_activity = 2;
        if (fMgr == null) {
            fMgr = getFragmentManager();
        }
        ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
        if (fragment_activity == null) {
            fragment_activity = new ActivityFragment();
            Bundle args = new Bundle();
            args.putInt("KEY_TAB", tab_activity);
            fragment_activity.setArguments(args);
            FragmentHelper.hideAllFragment(fMgr);
            FragmentHelper.addFragment(fMgr, fragment_activity, "FRAGMENT_ACTIVITY");
        } else {
            FragmentHelper.showFragment(fMgr, fragment_activity);
            fragment_activity.clickProgressStep();
        }
        radio_activity.setChecked(true);
    }

    /**
     * Same flow as onProgressCheckSteps, but with tab 1 and clickProgressCalories for an existing
     * fragment.
     */
    @Override
    public void onProgressCheckBurn() {
        tab_activity = 1;
        if (fMgr == null) {
            fMgr = getFragmentManager();
        }
        ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
        if (fragment_activity == null) {
            fragment_activity = new ActivityFragment();
            Bundle args = new Bundle();
            args.putInt("KEY_TAB", tab_activity);
            fragment_activity.setArguments(args);
            FragmentHelper.hideAllFragment(fMgr);
            FragmentHelper.addFragment(fMgr, fragment_activity, "FRAGMENT_ACTIVITY");
        } else {
            FragmentHelper.showFragment(fMgr, fragment_activity);
            fragment_activity.clickProgressCalories();
        }
        radio_activity.setChecked(true);
    }

    /**
     * Same flow as onProgressCheckSteps, but with tab 3 and clickProgressSleep for an existing
     * fragment.
     */
    @Override
    public void onProgressCheckSleep() {
        tab_activity = 3;
        if (fMgr == null) {
            fMgr = getFragmentManager();
        }
        ActivityFragment fragment_activity = (ActivityFragment) fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");

        if (fragment_activity == null) {
            fragment_activity = new ActivityFragment();
            Bundle args = new Bundle();
            args.putInt("KEY_TAB", tab_activity);
            fragment_activity.setArguments(args);
            FragmentHelper.hideAllFragment(fMgr);
            FragmentHelper.addFragment(fMgr, fragment_activity, "FRAGMENT_ACTIVITY");
        } else {
            FragmentHelper.showFragment(fMgr, fragment_activity);
            fragment_activity.clickProgressSleep();
        }
        radio_activity.setChecked(true);
    }

    /**
     * Ends the first-start flow and moves to the progress tab. isNewStartup is cleared before the
     * radio is checked, so later visits to the settings tab show the settings list instead of the
     * profile page.
     */
    @Override
    public void onNewStartFinish() {
        isNewStartup = false;
        radio_progress.setChecked(true);
    }
}
