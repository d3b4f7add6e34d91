/*
 * Shows at most one non-cancelable progress dialog at a time, tracked in a static field.
 */
package cn.brivalio.middleware.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载进度框。
 */
public class Loading {

	private static ProgressDialog dialog;

	public static void show(Activity activity) {
		// Any earlier dialog is dismissed first, so only the newest one is tracked.
		hide();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("正在加载，请稍候...");
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The field is reset even when the dialog was not showing, so a repeated hide does
		// nothing.
		dialog = null;
	}
}
