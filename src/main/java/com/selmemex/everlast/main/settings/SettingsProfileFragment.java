/*
 * Shows and edits one user profile (name, gender, language, height, weight and a daily begin and
 * end hour) together with two app-wide preferences, the unit system and the 12- or 24-hour
 * display, and writes them back on save. On creation it reads the current profile name from the
 * "KEY_EVER_LAST" preferences, builds the views and wheel adapters in initUI, then fills them from
 * the stored unit and time-display codes and the matching database row. Every click goes through
 * one listener, which records the tapped field in clickSelectType or clickTimeType and opens
 * either the one-wheel select layout or the two-wheel time layout; the commit buttons read the
 * wheel index back into the field. Saving converts the shown values back to metric and an integer
 * hour, inserts or updates the profile by name, stores the preferences, then either moves on to
 * the goal screen on first startup or shows a toast, and finally notifies the host activity.
 */
package com.selmemex.everlast.main.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.everlast.R;
import com.selmemex.everlast.been.Profile;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.global.Global;
import com.selmemex.everlast.helper.CalculateHelper;
import com.selmemex.everlast.helper.FragmentHelper;
import com.selmemex.everlast.helper.KeyBoardHelper;
import com.selmemex.everlast.helper.WheelHelper;
import com.selmemex.everlast.main.ActivityFragment;
import com.selmemex.everlast.main.MainActivity;
import com.selmemex.everlast.splash.BluetoothActivity;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * The host activity must implement OnProfileUpdateListener, or onAttach throws. Every view field
 * is assigned in initUI during onCreateView, so all the action methods assume the view already
 * exists.
 */
public class SettingsProfileFragment extends Fragment {

	/**
	 * fragment pass the update data to settingFragment
	 */
	public interface OnProfileUpdateListener {
		/**
		 * Called by actionSave once the profile row and the preferences have been written, on both
		 * the first-startup and the normal path.
		 */
		public void onProfileUpdate();
	}
	/**
	 * Set in onAttach from the host activity. actionSave calls it with no null check, so saving
	 * relies on onAttach having run first.
	 */
	private OnProfileUpdateListener mCallback;
	/**
	 * Opened in onCreateView; saveMeasureData and initProfileData reopen it if it is still null.
	 * The keys are "KEY_PROFILE_NAME", "KEY_UNIT" (0 metric, 1 imperial) and "KEY_TIME_DISPLAY" (1
	 * for 12-hour, 2 for 24-hour).
	 */
	private SharedPreferences mPrefs = null;
	
	/**
	 * Name of the profile to load. It is read once in onCreateView, with "NAME" as the fallback
	 * when no name has been saved, and initProfileData looks up the database row by this value.
	 */
	private String profile_name = null;
	//for time select type
	private int clickTimeType = 0;//0: default, 1: begin, 2: end
	/**
	 * Set by the click listener before the one-wheel layout opens, and actionClickSelectCommit
	 * dispatches on it. wheel_select is shared by three adapters, so this value decides which
	 * array the chosen index is read against.
	 */
	private int clickSelectType = 0;//0: default, 1: language, 2: units, 3: time dispaly
	
	/**
	 * wheel_hour and wheel_minute sit in view_time; wheel_select sits in view_select and gets the
	 * language, unit or time-display adapter each time it opens. In 12-hour mode wheel_minute
	 * shows the ARRAY_AM_PM entries instead of minutes.
	 */
	private WheelView wheel_hour, wheel_minute, wheel_select;
	/**
	 * The two wheel layouts. Each open action hides the other layout first, so only one is visible
	 * at a time.
	 */
	private View view_time, view_select;
	/**
	 * Placeholder layouts shown instead of the value text while a setting has no value yet. The
	 * matching init or commit hides the placeholder and shows the text view.
	 */
	private View view_label_language, view_label_unit, view_label_time_display;
	/**
	 * The texts of text_unit and text_time_display are compared with the ARRAY_UNIT and
	 * ARRAY_TIME_DISPLAY entries to decide the unit and the clock mode, so they should only be set
	 * from those arrays.
	 */
	private TextView text_name, text_language, text_unit, text_time_display; 
	/**
	 * Each holds an hour, a colon, then a minute part, followed in 12-hour mode by an ARRAY_AM_PM
	 * entry. Saving reads the hour from the first two characters, while the wheels split the text
	 * at the colon.
	 */
	private TextView text_time_begin, text_time_end;
	/**
	 * Their text is parsed after commas are replaced by dots, so both decimal separators are
	 * accepted. The shown value follows the current unit, and saving converts imperial values with
	 * CalculateHelper before writing.
	 */
	private EditText edit_height, edit_weight;
	/**
	 * Gender is saved as 1 when radio_man is checked and 0 when radio_woman is checked. initUI
	 * checks radio_man by default.
	 */
	private RadioButton radio_man, radio_woman;
	/**
	 * Built once in initUI. adapter_unit and adapter_time_display wrap ARRAY_UNIT and
	 * ARRAY_TIME_DISPLAY, so those arrays must be filled before these adapters are created.
	 */
	private ArrayWheelAdapter<String> adapter_language, adapter_hour_23, adapter_hour_24, adapter_minute,
	adapter_am_pm, adapter_hour_12, adapter_time_display, adapter_unit;
	
	/**
	 * Labels whose text switches between the cm/kg strings and the feet/lbs strings whenever the
	 * unit is initialised or changed.
	 */
	private TextView text_label_height, text_label_weight;
	
	/**
	 * The order matters: the preferences and profile name are read first, then initUI finds every
	 * view and fills ARRAY_UNIT and ARRAY_TIME_DISPLAY, and only after that can initProfileData
	 * write into those views and compare against those arrays.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_profile_, container, false);
		//get current profile name
		mPrefs = getActivity().getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		profile_name = mPrefs.getString("KEY_PROFILE_NAME", "NAME");
		System.out.println("save name: " + profile_name);
		initUI(view);
		
		initProfileData();
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * The activity that hosts this fragment must implement
	 * OnProfileUpdateListener in order to receive update callbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		// The cast fails at attach time, so a host that lacks the interface is caught before Save
		// is ever pressed.
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Keep the host as listener so we can send events to it
			mCallback = (OnProfileUpdateListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnUpdateListener");
		}
	}

	/**
	 * Decides by MainActivity.getIsNewStartup(). When it is true, it starts BluetoothActivity and
	 * finishes the host activity; otherwise it hands back-navigation to FragmentHelper. Nothing
	 * typed on this screen is saved on either path.
	 */
	private void actionBack() {
		//is new start up, jump to bluetooth page
		boolean is_new_startup = MainActivity.getIsNewStartup();
		Log.i(this.getTag(), "is new start up: " + is_new_startup);
		if (is_new_startup) {
			Intent mIntent = new Intent(getActivity(), BluetoothActivity.class);
			getActivity().startActivity(mIntent);
			// 结束当前Activity
			getActivity().finish();
		} else {
			FragmentHelper.actionBack(getActivity(), this);
		}
	}

	/**
	 * Runs saveProfileToDB and then saveMeasureData. On first startup it then replaces this
	 * fragment with SettingsGoalFragment instead of showing the success toast. The listener is
	 * called on both paths after the data is written. A height or weight that is not a number
	 * makes parseDouble throw inside saveProfileToDB, before anything is written.
	 */
	private void actionSave() {
		// save profile & measure data
		saveProfileToDB();
		saveMeasureData();

		// is first start up
		boolean is_new_startup = MainActivity.getIsNewStartup();
		Log.i(this.getTag(), "is new start up: " + is_new_startup);
		if (is_new_startup) {
			// change to goal fragment
			FragmentManager fMgr = getActivity().getFragmentManager();
			FragmentHelper.removeFragment(fMgr, this);
			FragmentHelper.addFragment(fMgr, new SettingsGoalFragment(),
					"FRAGMENT_SETTINGS_GOAL");
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.Save_succeeded), Toast.LENGTH_SHORT)
					.show();
		}
		mCallback.onProfileUpdate();
	}
	
	/**
	 * Builds a fresh Profile from the screen texts rather than editing the loaded one, so every
	 * stored field comes from what is shown. The name is the lookup key for insert-or-update, and
	 * the lookup uses the name now shown, not profile_name, so after a rename the row loaded under
	 * the old name is not the one checked.
	 */
	private void saveProfileToDB(){
		//create profile, set properties
		Profile profile = new Profile();
		//set profile data: 1 male, 0 female
		if (radio_man.isChecked()) {
			profile.setGender(1);
		} else if (radio_woman.isChecked()){
			profile.setGender(0);
		}
		//set name
		String name = text_name.getText().toString();
		profile.setName(name);
		//set language
		profile.setLanguage(text_language.getText().toString());
		//set height
		String unit = text_unit.getText().toString();
		String heightStr = edit_height.getText().toString();
		//is not null and not empty
		if (heightStr != null && !heightStr.equals("")) {
			// Commas are replaced by dots, so "172,5" parses as 172.5. In imperial mode the number
			// is taken as feet and stored after CalculateHelper.feetToCm.
			double height = Double.parseDouble(heightStr.replaceAll(",", "."));
			// Imperial is recognised only by an exact text match with ARRAY_UNIT[1]; any other
			// unit text stores the number unconverted.
			if (unit.equals(ARRAY_UNIT[1])) {
				//feet to cm
				double height_cm = CalculateHelper.feetToCm(height);
				profile.setHeight(height_cm);
			} else {
				profile.setHeight(height);
			} 
		} 
		//set weight
		String weightStr = edit_weight.getText().toString();
		//is not null and not empty
		if (weightStr != null && !weightStr.equals("")) {
			// Same comma handling as height; in imperial mode the value is taken as pounds and
			// converted with CalculateHelper.LbsToKg.
			double weight = Double.parseDouble(weightStr.replaceAll(",", "."));
			if (unit.equals(ARRAY_UNIT[1])) {
				//lbs to kg
				double weight_kg = CalculateHelper.LbsToKg(weight);
				profile.setWeight(weight_kg);
			} else {
				profile.setWeight(weight);
			} 
		} 
		//set time_begin
		String time_begin = text_time_begin.getText().toString();
		if (time_begin != null && !time_begin.equals("")) {
			// Only the first two characters are parsed as the hour, and 12 is added when the text
			// contains the second ARRAY_AM_PM entry. So "07:00" followed by that entry is stored
			// as 19, and "07:00" alone is stored as 7. A one-digit hour such as "7:00" would make
			// parseInt fail on "7:". Minutes are dropped, since only the hour is stored.
			String hourStr = time_begin.substring(0, 2);
			int hour = Integer.parseInt(hourStr);
			//pm +12
			if (time_begin.contains(Global.ARRAY_AM_PM[1])) {
				hour += 12;
			}
			profile.setDatetimeBegin(hour);
		}	
		//set time_end
		String time_end = text_time_end.getText().toString();
		// Parsed the same way as the begin time and stored as the end hour.
		if (time_end != null && !time_end.equals("")) {
			String hourStr = time_end.substring(0, 2);
			int hour = Integer.parseInt(hourStr);
			//pm +12
			if (time_end.contains(Global.ARRAY_AM_PM[1])) {
				hour += 12;
			}
			profile.setDatetimeEnd(hour);
		}
		//check the profile is already existed
		Profile temp = DatabaseProvider_public.queryProfile(getActivity(), name);
		System.out.println("text name:" + text_name.getText().toString());
		//is new profile,insert
		if (temp == null) {	
			System.out.println("insert");
			DatabaseProvider_public.insertProfile(getActivity(), profile);
		} else {//already exist, update
			System.out.println("update");
			DatabaseProvider_public.updateProfile(getActivity(), name, profile);
		}

	}
	
	/**
	 * Stores the shown name as KEY_PROFILE_NAME, so the next onCreateView loads this profile, plus
	 * the unit and time-display codes that initUnit and initTimeDisplay read back. commit writes
	 * synchronously, so the values are stored before actionSave notifies the host.
	 */
	private void saveMeasureData(){
		if (mPrefs == null) {
			mPrefs = getActivity().getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = mPrefs.edit();
		//set name
		editor.putString("KEY_PROFILE_NAME", text_name.getText().toString());
		//set unit: 0 metric, 1 imperial
		String unit = text_unit.getText().toString();
		// Any text other than ARRAY_UNIT[1], including an unset unit, is saved as metric (0).
		if (unit.equals(ARRAY_UNIT[1])) {
			editor.putInt("KEY_UNIT", 1);
			Log.i(this.getTag(), "save UNIT_IMPERIAL");
		} else {
			editor.putInt("KEY_UNIT", 0);
			Log.i(this.getTag(), "save UNIT_METRIC");
		}
		//set time dipslay: 1 for 12 hour, 2 for 24 hour
		String time_display = text_time_display.getText().toString();
		// Only an exact match with the 12-hour label saves 1; anything else, including an unset
		// display, saves 2.
		if (time_display.equals(ARRAY_TIME_DISPLAY[0])) {
			editor.putInt("KEY_TIME_DISPLAY", 1);
		} else {
			editor.putInt("KEY_TIME_DISPLAY", 2);
		}
		editor.commit();
	}
	
	/**
	 * Changes only text_name, and only when Commit is pressed with non-empty input. The name
	 * reaches the database and preferences later, when Save runs. The dialog's edit box starts
	 * empty rather than showing the current name.
	 */
	private void actionClickName() {
		final EditText edit_name = new EditText(getActivity());
		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.Enter_your_name)
		.setView(edit_name)
		.setPositiveButton(R.string.Commit,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//hide the keyboard
				KeyBoardHelper.hideKeyboard(getActivity());
				//get the edit tetx
				String name = edit_name.getEditableText().toString();
				// Empty input keeps the previous name and only shows a toast.
				if (!name.equals("")) {
					text_name.setText(name);
				} else {
					Toast.makeText(getActivity(),
							R.string.name_can_not_be_empty, Toast.LENGTH_SHORT).show();
				}
			}
		})
		.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//hide the keyboard
				KeyBoardHelper.hideKeyboard(getActivity());
			}
		}).show();
	}

	//click time view - begin or end
	private void actionClickTime() {
		//hide select view before time view show
		hideWheel(view_select);
		//if 24 hour, no am & hm wheels
		String timeDisplay = text_time_display.getText().toString();
		// Picks adapters by the display text. 24-hour mode, and any text matching neither label,
		// uses hour and minute wheels, with ARRAY_HOUR_23 for the begin time and ARRAY_HOUR_24 for
		// the end time. 12-hour mode pairs ARRAY_HOUR_12 with ARRAY_AM_PM on the minute wheel.
		// Each branch splits the field text at the first colon; a text without a colon makes
		// indexOf return -1, and substring then throws.
		if (timeDisplay != null) {
			//24 hour
			if (timeDisplay.equals(ARRAY_TIME_DISPLAY[1])) {
				if (clickTimeType == 1) {//begin time
					wheel_hour.setViewAdapter(adapter_hour_23);
					wheel_minute.setViewAdapter(adapter_minute);
					String time = text_time_begin.getText().toString();
					//substring func input num shoud be the location,not the count
					int index = time.indexOf(":");
					// For "07:30" the colon is at index 2, giving "07" for the hour wheel and "30"
					// for the minute wheel.
					String hourStr = time.substring(0, index);
					String minuteStr = time.substring(index + 1, time.length());
					WheelHelper.setWheelCurrentItem(hourStr, Global.ARRAY_HOUR_23, wheel_hour);
					WheelHelper.setWheelCurrentItem(minuteStr, Global.ARRAY_MINUTE_ONE, wheel_minute);
				} else if (clickTimeType == 2) {//end time
					wheel_hour.setViewAdapter(adapter_hour_24);
					wheel_minute.setViewAdapter(adapter_minute);
					String time = text_time_end.getText().toString();
					//substring func input num shoud be the location,not the count
					int index = time.indexOf(":");
					String hourStr = time.substring(0, index);
					String minuteStr = time.substring(index + 1, time.length());
					WheelHelper.setWheelCurrentItem(hourStr, Global.ARRAY_HOUR_24, wheel_hour);
					WheelHelper.setWheelCurrentItem(minuteStr, Global.ARRAY_MINUTE_ONE, wheel_minute);
				}
			} else if (timeDisplay.equals(ARRAY_TIME_DISPLAY[0])) {//12 hour
				wheel_hour.setViewAdapter(adapter_hour_12);
				wheel_minute.setViewAdapter(adapter_am_pm);
				if (clickTimeType == 1) {//begin time
					String time = text_time_begin.getText().toString();
					//hour, 1-12
					//substring func input num shoud be the location,not the count
					int index = time.indexOf(":");
					String hourStr = time.substring(0, index);
					// In 12-hour mode the part after the colon is the minute text plus the AM/PM
					// suffix, and that whole remainder is what gets passed to WheelHelper together
					// with ARRAY_AM_PM.
					String amPmStr = time.substring(index + 1, time.length());
					//am & pm
					WheelHelper.setWheelCurrentItem(hourStr, Global.ARRAY_HOUR_12, wheel_hour);
					WheelHelper.setWheelCurrentItem(amPmStr, Global.ARRAY_AM_PM, wheel_minute);
				} else if (clickTimeType == 2) {//end time
					String time = text_time_end.getText().toString();
					//substring func input num shoud be the location,not the count
					int index = time.indexOf(":");
					String hourStr = time.substring(0, index);
					String amPmStr = time.substring(index + 1, time.length());
					//am & pm
					WheelHelper.setWheelCurrentItem(hourStr, Global.ARRAY_HOUR_12, wheel_hour);
					WheelHelper.setWheelCurrentItem(amPmStr, Global.ARRAY_AM_PM, wheel_minute);
				}
			} else {//default, 24 hour
				// Handled the same way as the 24-hour branch; reached when the display text
				// matches neither label, such as while the time-display placeholder is showing.
				if (clickTimeType == 1) {//begin time
					wheel_hour.setViewAdapter(adapter_hour_23);
					wheel_minute.setViewAdapter(adapter_minute);
					String time = text_time_begin.getText().toString();
					//substring func input num shoud be the location,not the count
					int index = time.indexOf(":");
					String hourStr = time.substring(0, index);
					String minuteStr = time.substring(index + 1, time.length());
					WheelHelper.setWheelCurrentItem(hourStr, Global.ARRAY_HOUR_23, wheel_hour);
					WheelHelper.setWheelCurrentItem(minuteStr, Global.ARRAY_MINUTE_ONE, wheel_minute);
				} else if (clickTimeType == 2) {//end time
					wheel_hour.setViewAdapter(adapter_hour_24);
					wheel_minute.setViewAdapter(adapter_minute);
					String time = text_time_end.getText().toString();
					//substring func input num shoud be the location,not the count
					int index = time.indexOf(":");
					String hourStr = time.substring(0, index);
					String minuteStr = time.substring(index + 1, time.length());
					WheelHelper.setWheelCurrentItem(hourStr, Global.ARRAY_HOUR_24, wheel_hour);
					WheelHelper.setWheelCurrentItem(minuteStr, Global.ARRAY_MINUTE_ONE, wheel_minute);
				}
			}
		}
		//show time view
		showWheel(view_time, wheel_hour, wheel_minute);
	}
	
	//click select view - language
	private void actionClickLanguage() {
		//hide time view before select view show
		hideWheel(view_time);
		//select view show
		wheel_select.setViewAdapter(adapter_language);
		//language is hidden, get language string
		String language = text_language.getText().toString();
		// The wheel is positioned from the shown language before the layout appears, so committing
		// without scrolling maps back to the entry WheelHelper selected.
		WheelHelper.setWheelCurrentItem(language, Global.ARRAY_LANGUAGE, wheel_select);
		showWheel(view_select);
	}

	//click select view - unit
	private void actionClickUnit() {
		//hide time view before select view show
		hideWheel(view_time);
		//select view show 
		wheel_select.setViewAdapter(adapter_unit);
		// ARRAY_UNIT is this fragment's own resource-based array, so the same array backs the
		// adapter, this preselection and the lookup in actionClickUnitCommit.
		String unit = text_unit.getText().toString();
		WheelHelper.setWheelCurrentItem(unit, ARRAY_UNIT, wheel_select);
		showWheel(view_select);
	}

	//click select view - time display
	private void actionClickTimeDisplay() {
		//hide time view before select view show
		hideWheel(view_time);
		//select view show 
		wheel_select.setViewAdapter(adapter_time_display);
		// Preselected from ARRAY_TIME_DISPLAY, the same array actionClickTimeDisplayCommit indexes
		// on commit.
		String timeDisplay = text_time_display.getText().toString();
		WheelHelper.setWheelCurrentItem(timeDisplay, ARRAY_TIME_DISPLAY, wheel_select);
		showWheel(view_select);
	}

	//select view: language, unit, time dispaly click commit 
	private void actionClickSelectCommit() {
		// Hides the layout first, then applies the wheel index to the array chosen by
		// clickSelectType; with a value of 0 the click only hides the layout.
		hideWheel(view_select);
		if (clickSelectType == 1) {//language
			actionClickLanguageCommit();
		} else if (clickSelectType == 2) {//units
			actionClickUnitCommit();
		} else if (clickSelectType == 3) {//time dispaly
			actionClickTimeDisplayCommit();
		}
	}
	
	//select view - language click commit
	private void actionClickLanguageCommit() {
		// Hiding the placeholder and showing the text marks the language as set from now on. The
		// index from wheel_select is read against Global.ARRAY_LANGUAGE, the array behind
		// adapter_language.
		view_label_language.setVisibility(View.GONE);
		text_language.setVisibility(View.VISIBLE);
		String language = Global.ARRAY_LANGUAGE[wheel_select.getCurrentItem()];
		text_language.setText(language);
	}
	
	//select view - unit click commit
	private void actionClickUnitCommit() {
		view_label_unit.setVisibility(View.GONE);
		text_unit.setVisibility(View.VISIBLE);
		// The old unit is read before the text changes, so the height and weight fields can be
		// converted into the new system and still describe the same amount.
		String originalUnit = text_unit.getText().toString();
		String unit = ARRAY_UNIT[wheel_select.getCurrentItem()];
		text_unit.setText(unit);
		//set hint for units' change
		if (unit.equals(ARRAY_UNIT[0])) {
			// The labels follow the chosen unit even when it has not changed. The values below are
			// converted only when the unit actually differs and the old text was one of the two
			// known labels.
			text_label_height.setText(getString(R.string.height_cm));
			text_label_weight.setText(getString(R.string.Weight_kg));
		} else if (unit.equals(ARRAY_UNIT[1])) {
			text_label_height.setText(getString(R.string.height_feet));
			text_label_weight.setText(getString(R.string.Weight_lbs));
		}
		//exchange the units' value
		if (originalUnit != null && unit != null && !originalUnit.equals(unit)) {
			//from metric to imperial  
			if (originalUnit.equals(ARRAY_UNIT[0])) {
				//height change
				String height = edit_height.getText().toString().replaceAll(",", ".");
				// Metric to imperial: centimetres go through cmToFeet and kilograms through
				// kgToLbs. The result is formatted with Global.df_double_1, and commas are turned
				// back into dots so the next parse accepts it.
				if (height != null && !height.equals("")) {
					double height_cm = Double.parseDouble(height);
					double height_feet = CalculateHelper.cmToFeet(height_cm);
					edit_height.setText(Global.df_double_1.format(height_feet).replaceAll(",", "."));
				}
				//weight change
				String weight = edit_weight.getText().toString().replaceAll(",", ".");
				if (weight != null && !weight.equals("")) {
					double weight_kg = Double.parseDouble(weight);
					double weight_lbs = CalculateHelper.kgToLbs(weight_kg);
					edit_weight.setText(Global.df_double_1.format(weight_lbs).replaceAll(",", "."));
				}
			//from imperial to metric	
			} else if (originalUnit.equals(ARRAY_UNIT[1])) {
				//height change
				String height = edit_height.getText().toString().replaceAll(",", ".");
				// Imperial to metric: the shown feet and pounds become centimetres and kilograms
				// through feetToCm and LbsToKg, formatted the same way.
				if (height != null && !height.equals("")) {
					double height_feet = Double.parseDouble(height);
					double height_cm = CalculateHelper.feetToCm(height_feet);
					edit_height.setText(Global.df_double_1.format(height_cm).replaceAll(",", "."));
				}
				//weight change
				String weight = edit_weight.getText().toString().replaceAll(",", ".");
				if (weight != null && !weight.equals("")) {
					double weight_lbs = Double.parseDouble(weight);
					double weight_kg = CalculateHelper.LbsToKg(weight_lbs);
					edit_weight.setText(Global.df_double_1.format(weight_kg).replaceAll(",", "."));
				}
			}
		}
	}
	
	//select view - time display click commit
	private void actionClickTimeDisplayCommit() {
		// Rewrites both time fields through CalculateHelper.hour24To12 or hour12To24, so they are
		// in the format that actionClickTime and actionTimeCommit expect for the new mode. The
		// conversion runs whether or not the chosen mode differs from the previous one.
		view_label_time_display.setVisibility(View.GONE);
		text_time_display.setVisibility(View.VISIBLE);
		String timeDisplay = ARRAY_TIME_DISPLAY[wheel_select.getCurrentItem()];
		text_time_display.setText(timeDisplay);
		//change the begin & end time value
		if (timeDisplay.equals(ARRAY_TIME_DISPLAY[0])) {//12 hour
			//begin
			String timeBegin = text_time_begin.getText().toString();
			//hour 24 to 12
			text_time_begin.setText(CalculateHelper.hour24To12(timeBegin));
			//end
			String timeEnd = text_time_end.getText().toString();
			//hour 24 to 12
			text_time_end.setText(CalculateHelper.hour24To12(timeEnd));
		} else if (timeDisplay.equals(ARRAY_TIME_DISPLAY[1])) {//24 hour
			//begin
			String timeBegin = text_time_begin.getText().toString();
			//hour 12 to 24
			text_time_begin.setText(CalculateHelper.hour12To24(timeBegin));
			//end
			String timeEnd = text_time_end.getText().toString();
			//hour 12 to 24
			text_time_end.setText(CalculateHelper.hour12To24(timeEnd));
		}
	}
	
	//two wheel view: hour & minute click commit
	private void actionTimeCommit() {
		//hide time layout
		hideWheel(view_time);
		//get time display type: 12 or 24
		String timeDisplay = text_time_display.getText().toString();
		// Reads the wheel indices against the same arrays that actionClickTime attached, choosing
		// them by the same display text and clickTimeType, so each index maps to the entry the
		// user saw. In 12-hour mode the minutes are fixed at "00" and the second wheel supplies
		// the suffix, so hour entry H with suffix S becomes "H:00S".
		if (timeDisplay != null) {
			//24 hour
			if (timeDisplay.equals(ARRAY_TIME_DISPLAY[1])) {
				if (clickTimeType == 1) {//begin time
					// The begin and end times use different hour arrays, matching the adapters
					// that actionClickTime set for each.
					String hour = Global.ARRAY_HOUR_23[wheel_hour.getCurrentItem()];
					String minute = Global.ARRAY_MINUTE_ONE[wheel_minute.getCurrentItem()];
					text_time_begin.setText(hour + ":" + minute);
				} else if (clickTimeType == 2) {//end time
					String hour = Global.ARRAY_HOUR_24[wheel_hour.getCurrentItem()];
					String minute = Global.ARRAY_MINUTE_ONE[wheel_minute.getCurrentItem()];
					text_time_end.setText(hour + ":" + minute);
				}
			} else if (timeDisplay.equals(ARRAY_TIME_DISPLAY[0])) {//12 hour
				if (clickTimeType == 1) {//begin time
					String hour = Global.ARRAY_HOUR_12[wheel_hour.getCurrentItem()];
					String am_pm = Global.ARRAY_AM_PM[wheel_minute.getCurrentItem()];
					text_time_begin.setText(hour + ":" + "00" + am_pm);
				} else if (clickTimeType == 2) {//end time
					String hour = Global.ARRAY_HOUR_12[wheel_hour.getCurrentItem()];
					String am_pm = Global.ARRAY_AM_PM[wheel_minute.getCurrentItem()];
					text_time_end.setText(hour + ":" + "00" + am_pm);
				}
			} else {//default, 24 hour
				if (clickTimeType == 1) {//begin time
					String hour = Global.ARRAY_HOUR_23[wheel_hour.getCurrentItem()];
					String minute = Global.ARRAY_MINUTE_ONE[wheel_minute.getCurrentItem()];
					text_time_begin.setText(hour + ":" + minute);
				} else if (clickTimeType == 2) {//end time
					String hour = Global.ARRAY_HOUR_24[wheel_hour.getCurrentItem()];
					String minute = Global.ARRAY_MINUTE_ONE[wheel_minute.getCurrentItem()];
					text_time_end.setText(hour + ":" + minute);
				}
			}	
		}
	}
	
	/**
	 * show wheel view's layout 
	 */
	public static void showWheel(View view_wheel) {
		// Makes the layout visible only when it is not already shown. isShown is also false while
		// any ancestor is hidden.
		if (view_wheel != null && view_wheel.isShown() == false) {
			view_wheel.setVisibility(View.VISIBLE);	
		}
	}
	/**
	 * Behaves like the one-argument version; the wheels stay wherever the caller put them, which
	 * actionClickTime relies on after preselecting them.
	 */
	public static void showWheel(View view_wheel, WheelView wheel1, WheelView wheel2) {
		if (view_wheel != null && view_wheel.isShown() == false) {
			view_wheel.setVisibility(View.VISIBLE);	
		}
	}
	/**
	 * Also resets each of the three wheels to its first item, but only when the layout was not
	 * already shown.
	 */
	public static void showWheel(View view_wheel, WheelView wheel1, WheelView wheel2, WheelView wheel3) {
		if (view_wheel != null && view_wheel.isShown() == false) {
			view_wheel.setVisibility(View.VISIBLE);	
			wheel1.setCurrentItem(0);
			wheel2.setCurrentItem(0);
			wheel3.setCurrentItem(0);
		}
	}
	/**
	 * hide wheel view's layout 
	 */
	public static void hideWheel(View view_wheel) {
		// GONE removes the layout from the flow so it takes no space, and the isShown check makes
		// a repeated call do nothing.
		if (view_wheel != null && view_wheel.isShown() == true) {
			view_wheel.setVisibility(View.GONE);
		}
	}
	
	/*
	 * check date: begin, end
	 */
	public static boolean checkDatatime(String datetime_begin, String datetime_end) {
		// Valid only when both strings are present and the end hour is strictly later. The hour is
		// the first two characters, plus 12 when the second ARRAY_AM_PM entry appears. So begin
		// "09:00" with that suffix (21) and end "10:00" without it (10) is invalid, while "07:00"
		// to "22:00" is valid. Minutes are ignored, so equal hours are invalid.
		boolean valid = true;
		if (datetime_begin == null || datetime_end == null) {
			valid = false;
		} else {
			//end > begin
			String hour_begin = datetime_begin.substring(0, 2);
			String hour_end = datetime_end.substring(0, 2);
			int begin = Integer.parseInt(hour_begin);
			if (datetime_begin.contains(Global.ARRAY_AM_PM[1])) {
				begin += 12;
			}
			int end = Integer.parseInt(hour_end);
			if (datetime_end.contains(Global.ARRAY_AM_PM[1])) {
				end += 12;
			}
			if (end <= begin) {//invalid
				valid = false;
			}
		}
		return valid;
	}
	
	//init data of profile
	private void initProfileData() {
		// The unit and display codes are read first because they decide how stored values are
		// shown. Metric shows the stored height and weight as they are, imperial converts them
		// with cmToFeet and kgToLbs, and code 1 or 2 picks 12- or 24-hour text.
		if (mPrefs == null) {
			mPrefs = getActivity().getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		}
		//update units view
		int unit = initUnit(mPrefs);
		//update time display view
		int timeDisplay = initTimeDisplay(mPrefs);
		//get current profile name
		String nameQuery = profile_name;
		// Looked up by the name read from preferences. With no matching row the fields get
		// defaults: the NAME string resource, male, empty height and weight, and the value7 and
		// value10 string resources as the times.
		Profile profile = DatabaseProvider_public.queryProfile(getActivity(), nameQuery);
		//is existed profile
		if (profile != null) {
			System.out.println(profile.getID() + "," + profile.getName() + ", " + 
					profile.getGender() + ", " + profile.getHeight() + ", " +
					profile.getWeight());
			//name
			String name = profile.getName();
			text_name.setText(name);
			String language = profile.getLanguage();
			// An empty or null language shows the placeholder layout instead of an empty text.
			if (language != null && !language.equals("")) {
				view_label_language.setVisibility(View.GONE);
				text_language.setVisibility(View.VISIBLE);
				text_language.setText(profile.getLanguage());
			} else {
				view_label_language.setVisibility(View.VISIBLE);
				text_language.setVisibility(View.GONE);
			}
			//gender
			int gender = profile.getGender();
			// Any gender value other than 1 checks radio_woman.
			if (gender == 1) {
				radio_man.setChecked(true);
			} else {
				radio_woman.setChecked(true);
			}
			//height
			double height = profile.getHeight();
			// A height of zero is treated as unset and leaves the field as initUI left it; weight
			// below is handled the same way.
			if (height != 0) {
				//metric
				if (unit == 0) {
					edit_height.setText(Global.df_double_1.format(height).replaceAll(",", "."));
				//imperial, change from cm to feet
				} else {
					double height_feet = CalculateHelper.cmToFeet(height);
					edit_height.setText(Global.df_double_1.format(height_feet).replaceAll(",", "."));
				}
			}
			//weight
			double weight = profile.getWeight();
			if (weight != 0) {
				//metric
				if (unit == 0) {
					edit_weight.setText(Global.df_double_1.format(weight).replaceAll(",", "."));
					//imperial, change from kg to lbs
					} else {
						double weight_lbs = CalculateHelper.kgToLbs(weight);
						edit_weight.setText(Global.df_double_1.format(weight_lbs).replaceAll(",", "."));
					}
			}
			//time
			if (timeDisplay == 2) {
				// Code 2 shows the stored hour directly. The minute part is always the first
				// ARRAY_MINUTE_ONE entry, since only whole hours are stored.
				text_time_begin.setText(Global.df_int_2.format(profile.getDatetimeBegin()) + ":" + Global.ARRAY_MINUTE_ONE[0]);
				text_time_end.setText(Global.df_int_2.format(profile.getDatetimeEnd()) + ":" + Global.ARRAY_MINUTE_ONE[0]);
			} else if (timeDisplay == 1) {
				// Hours above 12 lose 12 and get the second ARRAY_AM_PM entry, so a stored 19 is
				// shown as 7 with that suffix. Hours of 12 or less keep their number and get the
				// first entry, so 9 shows as 9 with the first suffix.
				int hour_begin = profile.getDatetimeBegin();
				if (hour_begin > 12) {
					hour_begin -= 12;
					text_time_begin.setText(Global.df_int_2.format(hour_begin) + ":" + Global.ARRAY_MINUTE_ONE[0] + Global.ARRAY_AM_PM[1]);
				} else {
					text_time_begin.setText(Global.df_int_2.format(hour_begin) + ":" + Global.ARRAY_MINUTE_ONE[0] + Global.ARRAY_AM_PM[0]);
				}
				int hour_end = profile.getDatetimeEnd();
				if (hour_end > 12) {
					hour_end -= 12;
					text_time_end.setText(Global.df_int_2.format(hour_end) + ":" + Global.ARRAY_MINUTE_ONE[0] + Global.ARRAY_AM_PM[1]);
				} else {
					text_time_end.setText(Global.df_int_2.format(hour_end) + ":" + Global.ARRAY_MINUTE_ONE[0] + Global.ARRAY_AM_PM[0]);
				}
			}
		} else {	//not existed profile
			text_name.setText(getString(R.string.NAME));
			radio_man.setChecked(true);
			edit_height.setText("");
			edit_weight.setText("");
			text_time_begin.setText(getString(R.string.value7));
			text_time_end.setText(getString(R.string.value10));
			view_label_language.setVisibility(View.VISIBLE);
			text_language.setVisibility(View.GONE);
		}
		List<Profile> profileList = DatabaseProvider_public.queryProfile(getActivity());
		for (Profile test : profileList) {
			System.out.println(test.getID() + "," + test.getName() + "==");
		}
	}
	
	/**
	 * update units view
	 */
	private int initUnit(SharedPreferences mPrefs) {
		// Returns the unit code used for display: 0 or 1 as stored, otherwise 0. The default
		// passed to getInt matches neither code, so a missing key reaches the else branch, where
		// the placeholder stays visible but the labels show cm and kg to match the metric
		// fallback.
		if (mPrefs != null) {
			int unitType = mPrefs.getInt("KEY_UNIT", 100);
			if (unitType == 0) {//metric
				view_label_unit.setVisibility(View.GONE);
				text_unit.setVisibility(View.VISIBLE);
				text_unit.setText(ARRAY_UNIT[0]);
				//set hint
				text_label_height.setText(getString(R.string.height_cm));
				text_label_weight.setText(getString(R.string.Weight_kg));
				return unitType;
			} else if (unitType == 1) {//imperial
				view_label_unit.setVisibility(View.GONE);
				text_unit.setVisibility(View.VISIBLE);
				text_unit.setText(ARRAY_UNIT[1]);
				//set hint
				text_label_height.setText(getString(R.string.height_feet));
				text_label_weight.setText(getString(R.string.Weight_lbs));
				return unitType;
			} else {
				view_label_unit.setVisibility(View.VISIBLE);
				text_unit.setVisibility(View.GONE);
				//set hint for metric
				text_label_height.setText(getString(R.string.height_cm));
				text_label_weight.setText(getString(R.string.Weight_kg));
				return 0;
			}
		}
		return 0;
	}
	
	/**
	 * update time display view
	 */					
	private int initTimeDisplay(SharedPreferences mPrefs) {
		// Mirrors initUnit. A stored 1 or 2 shows the matching ARRAY_TIME_DISPLAY label and is
		// returned as is. Otherwise the placeholder is shown and 2 is returned, so initProfileData
		// formats the times as 24-hour and the text of text_time_display stays unset, which later
		// comparisons treat as 24-hour.
		if (mPrefs != null) {
			int timeDisplay = mPrefs.getInt("KEY_TIME_DISPLAY", 100);
			if (timeDisplay == 1) {//12 hour
				view_label_time_display.setVisibility(View.GONE);
				text_time_display.setVisibility(View.VISIBLE);
				text_time_display.setText(ARRAY_TIME_DISPLAY[0]);
				return timeDisplay;
			} else if (timeDisplay == 2) {//24 hour
				view_label_time_display.setVisibility(View.GONE);
				text_time_display.setVisibility(View.VISIBLE);
				text_time_display.setText(ARRAY_TIME_DISPLAY[1]);
				return timeDisplay;
			} else {
				view_label_time_display.setVisibility(View.VISIBLE);
				text_time_display.setVisibility(View.GONE);
				return 2;
			}
		}
		return 2;
	}
	/*
	 * init UI
	 */
	private void initUI(View view) {	
		//init value
		ARRAY_UNIT = new String[]{getString(R.string.METRIC_UNITS), getString(R.string.IMPERIAL_UNITS)};
		// Both label arrays come from string resources. Preferences store only the codes, not
		// these texts, and the arrays are built before the adapters below that wrap them.
		ARRAY_TIME_DISPLAY = new String[]{getString(R.string.HOUR_DISPLAY_12), getString(R.string.HOUR_DISPLAY_24)};
		//init font
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EurostileExtended-Roman-DTC.ttf");
		//title
		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		// The typeface is loaded once from assets and shared by every styled view below.
		text_title.setTypeface(face);
		//male
		TextView text_male = (TextView) view.findViewById(R.id.text_male);
		text_male.setTypeface(face);
		//female
		TextView text_female = (TextView) view.findViewById(R.id.text_female);
		text_female.setTypeface(face);
		//day time label
		TextView text_label_daytime = (TextView) view.findViewById(R.id.text_label_daytime);
		text_label_daytime.setTypeface(face);
		//note
		TextView text_note = (TextView) view.findViewById(R.id.text_note);
		text_note .setTypeface(face);
		//language select
		TextView text_language_select = (TextView) view.findViewById(R.id.text_language_select);
		text_language_select.setTypeface(face);
		//language label
		TextView text_language_label = (TextView) view.findViewById(R.id. text_language_label);
		text_language_label.setTypeface(face);
		//time display select
		TextView text_time_display_select = (TextView) view.findViewById(R.id.text_time_select);
		text_time_display_select.setTypeface(face);
		//time display label
		TextView text_time_display_label = (TextView) view.findViewById(R.id.text_time_label);
		text_time_display_label.setTypeface(face);
		//unit select
		TextView text_unit_select = (TextView) view.findViewById(R.id.text_unit_select);
		text_unit_select.setTypeface(face);
		//unit label
		TextView text_unit_label = (TextView) view.findViewById(R.id.text_unit_label);
		text_unit_label.setTypeface(face);
		//back button
		Button button_back = (Button) view.findViewById(R.id.button_back);
		// Back, Save and every tappable view below share myOnClickListener, which dispatches on
		// the view id.
		button_back.setOnClickListener(myOnClickListener);
		//save button
		Button button_save = (Button) view.findViewById(R.id.button_save);
		button_save.setTypeface(face);
		button_save.setOnClickListener(myOnClickListener);
		//gender radio - man
		radio_man = (RadioButton) view.findViewById(R.id.radio_man);
		// Man is preselected so one gender radio is checked before the profile data loads;
		// initProfileData may switch it.
		radio_man.setChecked(true);
		//gender radio - woman
		radio_woman = (RadioButton) view.findViewById(R.id.radio_woman);
		//height
		edit_height = (EditText) view.findViewById(R.id.edit_height);
		edit_height.setTypeface(face);
		//weight
		edit_weight = (EditText) view.findViewById(R.id.edit_weight);
		edit_weight.setTypeface(face);
		//name
		text_name = (TextView) view.findViewById(R.id.text_name);
		text_name.setTypeface(face);
		//language
		text_language = (TextView) view.findViewById(R.id.text_language);
		text_language.setTypeface(face);
		//unit
		text_unit = (TextView) view.findViewById(R.id.text_unit);
		text_unit.setTypeface(face);
		//time display
		text_time_display = (TextView) view.findViewById(R.id.text_time_dispaly);
		text_time_display.setTypeface(face);
		//language label layout
		view_label_language = view.findViewById(R.id.layout_label_language);
		//unit label layout
		view_label_unit = view.findViewById(R.id.layout_label_unit);
		//time display label layout
		view_label_time_display = view.findViewById(R.id.layout_label_time_display);
		//change name
		View view_name = view.findViewById(R.id.layout_name);
		view_name.setOnClickListener(myOnClickListener);
		//change language
		View view_language = view.findViewById(R.id.layout_language);
		view_language.setOnClickListener(myOnClickListener);
		//change unit
		View view_unit = view.findViewById(R.id.layout_units);
		view_unit.setOnClickListener(myOnClickListener);
		//change time display
		View view_time_display = view.findViewById(R.id.layout_time_dispaly);
		view_time_display.setOnClickListener(myOnClickListener);
		//logo
		ImageView image_logo = (ImageView) view.findViewById(R.id.image_title_logo);
		image_logo.setOnClickListener(myOnClickListener);
		//init wheels
		//select layout - one wheel
		view_select = view.findViewById(R.id.layout_wheel_language);
		// view_select and its commit button are shared by the language, unit and time-display
		// settings; only the adapter on wheel_select changes.
		Button button_select_commit = (Button) view.findViewById(R.id.button_one_wheel_commit);
		button_select_commit.setOnClickListener(myOnClickListener);
		//language
		adapter_language = new ArrayWheelAdapter<String>(getActivity(),
				Global.ARRAY_LANGUAGE);
		adapter_unit = new ArrayWheelAdapter<String>(getActivity(),
				ARRAY_UNIT);
		wheel_select = (WheelView) view.findViewById(R.id.wheel_wheel);
		// Starts with the language adapter; each open action sets the adapter it needs.
		wheel_select.setViewAdapter(adapter_language);
		//time display
		adapter_time_display = new ArrayWheelAdapter<String>(getActivity(),
				ARRAY_TIME_DISPLAY);
		//time layout - two wheel
		view_time = view.findViewById(R.id.layout_wheel_time);
		// view_time holds wheel_hour and wheel_minute, whose adapters actionClickTime picks on
		// each open.
		Button button_time_commit = (Button) view.findViewById(R.id.button_two_wheel_commit);
		button_time_commit.setOnClickListener(myOnClickListener);
		//hour 23
		adapter_hour_23 = new ArrayWheelAdapter<String>(getActivity(),
				Global.ARRAY_HOUR_23);
		//hour 24
		adapter_hour_24 = new ArrayWheelAdapter<String>(getActivity(),
				Global.ARRAY_HOUR_24);
		//minute
		adapter_minute = new ArrayWheelAdapter<String>(getActivity(),
				Global.ARRAY_MINUTE_ONE);
		//hour 12
		adapter_hour_12 = new ArrayWheelAdapter<String>(getActivity(),
				Global.ARRAY_HOUR_12);
		//minute - am&pm
		adapter_am_pm = new ArrayWheelAdapter<String>(getActivity(),
				Global.ARRAY_AM_PM);
		
		wheel_hour = (WheelView) view.findViewById(R.id.wheel_hour);
		wheel_minute = (WheelView) view.findViewById(R.id.wheel_minute);
		
		//time begin 
		text_time_begin = (TextView) view.findViewById(R.id.text_date_time_begin);
		text_time_begin.setTypeface(face);
		// Tapping a time field opens the time wheels for that field, and the listener sets
		// clickTimeType to 1 for begin and 2 for end.
		text_time_begin.setOnClickListener(myOnClickListener);
		//time end
		text_time_end = (TextView) view.findViewById(R.id.text_date_time_end);
		text_time_end.setTypeface(face);
		text_time_end.setOnClickListener(myOnClickListener);
		//height label
		text_label_height = (TextView) view.findViewById(R.id.text_height_label);
		text_label_height.setTypeface(face);
		//weight label
		text_label_weight = (TextView) view.findViewById(R.id.text_weight_label);
		text_label_weight.setTypeface(face);
		
		//hour 12
		adapter_hour_12 = new ArrayWheelAdapter<String>(getActivity(),
				Global.ARRAY_HOUR_12);
		//am pm
		adapter_am_pm = new ArrayWheelAdapter<String>(getActivity(),
				Global.ARRAY_AM_PM);
	}
	
	/*
	 * action, event
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each case that opens a wheel layout sets clickSelectType or clickTimeType before
			// calling the action, because the later commit reads it to know which field to update.
			// Back and Save hide the keyboard first, so an open soft keyboard is dismissed before
			// navigating or saving.
			switch (v.getId()) {
			case R.id.image_title_logo:
				ActivityFragment.actionClickLogo(getActivity());
				break;
			case R.id.button_back:
				//hide the keyboard
				KeyBoardHelper.hideKeyboard(getActivity());
				actionBack();
				break;
			case R.id.button_save:
				//hide the keyboard
				KeyBoardHelper.hideKeyboard(getActivity());
				actionSave();
				break;
			case R.id.layout_name:
				actionClickName();
				break;
			case R.id.layout_language:
				clickSelectType = 1;
				actionClickLanguage();
				break;
			case R.id.layout_time_dispaly:
				clickSelectType = 3;
				actionClickTimeDisplay();
				break;
			case R.id.layout_units:
				clickSelectType = 2;
				actionClickUnit();
				break;
			case R.id.text_date_time_begin:
				//click time type
				clickTimeType = 1;
				actionClickTime();
				break;
			case R.id.text_date_time_end:
				//click time type
				clickTimeType = 2;
				actionClickTime();
				break;
			case R.id.button_one_wheel_commit:
				actionClickSelectCommit();
				break;
			case R.id.button_two_wheel_commit:
				actionTimeCommit();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Filled in initUI from string resources: index 0 is metric and index 1 is imperial. text_unit
	 * is compared against these exact strings.
	 */
	private String[] ARRAY_UNIT = null;
	/**
	 * Index 0 is the 12-hour label and index 1 the 24-hour label; saveMeasureData stores them as
	 * codes 1 and 2.
	 */
	private String[] ARRAY_TIME_DISPLAY = null;
}
