/*
 * Keeps one static progress dialog together with the activity that showed it. show first closes
 * any earlier dialog. hide(Activity) closes the dialog only when that activity owns it, so a late
 * call from an earlier page leaves a newer page's dialog open.
 */
package cn.uc.gamesdk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 加载进度框，同一时间只有一个。
 */
public class LoadingView {

	private static ProgressDialog dialog;

	private static Activity owner;

	/**
	 * @param maskType 0 可点击外部关闭，其它值为模态
	 */
	public static void show(Activity activity, String message, final View.OnClickListener stopListener, int maskType) {
		hide();
		// A finishing activity gets no dialog; hide() has already cleared the old state.
		if (activity.isFinishing()) {
			return;
		}
		dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		// With maskType 0 a touch outside cancels the dialog, which runs the cancel listener and
		// passes null to stopListener.
		dialog.setCanceledOnTouchOutside(maskType == 0);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				if (stopListener != null) {
					stopListener.onClick(null);
				}
			}
		});
		owner = activity;
		dialog.show();
	}

	public static void hide(Activity activity) {
		if (owner == activity) {
			hide();
		}
	}

	public static void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		owner = null;
	}
}
