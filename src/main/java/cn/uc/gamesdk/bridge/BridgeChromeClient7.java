/*
 * Adds console capture to the alert handling: each page console message goes to the SDK debug log
 * together with its source and line.
 */
package cn.uc.gamesdk.bridge;

import android.webkit.ConsoleMessage;

import cn.uc.gamesdk.log.SdkLogger;

/**
 * 另把页面的控制台输出写入SDK日志。
 */
public class BridgeChromeClient7 extends BridgeChromeClient {

	public BridgeChromeClient7(WebBridge bridge) {
		super(bridge);
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage msg) {
		SdkLogger.debug(WebBridge.CLASS_NAME, "console", msg.message() + " (" + msg.sourceId() + ":" + msg.lineNumber() + ")");
		// Returning true marks the message as handled by this client.
		return true;
	}
}
