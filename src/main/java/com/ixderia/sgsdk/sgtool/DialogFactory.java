package com.ixderia.sgsdk.sgtool;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's one loading dialog.
 */
public class DialogFactory {

	private static ProgressDialog dialog;

	public static void showDialog(Context context) {
		dismissDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/** Safe when no dialog is shown. */
	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
