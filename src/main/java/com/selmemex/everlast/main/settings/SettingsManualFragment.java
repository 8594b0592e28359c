/*
 * Shows the user manual as a header, a back button and six images, and decides where the back
 * button leads. onAttach requires the host activity to implement NewStartFinishListener.
 * onCreateView runs initUI before filling the images, because the image fields are assigned only
 * in initUI. On back, MainActivity's new-startup flag chooses between two paths: either this
 * fragment is removed and the activity is notified, or it is removed and the about-us screen
 * returns, reusing that fragment if it is still registered under its tag.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.everlast.R;
import com.selmemex.everlast.helper.FragmentHelper;
import com.selmemex.everlast.main.ActivityFragment;
import com.selmemex.everlast.main.MainActivity;

public class SettingsManualFragment extends Fragment {

	private FragmentManager fMgr;
	/**
	 * The host activity, cast in onAttach; called only when the manual is closed during a new
	 * startup.
	 */
	private NewStartFinishListener mCallback;

	private ImageView image_manual_1;
	private ImageView image_manual_2;
	private ImageView image_manual_3;
	private ImageView image_manual_4;
	private ImageView image_manual_5;
	private ImageView image_manual_6;
	
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_title_logo:
				ActivityFragment.actionClickLogo(getActivity());
				break;

			case R.id.button_back:
				actionBack();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The host activity must implement this; it is invoked only from the new-startup branch of
	 * actionBack.
	 */
	public interface NewStartFinishListener {
		public void onNewStartFinish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_user_manual,
				container, false);

		initUI(view);
		setImageAccordingLanguage();

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks the interface fails here at attach time, with the activity named
			// in the message, instead of later on a back click.
			mCallback = (NewStartFinishListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement NewStartFinishListener");
		}
	}

	private void actionBack() {
		boolean isNewStartup = MainActivity.getIsNewStartup();
		if (isNewStartup) {
			// fMgr is cached by whichever branch runs first, the activity's manager here or the
			// fragment's own manager below, and later calls reuse it.
			if (fMgr == null) {
				fMgr = getActivity().getFragmentManager();
			}
			FragmentHelper.removeFragment(fMgr, this);
			mCallback.onNewStartFinish();
		} else {
			if (fMgr == null) {
				fMgr = getFragmentManager();
			}
			FragmentHelper.removeFragment(fMgr, this);

			// Show the about us fragment
			Fragment fragment_about_us = fMgr
					.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT_US");
			// The about-us fragment removes itself when opening the manual, so this lookup can
			// return null; a fresh one is then added under the same tag.
			if (fragment_about_us == null) {
				fragment_about_us = new SettingsAboutUsFragment();
				FragmentHelper.addFragment(fMgr, fragment_about_us,
						"FRAGMENT_SETTINGS_ABOUT_US");
			} else {
				FragmentHelper.showFragment(fMgr, fragment_about_us);
			}
		}
	}

	/**
	 * Each view gets one fixed drawable in order, with views 5 and 6 taking the resources suffixed
	 * 5_1 and 5_2.
	 */
	private void setImageAccordingLanguage() {
		image_manual_1.setImageResource(R.drawable.image_user_manual_1);
		image_manual_2.setImageResource(R.drawable.image_user_manual_2);
		image_manual_3.setImageResource(R.drawable.image_user_manual_3);
		image_manual_4.setImageResource(R.drawable.image_user_manual_4);
		image_manual_5.setImageResource(R.drawable.image_user_manual_5_1);
		image_manual_6.setImageResource(R.drawable.image_user_manual_5_2);
	}
	
	private void initUI(View view) {
		// Set the type face
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/EurostileExtended-Roman-DTC.ttf");

		ImageView image_logo = (ImageView) view
				.findViewById(R.id.image_title_logo);
		image_logo.setOnClickListener(myOnClickListener);

		Button button_back = (Button) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		TextView text_user_manual = (TextView) view
				.findViewById(R.id.text_user_manual);
		text_user_manual.setTypeface(face);

		image_manual_1 = (ImageView) view
				.findViewById(R.id.image_manual_1);
		image_manual_2 = (ImageView) view
				.findViewById(R.id.image_manual_2);
		image_manual_3 = (ImageView) view
				.findViewById(R.id.image_manual_3);
		image_manual_4 = (ImageView) view
				.findViewById(R.id.image_manual_4);
		image_manual_5 = (ImageView) view
				.findViewById(R.id.image_manual_5);
		image_manual_6 = (ImageView) view
				.findViewById(R.id.image_manual_6);
	}
}
