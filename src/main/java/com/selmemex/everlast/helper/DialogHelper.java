package com.selmemex.everlast.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {

	// a progress dialog with the message, not shown yet (the caller shows it and reuses it)
	public static ProgressDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		return dialog;
	}

	public static void hideDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.hide();
		}
	}

	public static void cancelDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
