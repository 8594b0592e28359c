/*
 * Static helpers that manage fragments in the R.id.layout_content container by tag, each method
 * committing its own transaction. showFragment first hides every fragment found under a fixed list
 * of tags, then shows its target in a second transaction. actionBack removes a screen and returns
 * to settings. It reuses the fragment tagged "FRAGMENT_SETTINGS" or adds a new SettingsFragment
 * under that tag. A fragment added here is hidden by showFragment only if its tag is in the
 * hideAllFragment list.
 */
package com.selmemex.everlast.helper;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.selmemex.everlast.R;
import com.selmemex.everlast.main.SettingsFragment;

public class FragmentHelper {
	
	/**
	 * A null manager does nothing; a null fragment leaves the begun transaction uncommitted, so
	 * nothing changes.
	 */
	public static void addFragment (FragmentManager fMgr,
			Fragment fragment, String fragmentTag) {
		
		if (fMgr != null) {
			FragmentTransaction ft = fMgr.beginTransaction();
			if (fragment != null) {
				ft.add(R.id.layout_content, fragment, fragmentTag);
				ft.commit();
			}
		}
	} //END FUC addFragment
	
	/**
	 * fMgr must be non-null, since hideAllFragment uses it directly; hiding and showing are
	 * separate commits.
	 */
	public static void showFragment (FragmentManager fMgr, Fragment fragment) {
		hideAllFragment(fMgr);
		
		FragmentTransaction ft;
		ft = fMgr.beginTransaction();
		if (fragment != null) {
			ft.show(fragment);	
			ft.commit();					
		}
	}
	
	/**
	 * A null fragment is a no-op; otherwise fMgr must be non-null.
	 */
	public static void removeFragment (FragmentManager fMgr, Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction ft;
			ft = fMgr.beginTransaction();
			ft.remove(fragment);
			ft.commit();	
		}		
	}
	
	/**
	 * Each of the nine tags is looked up and hidden only if found, and the commit runs even when
	 * none were found.
	 */
	public static void hideAllFragment (FragmentManager fMgr) {
		FragmentTransaction ft;
		ft = fMgr.beginTransaction();
		
		Fragment fragment_progress = fMgr.findFragmentByTag("FRAGMENT_PROGRESS");
		if (fragment_progress != null) {
			ft.hide(fragment_progress);
		}
		Fragment fragment_activity = fMgr.findFragmentByTag("FRAGMENT_ACTIVITY");
		if (fragment_activity != null) {
			ft.hide(fragment_activity);
		}
		Fragment fragment_settings = fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
		if (fragment_settings != null) {
			ft.hide(fragment_settings);
		}
		Fragment fragment_profile = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_PROFILE");
		if (fragment_profile != null) {
			ft.hide(fragment_profile);
		}
		Fragment fragment_goal = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_GOAL");
		if (fragment_goal != null) {
			ft.hide(fragment_goal);
		}
		Fragment fragment_reminder = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_REMINDER");
		if (fragment_reminder != null) {
			ft.hide(fragment_reminder);
		}
		Fragment fragment_alarm = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_ALARM");
		if (fragment_alarm != null) {
			ft.hide(fragment_alarm);
		}
		Fragment fragment_about_us = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_ABOUT_US");
		if (fragment_about_us != null) {
			ft.hide(fragment_about_us);
		}
		Fragment fragment_manual = fMgr.findFragmentByTag("FRAGMENT_SETTINGS_USER_MANUAL");
		if (fragment_manual != null) {
			ft.hide(fragment_manual);
		}
		
		ft.commit();		
	}

	public static void actionBack (Activity activity,
			Fragment fragment_remove) {
		FragmentManager fMgr = activity.getFragmentManager();
		removeFragment(fMgr, fragment_remove);
		
		// Adding a new instance under the same tag lets later lookups and hideAllFragment find it.
		Fragment fragment_settings = fMgr.findFragmentByTag("FRAGMENT_SETTINGS");
		if (fragment_settings != null) {
			FragmentHelper.showFragment(fMgr, fragment_settings);
		} else {
			fragment_settings = new SettingsFragment();
			FragmentHelper.addFragment(fMgr, fragment_settings, "FRAGMENT_SETTINGS");
		}
		
	}//END FUC actionBack
	
	
}
