/*
 * Shows an about screen: onCreateView inflates the layout, and initUI applies a font loaded from
 * assets, fills the introduction text, and routes logo, back and manual clicks to one shared
 * listener. The manual click swaps screens by adding a SettingsManualFragment and removing the
 * fragment registered under the about-us tag, which is the tag SettingsManualFragment uses when it
 * recreates this screen.
 */
package com.selmemex.everlast.main.settings;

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

public class SettingsAboutUsFragment extends Fragment {

	/**
	 * Fetched on the first manual click and reused for later clicks.
	 */
	private FragmentManager fMgr;
	/**
	 * One listener serves the logo, back and manual views by dispatching on view id; any other id
	 * is ignored.
	 */
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_title_logo:
				ActivityFragment.actionClickLogo(getActivity());
				break;

			case R.id.button_manual:
				actionClickUserManual();
				break;

			case R.id.button_back:
				FragmentHelper.actionBack(getActivity(),
						SettingsAboutUsFragment.this);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_about_us,
				container, false);

		initUI(view);

		return view;
	}

	private void actionClickUserManual() {

		if (fMgr == null) {
			fMgr = getFragmentManager();
		}

		Fragment fragment_manual = new SettingsManualFragment();
		// The manual screen is added before this one is removed, so a screen is in place
		// throughout. The lookup finds this fragment only if it was added under the about-us tag,
		// as SettingsManualFragment.actionBack does.
		FragmentHelper.addFragment(fMgr, fragment_manual,
				"FRAGMENT_SETTINGS_USER_MANUAL");

		// Remove this fragment
		Fragment fragment_about_us = fMgr
				.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT_US");
		FragmentHelper.removeFragment(fMgr, fragment_about_us);
	}

	/**
	 * Joins three string resources with a newline between each, giving three lines with no
	 * trailing newline.
	 */
	private String getAboutUsContent() {
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.about_us_content_1)).append("\n");
		sb.append(getString(R.string.about_us_content_2)).append("\n");
		sb.append(getString(R.string.about_us_content_3));

		return sb.toString();
	}

	/**
	 * Needs an attached activity, because the font is read through its assets.
	 */
	private void initUI(View view) {
		// Set the type face
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/EurostileExtended-Roman-DTC.ttf");

		TextView text_title = (TextView) view.findViewById(R.id.text_title);
		text_title.setTypeface(face);

		TextView text_version = (TextView) view
				.findViewById(R.id.text_version);
		text_version.setTypeface(face);

		TextView text_version_code = (TextView) view
				.findViewById(R.id.text_version_code);
		text_version_code.setTypeface(face);

		Button button_back = (Button) view.findViewById(R.id.button_back);
		button_back.setOnClickListener(myOnClickListener);

		Button button_manual = (Button) view.findViewById(R.id.button_manual);
		button_manual.setOnClickListener(myOnClickListener);
		button_manual.setTypeface(face);

		ImageView image_logo = (ImageView) view
				.findViewById(R.id.image_title_logo);
		image_logo.setOnClickListener(myOnClickListener);

		TextView text_about_us_introduction = (TextView) view
				.findViewById(R.id.text_about_us_introduction);
		text_about_us_introduction.setTypeface(face);
		text_about_us_introduction.setText(getAboutUsContent());
	}
}
