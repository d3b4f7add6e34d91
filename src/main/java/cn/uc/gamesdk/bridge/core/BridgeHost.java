/*
 * Contract between the JavaScript bridge and whatever hosts the page. It covers navigation,
 * history, queued JavaScript and URL white-list checks, and page services receive it as their
 * handle on that host.
 */
package cn.uc.gamesdk.bridge.core;

import android.content.Context;

import java.util.HashMap;
import java.util.Stack;

/**
 * js桥的宿主，即承载页面的 Activity。
 */
public interface BridgeHost {

	void loadUrl(String url);

	void clearBridgeHistory();

	boolean backHistory();

	void sendJavascript(String statement);

	void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params);

	String getCurrentDomain();

	Stack<String> getUrls();

	void onUpdateWebviewHistory();

	Context getContext();

	boolean isUrlWhiteListed(String source);
}
