/*
 * Small UI helpers: converting dip to pixels using the system display density, and posting toasts
 * to the main thread.
 */
package cn.uc.gamesdk.common;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class CommonUtil {

	public static int dipToPx(int dip) {
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dip at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 在主线程中显示提示。
	 */
	public static void showToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// The context is checked when the toast is about to show. If it is not set, the
				// toast is dropped.
				if (SdkGlobalState.context != null) {
					Toast.makeText(SdkGlobalState.context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
