/*
 * Shows today's calories, steps and sleep hours against the profile's goals, and forwards taps on
 * each item to the hosting activity. onCreateView reads the profile id, last synced band and
 * goals, binds the views and registers a receiver; onResume, the receiver and the host's update
 * calls all end in queryDataAndUpdateUI, which reads today's hour records, day record and screen
 * data and picks which to show. The views must be bound before any of these run, so the update
 * calls are only valid after onCreateView.
 */
package com.selmemex.everlast.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.everlast.R;
import com.selmemex.everlast.been.Band;
import com.selmemex.everlast.been.Goal;
import com.selmemex.everlast.been.HistoryDay;
import com.selmemex.everlast.been.HistoryHour;
import com.selmemex.everlast.been.ScreenData;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.database.DatabaseProvider_wb013;
import com.selmemex.everlast.global.Global;
import com.selmemex.everlast.helper.CalendarHelper;
import com.selmemex.everlast.helper.ChartHelper;
import com.selmemex.everlast.helper.DistanceHelper;
import com.selmemex.everlast.helper.ProgressHelper;
import com.selmemex.everlast.helper.SyncHelper;
import com.selmemex.everlast.view.GoalProgressbar;

import java.util.Calendar;
import java.util.List;

public class ProgressFragment extends Fragment {

	/**
	 * tap on an item: the host shows that tab of the activity fragment
	 */
	public interface ProgressCheckListener {
		public void onProgressCheckSteps();
		public void onProgressCheckBurn();
		public void onProgressCheckSleep();
	}
	/**
	 * Set in onAttach, before onCreateView wires the click listener that calls it.
	 */
	private ProgressCheckListener mCallback;

	/**
	 * Both -1 until set: profileID from SyncHelper, deviceID from the last synced band, which may
	 * be absent so the queries run with -1.
	 */
	private int profileID = -1;
	private int deviceID = -1;
	/**
	 * Goal values used by every refresh; initGoalValue resets them to 10000 steps and 8.0 hours
	 * before reading the stored goal.
	 */
	private int goalStep;
	private double goalSleep;

	private TextView text_burn_value, text_step_value, text_sleep_value;
	private TextView text_burn_goal, text_step_goal, text_sleep_goal;
	private GoalProgressbar progress_burn, progress_step, progress_sleep;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_progress, container, false);
		// The profile id is needed first, since initGoalValue looks up the goal by it.
		profileID = SyncHelper.initProfileID(getActivity());
		initBand();
		initGoalValue();
		initUI(view);
		// Registered on the activity, so onDestroy must unregister this same instance.
		initReceiver();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here picks up records stored while the fragment was not visible.
		queryDataAndUpdateUI();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myBroadcastReceiver);
	}

	/**
	 * The activity that hosts this fragment must implement ProgressCheckListener
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (ProgressCheckListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ProgressCheckListener");
		}
	}

	/**
	 * goal changed, reload the goal value
	 */
	public void actionGoalUpdate() {
		initGoalValue();
		queryDataAndUpdateUI();
	}

	/**
	 * profile changed, its goal and records are another's
	 */
	public void actionProfileUpdate() {
		// Only the profile is reread; deviceID keeps the last synced band.
		profileID = SyncHelper.initProfileID(getActivity());
		initGoalValue();
		queryDataAndUpdateUI();
	}

	// today's screen data, day record and hour records, as the activity fragment shows today
	private void queryDataAndUpdateUI() {
		Calendar today = CalendarHelper.getToday();
		Calendar[] calArray = CalendarHelper.getTodayToTomorrow(today);
		List<HistoryHour> historyList = DatabaseProvider_wb013.queryHistoryHour(getActivity(), profileID, deviceID, calArray[0], calArray[1]);
		HistoryDay history_date = DatabaseProvider_wb013.queryHistoryDate(getActivity(), profileID, today);
		ScreenData screen = DatabaseProvider_wb013.queryScreen(getActivity(), today, profileID, deviceID);
		//sum the hours
		int step = 0;
		double burn = 0;
		int deep = 0;
		int light = 0;
		// Each hour counts as one sleep hour, so deep and light are counts of hours; e.g. 3 hours
		// with sleep move 10 and 2 with sleep move 50 give deep 3 and light 2.
		if (historyList != null) {
			for (HistoryHour history : historyList) {
				step += history.getStep();
				burn += history.getBurn();
				// 2 = deep sleep, 1 = light sleep
				int sleepPattern = ChartHelper.getSleepPattern_accordingSleepMove(history.getSleepMove());
				if (sleepPattern == 2) {
					deep++;
				} else if (sleepPattern == 1) {
					light++;
				}
			}
		}
		//the day record wins if its step is not smaller
		if (history_date != null && history_date.getStep() >= step) {
			// It replaces sleep too, e.g. hours summing to 4000 steps lose to a day record of 4500
			// steps along with its deep and light hours.
			step = history_date.getStep();
			burn = history_date.getBurn();
			deep = history_date.getDeepSleepHour();
			light = history_date.getLightSleepHour();
		}
		//the screen data is the band's own count of today
		if (screen != null) {
			// Only step and burn are replaced; sleep stays from the hours or the day record, so a
			// screen step of 4700 shows 4700 whatever the other sources said.
			step = screen.getStep();
			burn = screen.getBurn();
		}
		double goal_percent = DistanceHelper.calculateGoalPercent(step, goalStep);
		//set values
		text_burn_value.setText(Global.df_double_1.format(burn) + " " + getString(R.string.kcals));
		text_burn_goal.setText(getString(R.string.GOAL) + " " + DistanceHelper.goalFormat(goal_percent) + "%");
		ProgressHelper.setProgress(step, goalStep, progress_burn);

		text_step_value.setText(step + " " + getString(R.string.steps));
		text_step_goal.setText(getString(R.string.GOAL) + " " + goalStep);
		ProgressHelper.setProgress(step, goalStep, progress_step);

		// Sleep shows whole hours, deep plus light.
		text_sleep_value.setText((deep + light) + " " + getString(R.string.hours));
		text_sleep_goal.setText(getString(R.string.GOAL) + " " + Global.df_double_1.format(goalSleep) + " " + getString(R.string.hours));
		ProgressHelper.setProgress(deep + light, goalSleep, progress_sleep);
	}

	private void initBand() {
		// When SyncHelper returns null, deviceID keeps its previous value, -1 if none was set.
		Band band = SyncHelper.getLastSyncDevice(getActivity());
		if (band != null) {
			deviceID = band.getDeviceID();
		}
	}

	private void initGoalValue() {
		//default goal value
		goalStep = 10000;
		goalSleep = 8.0;
		//take goal value from database
		Goal goal = DatabaseProvider_public.queryGoal(getActivity(), profileID);
		if (goal != null) {
			goalStep = goal.getStep();
			goalSleep = goal.getSleep();
		}
	}

	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The band is reread before the refresh so the queries use the last synced device.
			if (intent.getAction().equals("ACTION_RECEIVE_HISTORY_DATA")) {
				//reload the last synced device
				initBand();
				queryDataAndUpdateUI();
			}
		}
	};

	private void initReceiver() {
		IntentFilter f = new IntentFilter();
		f.addAction("ACTION_RECEIVE_HISTORY_DATA");
		getActivity().registerReceiver(myBroadcastReceiver, f);
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves the logo and the three items, told apart by view id; other ids
			// do nothing.
			switch (v.getId()) {
			case R.id.image_title_logo:
				ActivityFragment.actionClickLogo(getActivity());
				break;
			case R.id.layout_progress_burn:
				mCallback.onProgressCheckBurn();
				break;
			case R.id.layout_progress_step:
				mCallback.onProgressCheckSteps();
				break;
			case R.id.layout_progress_sleep:
				mCallback.onProgressCheckSleep();
				break;
			default:
				break;
			}
		}
	};

	private void initUI(View view) {
		// The font is loaded once per view creation and applied to the title, labels, values and
		// goal texts.
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EurostileExtended-Roman-DTC.ttf");
		ImageView image_logo = (ImageView) view.findViewById(R.id.image_title_logo);
		image_logo.setOnClickListener(myOnClickListener);
		view.findViewById(R.id.layout_progress_burn).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.layout_progress_step).setOnClickListener(myOnClickListener);
		view.findViewById(R.id.layout_progress_sleep).setOnClickListener(myOnClickListener);
		//labels
		((TextView) view.findViewById(R.id.text_title)).setTypeface(face);
		((TextView) view.findViewById(R.id.text_burn_label)).setTypeface(face);
		((TextView) view.findViewById(R.id.text_step_label)).setTypeface(face);
		((TextView) view.findViewById(R.id.text_sleep_label)).setTypeface(face);
		//values
		text_burn_value = (TextView) view.findViewById(R.id.text_burn_value);
		text_burn_value.setTypeface(face);
		text_step_value = (TextView) view.findViewById(R.id.text_step_value);
		text_step_value.setTypeface(face);
		text_sleep_value = (TextView) view.findViewById(R.id.text_sleep_value);
		text_sleep_value.setTypeface(face);
		//goals
		text_burn_goal = (TextView) view.findViewById(R.id.text_burn_goal);
		text_burn_goal.setTypeface(face);
		text_step_goal = (TextView) view.findViewById(R.id.text_step_goal);
		text_step_goal.setTypeface(face);
		text_sleep_goal = (TextView) view.findViewById(R.id.text_sleep_goal);
		text_sleep_goal.setTypeface(face);
		//rings
		progress_burn = (GoalProgressbar) view.findViewById(R.id.progress_burn);
		progress_step = (GoalProgressbar) view.findViewById(R.id.progress_step);
		progress_sleep = (GoalProgressbar) view.findViewById(R.id.progress_sleep);
	}
}
