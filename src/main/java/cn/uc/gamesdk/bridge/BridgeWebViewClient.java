/*
 * Forwards the page-load lifecycle to WebBridge: a spinner when a page starts, spinner stop
 * followed by the bridge's finish handling when it ends, and load errors passed through.
 */
package cn.uc.gamesdk.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面开始加载时显示进度，加载完成时关闭，错误交给 WebBridge.onReceivedError。
 */
public class BridgeWebViewClient extends WebViewClient {

	protected final WebBridge bridge;

	public BridgeWebViewClient(WebBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		bridge.spinnerStart(WebBridge.LOADING_TIP_CONTENT, 0);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The spinner stops before the bridge's own finish handling runs.
		bridge.spinnerStop();
		bridge.onPageFinished(url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The superclass is not called here, so the bridge alone handles load errors.
		bridge.onReceivedError(errorCode, description, failingUrl);
	}
}
