/*
 * Lets the user switch the alarm on or off and pick its hour and minute on two wheels, keeping all
 * three values in the private SharedPreferences file "KEY_EVER_LAST". onAttach binds the host
 * activity as the OnAlarmUpdateListener. onCreateView builds the views through initUI and then
 * restores the stored values. A single click listener routes the save button to actionSave, which
 * writes the three keys, shows a toast and then calls the host.
 */
package com.selmemex.everlast.main.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.everlast.R;
import com.selmemex.everlast.global.Global;
import com.selmemex.everlast.helper.FragmentHelper;
import com.selmemex.everlast.main.ActivityFragment;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SettingsAlarmFragment extends Fragment {

	/**
	 * fragment tells the host that the alarm changed (the band gets it with the unit data)
	 */
	public interface OnAlarmUpdateListener {
		/**
		 * Called once per save, after the preferences are committed; the host activity must
		 * implement it or onAttach throws.
		 */
		public void onAlarmUpdate();
	}
	private OnAlarmUpdateListener mCallback;
	/**
	 * Opened in onCreateView and null until then, so actionSave depends on the view having been
	 * created first.
	 */
	private SharedPreferences mPrefs = null;

	private CheckBox check_alarm;
	private WheelView wheel_hour, wheel_minute;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_alarm, container, false);
		mPrefs = getActivity().getSharedPreferences("KEY_EVER_LAST", Context.MODE_PRIVATE);
		// initUI must come first because it assigns check_alarm and both wheels, which the next
		// lines set. WheelView.setCurrentItem clamps to the adapter's range, so a stored value
		// past the last item shows the last item and a negative one shows the first.
		initUI(view);
		//saved alarm: off, 07:00 by default
		check_alarm.setChecked(mPrefs.getBoolean("KEY_ALARM_ON", false));
		//item i of the wheels is hour i, minute i
		wheel_hour.setCurrentItem(mPrefs.getInt("KEY_ALARM_HOUR", 7));
		wheel_minute.setCurrentItem(mPrefs.getInt("KEY_ALARM_MINUTE", 0));
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so mCallback is set before any save can happen; a
		// host without the listener fails here with a message naming it.
		try {
			mCallback = (OnAlarmUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnAlarmUpdateListener");
		}
	}

	private void actionSave() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("KEY_ALARM_ON", check_alarm.isChecked());
		// Wheel indexes are stored, not the shown text, and they are restored as indexes in
		// onCreateView.
		editor.putInt("KEY_ALARM_HOUR", wheel_hour.getCurrentItem());
		editor.putInt("KEY_ALARM_MINUTE", wheel_minute.getCurrentItem());
		// commit writes to storage before it returns, so the values are on disk before the toast
		// and before the host is told.
		editor.commit();
		Toast.makeText(getActivity(), getString(R.string.Save_succeeded), Toast.LENGTH_SHORT).show();
		mCallback.onAlarmUpdate();
	}

	/**
	 * One listener serves the logo, back and save views; it dispatches on the view id and ignores
	 * any other id.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_title_logo:
				ActivityFragment.actionClickLogo(getActivity());
				break;
			case R.id.button_back:
				FragmentHelper.actionBack(getActivity(), SettingsAlarmFragment.this);
				break;
			case R.id.button_save:
				actionSave();
				break;
			default:
				break;
			}
		}
	};

	private void initUI(View view) {
		// The font is read from assets each time the view is created and applied to the labels,
		// the save button and the checkbox.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EurostileExtended-Roman-DTC.ttf");
		((TextView) view.findViewById(R.id.text_title)).setTypeface(face);
		((TextView) view.findViewById(R.id.text_alarm_time_label)).setTypeface(face);
		ImageView image_logo = (ImageView) view.findViewById(R.id.image_title_logo);
		image_logo.setOnClickListener(myOnClickListener);
		Button button_back = (Button) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		Button button_save = (Button) view.findViewById(R.id.button_save);
		button_save.setTypeface(face);
		button_save.setOnClickListener(myOnClickListener);
		check_alarm = (CheckBox) view.findViewById(R.id.check_alarm);
		check_alarm.setTypeface(face);
		//hour 00-23; minute 00-59 (Global.ARRAY_MINUTE_ONE holds "00" only: the profile's times are whole hours)
		wheel_hour = (WheelView) view.findViewById(R.id.wheel_hour);
		wheel_hour.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), Global.ARRAY_HOUR_23));
		// The minute wheel gets 60 items built here, item i formatted by Global.df_int_2, so index
		// and minute agree: index 0 is minute 0 and index 59 is minute 59.
		String[] array_minute = new String[60];
		for (int i = 0; i < 60; i++) {
			array_minute[i] = Global.df_int_2.format(i);
		}
		wheel_minute = (WheelView) view.findViewById(R.id.wheel_minute);
		wheel_minute.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), array_minute));
	}
}
