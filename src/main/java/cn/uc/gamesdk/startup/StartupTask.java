/*
 * Stores the context, the debug flag and the storage choice in SdkGlobalState on the caller's
 * thread. It then initialises the UI resource package on the background executor with that choice
 * and the stored update frequency, and the completion callback sets UiRexController.initState to
 * 0.
 */
package cn.uc.gamesdk.startup;

import android.content.Context;
import android.os.Environment;

import cn.uc.gamesdk.common.AsyncExecutor;
import cn.uc.gamesdk.common.SdkCallback;
import cn.uc.gamesdk.common.SdkGlobalState;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.prefs.RexPrefs;
import cn.uc.gamesdk.resource.UiRexController;

/**
 * SDK启动：设置全局状态，在后台线程初始化UI资源包。
 */
public class StartupTask {

	private static final String TAG = "StartupTask";

	public static void start(Context ctx) {
		SdkGlobalState.context = ctx;
		SdkGlobalState.debugEnabled = SdkState.debugMode;
		// External storage counts only when it is mounted and the app directory on it resolves,
		// since getExternalFilesDir can still return null.
		SdkGlobalState.usingSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& ctx.getExternalFilesDir(null) != null;
		AsyncExecutor.execute(new Runnable() {
			public void run() {
				UiRexController.initialize(SdkGlobalState.usingSDCard, RexPrefs.updateFreq(), new SdkCallback<String>() {
					public void onResult(String result) {
						UiRexController.initState = 0;
						SdkLogger.info(TAG, "start", "UI资源初始化完成");
					}
				});
			}
		});
	}
}
