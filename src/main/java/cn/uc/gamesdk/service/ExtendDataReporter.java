/*
 * Posts a typed extend-data payload with the current session id to the extend service URL on
 * AsyncExecutor. The reply and any failure are only logged, and nothing reaches the caller.
 */
package cn.uc.gamesdk.service;

import org.json.JSONObject;

import cn.uc.gamesdk.common.AsyncExecutor;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.net.ServerUrls;

/**
 * 提交游戏的扩展数据，没有回调。
 */
public class ExtendDataReporter {

	private static final String TAG = "ExtendDataReporter";

	public static void report(final String type, final JSONObject data) {
		AsyncExecutor.execute(new Runnable() {
			public void run() {
				try {
					JSONObject body = new JSONObject().put("sid", SdkState.sid).put("type", type).put("data", data);
					JSONObject answer = ServerUrls.post(ServerUrls.getUrl("extend"), body);
					SdkLogger.info(TAG, "report", "扩展数据提交结果：" + answer);
				} catch (Exception e) {
					SdkLogger.warn(TAG, "report", "扩展数据提交失败：" + e);
				}
			}
		});
	}
}
