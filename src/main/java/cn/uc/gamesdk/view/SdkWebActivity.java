/*
 * Locks orientation from SdkState.uiStyle and acts on the activity_work_type extra, defaulting to
 * 0. Type 1 shows a spinner, runs a resource update and finishes when its callback fires. Any
 * other type reads the page key, builds the web UI and loads the local HTML file for that key.
 * After the login page loads it may tell the page to offer game-account login, and on destroy a
 * type 0 page reports its close with the view id ViewLauncher attached.
 */
package cn.uc.gamesdk.view;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import org.json.JSONObject;

import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.common.SdkCallback;
import cn.uc.gamesdk.common.SdkGlobalState;
import cn.uc.gamesdk.core.CallbackManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.resource.UiRexController;

/**
 * SDK页面：工作类型 0 显示资源包中的页面，工作类型 1 做前台资源更新后结束。
 */
public class SdkWebActivity extends WebBridge {

	private int workType;

	private String pageKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any style other than PORTRAIT gives landscape.
		setRequestedOrientation(SdkState.uiStyle == UCUIStyle.PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		workType = getIntent().getIntExtra("activity_work_type", 0);
		if (workType == 1) {
			spinnerStart("正在更新资源", 1);
			UiRexController.checkUpdateAsync(true, SdkGlobalState.usingSDCard, new SdkCallback<String>() {
				public void onResult(String result) {
					// finish is posted through runOnUiThread so it runs on the main thread
					// whichever thread the callback uses.
					runOnUiThread(new Runnable() {
						public void run() {
							finish();
						}
					});
				}
			});
		} else {
			pageKey = getIntent().getStringExtra(UiRexController.UI_URL_KEY);
			initWebUI();
			loadUrl("file://" + UiRexController.getUiHtmlPath(pageKey));
		}
	}

	public String getPageKey() {
		return pageKey;
	}

	/**
	 * 登录页加载完成后，有游戏帐户登录接口时通知页面显示游戏帐户登录。
	 */
	@Override
	public void onPageFinished(String url) {
		if ("login".equals(pageKey) && SdkState.gameAccountTitle != null && CallbackManager.getUserLogin() != null) {
			// JSONObject.quote turns the title into an escaped, double-quoted literal; a title
			// Game gives {title: "Game"}.
			sendJavascript("bridge.fireDocumentEvent('gameaccount', {title: " + JSONObject.quote(SdkState.gameAccountTitle) + "});");
		}
	}

	@Override
	public void onDestroy() {
		if (workType == 0) {
			// A missing view id reads as 0.
			CallbackManager.closeView(pageKey, getIntent().getIntExtra(ViewLauncher.VIEW_ID_KEY, 0));
		}
		super.onDestroy();
	}
}
