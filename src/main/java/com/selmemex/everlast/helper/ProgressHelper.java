/*
 * Turns a current value against a goal into a whole percentage, capped at 100, and shows it on a
 * GoalProgressbar.
 */
package com.selmemex.everlast.helper;

import com.selmemex.everlast.view.GoalProgressbar;

public class ProgressHelper {
	
	public static void setProgress(double current, double goal, GoalProgressbar progress_goal) {
		int goalProgress = 0;
		// A goal of 0 leaves 0 and avoids division; current 75, goal 50 gives 150, capped to 100.
		if (goal != 0) {
			goalProgress = (int) (current / goal * 100);
			if (goalProgress > 100) {
				goalProgress = 100;
			}
		}
		progress_goal.setProgress(goalProgress);
	}

}
