/*
 * WebView for SDK pages. The constructor attaches the two clients. setup must be called separately
 * to enable JavaScript, DOM storage and file access and to apply the cache mode.
 */
package cn.uc.gamesdk.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.gamesdk.cache.CacheController;

/**
 * 承载SDK页面的 WebView。
 */
public class BridgeWebView extends WebView {

	public BridgeWebView(Context ctx, WebChromeClient chromeClient, WebViewClient viewClient) {
		super(ctx);
		setWebChromeClient(chromeClient);
		setWebViewClient(viewClient);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void setup() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// The cache mode is read from CacheController at setup time, so a later change does not
		// affect this view until setup runs again.
		settings.setCacheMode(CacheController.webSettingsMode());
	}
}
