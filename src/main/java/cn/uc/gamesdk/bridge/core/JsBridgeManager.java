/*
 * Exposes one Java object, SdkInterface, to page JavaScript under the name UCSdkBridge. init adds
 * the interface and destroy removes it. Each bridged method passes the call to PageServices along
 * with the host and returns the result's toString(). poll lets the page pull statements queued on
 * the host's CallbackServer.
 */
package cn.uc.gamesdk.bridge.core;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.log.SdkLogger;
import cn.uc.gamesdk.service.PageServices;

/**
 * js桥管理：给页面加上唯一的 javascript 接口 UCSdkBridge，页面通过它调用SDK的服务。
 */
public class JsBridgeManager {

	private static final String TAG = "JsBridgeManager";

	public static final String INTERFACE_NAME = "UCSdkBridge";

	private final WebView webView;

	private final BridgeHost host;

	private boolean keepTimers = true;

	public JsBridgeManager(WebView webView, BridgeHost host) {
		this.webView = webView;
		this.host = host;
	}

	public void init() {
		// The interface becomes visible to page scripts from the next page load onward, so init
		// belongs before loadUrl.
		webView.addJavascriptInterface(new SdkInterface(), INTERFACE_NAME);
		SdkLogger.debug(TAG, "init", "js桥接口已添加");
	}

	public void setKeepTimers(boolean keepTimers) {
		this.keepTimers = keepTimers;
	}

	public void destroy() {
		webView.removeJavascriptInterface(INTERFACE_NAME);
	}

	/**
	 * 页面可调用的方法，返回 JSON 字符串。
	 */
	public class SdkInterface {

		@JavascriptInterface
		public String login(String user, String password) {
			return PageServices.login(host, user, password).toString();
		}

		@JavascriptInterface
		public String gameLogin(String user, String password) {
			return PageServices.gameLogin(host, user, password).toString();
		}

		@JavascriptInterface
		public String pay(String amount) {
			return PageServices.pay(host, amount).toString();
		}

		@JavascriptInterface
		public String userCenterInfo() {
			return PageServices.userCenterInfo().toString();
		}

		@JavascriptInterface
		public String close() {
			return PageServices.close(host).toString();
		}

		/** 读取宿主 sendJavascript 排队的语句 */
		@JavascriptInterface
		public String poll() {
			// Only a WebBridge host with a callback server has a queue to read. Any other host
			// gets an empty string.
			if (host instanceof WebBridge && ((WebBridge) host).callbackServer != null) {
				return ((WebBridge) host).callbackServer.getJavascript();
			}
			return "";
		}
	}
}
