package com.selmemex.everlast.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardHelper {

	// hides the soft keyboard of the view that has the focus
	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// Nothing focused means no keyboard to hide and no window token to pass.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
