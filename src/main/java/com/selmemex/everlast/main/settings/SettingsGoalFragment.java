/*
 * Shows and edits the step and sleep goals of the current profile. onCreateView resolves the
 * profile ID through SyncHelper, builds the views, then fills both fields from the stored Goal or
 * from defaults. On save the typed text replaces the cached goalStep and goalSleep, and the Goal
 * is written for the profile. Then either the manual fragment replaces this one on a first
 * start-up or a toast confirms; in both cases the host is told through OnGoalUpdateListener.
 */
package com.selmemex.everlast.main.settings;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selmemex.everlast.R;
import com.selmemex.everlast.been.Goal;
import com.selmemex.everlast.database.DatabaseProvider_public;
import com.selmemex.everlast.helper.FragmentHelper;
import com.selmemex.everlast.helper.KeyBoardHelper;
import com.selmemex.everlast.helper.SyncHelper;
import com.selmemex.everlast.main.ActivityFragment;
import com.selmemex.everlast.main.MainActivity;

public class SettingsGoalFragment extends Fragment {

	/**
	 * fragment tells the host that the goal changed
	 */
	public interface OnGoalUpdateListener {
		/**
		 * Called after each save, once the goal has been written to the database.
		 */
		public void onGoalUpdate();
	}
	private OnGoalUpdateListener mCallback;

	/**
	 * Stays -1 until onCreateView asks SyncHelper; queryGoal and saveGoal use whatever it holds at
	 * that time.
	 */
	private int profileID = -1;
	/**
	 * goalStep and goalSleep hold the last loaded or saved goal, which is what a blank field is
	 * saved as.
	 */
	private int goalStep;
	private double goalSleep;
	private EditText edit_goal_step, edit_goal_sleep;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_goal, container, false);
		// Must come before initGoalValue, which queries by this ID; initUI must also run before it
		// because initGoalValue writes into the EditTexts.
		profileID = SyncHelper.initProfileID(getActivity());
		initUI(view);
		initGoalValue();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Bound before onCreateView runs; a host that does not implement the listener fails
			// here instead of at the first save.
			mCallback = (OnGoalUpdateListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnGoalUpdateListener");
		}
	}

	private void initGoalValue() {
		//default goal value
		goalStep = 10000;
		goalSleep = 8.0;
		// A null result leaves the defaults, shown as "10000" and "8.0"; a stored step of 8000 and
		// sleep of 7.5 show as "8000" and "7.5".
		Goal goal = DatabaseProvider_public.queryGoal(getActivity(), profileID);
		if (goal != null) {
			goalStep = goal.getStep();
			goalSleep = goal.getSleep();
		}
		edit_goal_step.setText(String.valueOf(goalStep));
		edit_goal_sleep.setText(String.valueOf(goalSleep));
	}

	private void actionSave() {
		//empty text keeps the goal as it was
		String stepStr = edit_goal_step.getText().toString();
		if (!stepStr.equals("")) {
			goalStep = Integer.parseInt(stepStr);
		}
		// A comma decimal separator is accepted: "7,5" becomes "7.5" and parses to 7.5.
		String sleepStr = edit_goal_sleep.getText().toString().replaceAll(",", ".");
		if (!sleepStr.equals("")) {
			goalSleep = Double.parseDouble(sleepStr);
		}
		// A new Goal carries both values and saveGoal stores it under profileID.
		Goal goal = new Goal();
		goal.setStep(goalStep);
		goal.setSleep(goalSleep);
		DatabaseProvider_public.saveGoal(getActivity(), profileID, goal);

		//first start up: on to the user manual, whose back ends the first run
		if (MainActivity.getIsNewStartup()) {
			// The fragment removes itself and adds the manual under the tag
			// FRAGMENT_SETTINGS_USER_MANUAL; no toast is shown on this path.
			FragmentManager fMgr = getActivity().getFragmentManager();
			FragmentHelper.removeFragment(fMgr, this);
			FragmentHelper.addFragment(fMgr, new SettingsManualFragment(), "FRAGMENT_SETTINGS_USER_MANUAL");
		} else {
			Toast.makeText(getActivity(), getString(R.string.Save_succeeded), Toast.LENGTH_SHORT).show();
		}
		// Runs on both branches, always after saveGoal.
		mCallback.onGoalUpdate();
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_title_logo:
				ActivityFragment.actionClickLogo(getActivity());
				break;
			case R.id.button_back:
				// The keyboard is hidden before leaving or saving so it does not stay open over
				// the next screen.
				KeyBoardHelper.hideKeyboard(getActivity());
				FragmentHelper.actionBack(getActivity(), SettingsGoalFragment.this);
				break;
			case R.id.button_save:
				KeyBoardHelper.hideKeyboard(getActivity());
				actionSave();
				break;
			default:
				break;
			}
		}
	};

	private void initUI(View view) {
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/EurostileExtended-Roman-DTC.ttf");
		((TextView) view.findViewById(R.id.text_title)).setTypeface(face);
		((TextView) view.findViewById(R.id.text_goal_step_label)).setTypeface(face);
		((TextView) view.findViewById(R.id.text_goal_sleep_label)).setTypeface(face);
		ImageView image_logo = (ImageView) view.findViewById(R.id.image_title_logo);
		image_logo.setOnClickListener(myOnClickListener);
		Button button_back = (Button) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);
		Button button_save = (Button) view.findViewById(R.id.button_save);
		button_save.setTypeface(face);
		button_save.setOnClickListener(myOnClickListener);
		edit_goal_step = (EditText) view.findViewById(R.id.edit_goal_step);
		edit_goal_step.setTypeface(face);
		edit_goal_sleep = (EditText) view.findViewById(R.id.edit_goal_sleep);
		edit_goal_sleep.setTypeface(face);
	}
}
