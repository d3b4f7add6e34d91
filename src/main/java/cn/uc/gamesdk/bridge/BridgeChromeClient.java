/*
 * Chrome client for SDK pages that shows JavaScript alert messages as toasts instead of dialogs.
 */
package cn.uc.gamesdk.bridge;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.uc.gamesdk.common.CommonUtil;

/**
 * 页面的 alert 以提示显示。
 */
public class BridgeChromeClient extends WebChromeClient {

	/**
	 * The bridge reference is kept for subclasses.
	 */
	protected final WebBridge bridge;

	public BridgeChromeClient(WebBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		CommonUtil.showToast(message);
		// Confirming lets the page's alert() call return so the script continues. Returning true
		// stops the WebView from showing its own dialog.
		result.confirm();
		return true;
	}
}
