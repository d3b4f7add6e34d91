/*
 * Sends the game parameters and device info to the host's /init endpoint on the background
 * executor and reports the outcome through CallbackManager.notifyInit. Success needs a reply whose
 * code is 0 and which carries a data object. Only then are the service URLs stored,
 * SdkState.initialized set and the update frequency taken from the reply. Every other outcome
 * leaves initialized false and reports CODE_FAIL.
 */
package cn.uc.gamesdk.service;

import org.json.JSONObject;

import cn.uc.gamesdk.common.AsyncExecutor;
import cn.uc.gamesdk.config.UpdateFreqMonitor;
import cn.uc.gamesdk.core.CallbackManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.net.ServerUrls;

/**
 * 向UC服务器的初始化服务提交游戏参数和设备信息，取得各服务地址。
 */
public class SdkInitializer {

	private static final String TAG = "SdkInitializer";

	public static void initialize() {
		AsyncExecutor.execute(new Runnable() {
			public void run() {
				// Cleared before the request, so a repeat call that fails also undoes an earlier
				// success.
				SdkState.initialized = false;
				JSONObject answer = null;
				try {
					GameParamInfo params = SdkState.gameParams;
					JSONObject body = new JSONObject();
					if (params != null) {
						body.put("cpId", params.getCpId()).put("gameId", params.getGameId()).put("serverId", params.getServerId());
					}
					body.put("device", SdkState.deviceInfo);
					answer = ServerUrls.post(ServerUrls.getHost() + "/init", body);
				} catch (Exception e) {
					SdkLogger.error(TAG, "initialize", "初始化请求异常：" + e);
				}
				JSONObject data = answer == null ? null : answer.optJSONObject("data");
				// A missing code reads as -2, so a reply without one fails like an error code;
				// {"code":0} with no data object fails too.
				if (answer == null || answer.optInt("code", -2) != 0 || data == null) {
					SdkLogger.warn(TAG, "initialize", "初始化失败：" + answer);
					CallbackManager.notifyInit(CallbackManager.CODE_FAIL, answer == null ? "网络没有响应，请稍后再试" : answer.optString("msg"));
					return;
				}
				ServerUrls.setUrls(data.optJSONObject("urls"));
				SdkState.initialized = true;
				SdkLogger.info(TAG, "initialize", "初始化成功");
				UpdateFreqMonitor.setUpdateFreq(data.optInt("updateFreq", 24));
				CallbackManager.notifyInit(CallbackManager.CODE_SUCCESS, "初始化成功");
			}
		});
	}
}
