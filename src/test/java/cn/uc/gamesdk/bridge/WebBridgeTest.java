/*
 * Robolectric tests that drive a WebBridge activity: page loading and its history, refusal of
 * pages the bridge does not allow, back navigation, handing outside links to a browser, fetching
 * pages over HTTP, error dialogs, the debug menu and cache cleanup. Each test builds its own
 * activity through start() and reads the results from the Robolectric shadows of the activity's
 * web view, dialogs and toasts. The tests change static SdkGlobalState fields and the
 * CacheController mode, and reset() puts these back after every test.
 */
package cn.uc.gamesdk.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.uc.gamesdk.TestSupport;
import cn.uc.gamesdk.bridge.core.JsBridgeManager;
import cn.uc.gamesdk.cache.CacheController;
import cn.uc.gamesdk.common.SdkGlobalState;
import cn.uc.gamesdk.net.ServerUrls;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

	/**
	 * An asset page that the bridge loads without refusing it; most tests use it as the allowed
	 * page.
	 */
	private static final String PAGE = "file:///android_asset/p.html";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;

	/**
	 * Static fields outlive a single test, so this undoes each test's changes to the debug flag,
	 * the context and the cache mode.
	 */
	@After
	public void reset() {
		SdkGlobalState.debugEnabled = false;
		SdkGlobalState.context = null;
		CacheController.setCacheMode(CacheController.MODE_CACHE);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its web view exists when the
	 * test begins.
	 */
	private WebBridge start() {
		return Robolectric.buildActivity(WebBridge.class).setup().get();
	}

	private ShadowWebView web(WebBridge a) {
		return shadowOf(a.webView);
	}

	/**
	 * Creates an empty file whose modification time lies age ms in the past; with age DAY it looks
	 * 24 hours old. The assert fails if the file already exists or its time cannot be set.
	 */
	private static File file(File dir, String name, long age) throws Exception {
		File f = new File(dir, name);
		assertTrue(f.createNewFile() && f.setLastModified(System.currentTimeMillis() - age));
		return f;
	}

	private String msg() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Idles the main looper first, so a toast posted to it has been shown before its text is read.
	 */
	private String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void filePageLoadsIntoHistory() {
		WebBridge a = start();
		a.loadUrl(PAGE);
		// The history list holds the loaded page once.
		assertEquals("[" + PAGE + "]", a.urls.toString());
		assertEquals(PAGE, web(a).getLastLoadedUrl());

		// a page loaded after clearWebview gets a new web view with the bridge on it
		a.clearWebview();
		a.loadUrl(PAGE);
		assertNotNull(web(a).getJavascriptInterface(JsBridgeManager.INTERFACE_NAME));
	}

	@Test
	public void untrustedHttpPageIsRefused() {
		WebBridge a = start();
		SdkGlobalState.context = a;
		a.loadUrl("http://bad.cn/a");
		// When a refused page is the first load, the activity finishes and shows a toast naming
		// the URL.
		assertTrue(a.isFinishing());
		assertEquals("Url=http://bad.cn/a, 访问被禁止", toast());

		a = start();
		a.loadUrl(PAGE);
		// Once an allowed page is loaded, a refused https page leaves the activity open and keeps
		// both the history and the displayed page.
		a.loadUrl("https://bad.cn/b");
		assertFalse(a.isFinishing());
		assertEquals("[" + PAGE + "]", a.urls.toString());
		assertEquals(PAGE, web(a).getLastLoadedUrl());
		assertEquals("Url=https://bad.cn/b, 访问被禁止", toast());
	}

	@Test
	public void backHistoryGoesBackOnlyWithEnabledHistory() {
		// backHistory gives false on a fresh activity, and still gives false after initWebUI while
		// nothing has been loaded.
		assertFalse(start().backHistory());
		WebBridge a = start();
		a.initWebUI();
		assertFalse(a.backHistory());

		String prev = "file:///android_asset/a.html";
		a.loadUrl(prev);
		a.loadUrl(PAGE);
		// The test fills the shadow's back list itself, so the web view can go back one page.
		web(a).pushEntryToHistory(prev);
		web(a).pushEntryToHistory(PAGE);
		a.setBackHistroyEnable(false);
		assertFalse(a.backHistory());
		assertEquals(0, web(a).getGoBackInvocations());
		a.setBackHistroyEnable(true);
		assertTrue(a.backHistory());
		assertEquals(1, web(a).getGoBackInvocations());
		// Going back also loads a JavaScript call that carries 'historyToBack' with the previous
		// URL. The replace turns backslash-escaped slashes into plain ones, so the check matches
		// either form.
		assertTrue(web(a).getLastLoadedUrl().replace("\\/", "/").contains("'historyToBack' : \"" + prev));
	}

	@Test
	public void showWebPageOpensOutsideUrlInBrowser() {
		WebBridge a = start();
		// An asset page loads in the web view and starts no activity; an http page is sent to an
		// ACTION_VIEW intent instead.
		a.showWebPage(PAGE, false, false, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(PAGE, web(a).getLastLoadedUrl());

		a.showWebPage("http://example.com/x", false, false, null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://example.com/x", i.getDataString());
	}

	@Test
	public void httpUrlAsyncShowsBodyOrNotice() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] b = "hello body".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p";
		WebBridge a = start();
		a.initWebUI();
		try {
			a.loadHttpUrlAsync(url);
			TestSupport.flush();
		} finally {
			// The server is stopped here, so the second fetch below cannot connect.
			server.stop(0);
		}
		// The fetched body is shown through loadDataWithBaseURL, with the requested URL as its
		// base.
		var d = web(a).getLastLoadDataWithBaseURL();
		assertEquals("hello body", d.data);
		assertEquals(url, d.baseUrl);

		a.loadHttpUrlAsync(url);
		TestSupport.flush();
		// A failed fetch shows a "no network response" notice in place of a body.
		assertEquals("网络没有响应，请稍后再试.", web(a).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void receivedErrorShowsDialog() {
		WebBridge a = start();
		a.initWebUI();
		// The view is hidden first, to show that the error handler makes it visible again.
		a.webView.setVisibility(View.INVISIBLE);
		var c = web(a).getWebViewClient();
		// -8 is WebViewClient.ERROR_TIMEOUT and -2 is ERROR_HOST_LOOKUP; each one gives its own
		// dialog message.
		c.onReceivedError(a.webView, -8, "t", PAGE);
		assertEquals("网络加载较慢。如果有问题，请返回游戏后重试。", msg());
		assertEquals(View.VISIBLE, a.webView.getVisibility());
		c.onReceivedError(a.webView, -2, "h", PAGE);
		assertEquals("网络没有响应，请稍后再试。", msg());
	}

	@Test
	public void debugMenuSetsCacheModeAndClearsCache() throws Exception {
		WebBridge a = start();
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		// The menu stays empty unless debug is enabled.
		assertEquals(0, m.size());
		SdkGlobalState.debugEnabled = true;
		a.onCreateOptionsMenu(m = new RoboMenu(a));
		assertEquals(3, m.size());
		// Item 0 turns the cache off, item 1 turns it back on, and item 2 deletes a day-old file
		// from the activity's cache folder.
		a.onOptionsItemSelected(m.getItem(0));
		assertEquals(CacheController.MODE_NO_CACHE, CacheController.getCacheMode());
		a.onOptionsItemSelected(m.getItem(1));
		assertEquals(CacheController.MODE_CACHE, CacheController.getCacheMode());
		File f = file(a.getCacheDir(), "old", DAY);
		a.onOptionsItemSelected(m.getItem(2));
		assertFalse(f.exists());
	}

	@Test
	public void clearCacheFolderRemovesOnlyOlderFiles() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wb");
		assertTrue(dir.mkdir());
		File sub = new File(dir, "s"), empty = new File(dir, "e");
		assertTrue(sub.mkdir() && empty.mkdir() && empty.setLastModified(0));
		File o1 = file(dir, "o", 8 * DAY), o2 = file(sub, "o", 8 * DAY);
		File n1 = file(dir, "n", DAY), n2 = file(sub, "n", DAY);
		// Keeping 7 days removes three entries: the two 8-day-old files and the empty folder dated
		// 0. Folder s survives because it still holds a newer file, and both 1-day-old files are
		// kept.
		assertEquals(3, WebBridge.clearCacheFolder(dir, 7));
		assertFalse(o1.exists() || o2.exists() || empty.exists());
		assertTrue(n1.exists() && n2.exists());
		// A plain file passed as the folder gives 0, even with 0 days.
		assertEquals(0, WebBridge.clearCacheFolder(n1, 0));
	}

	@Test
	public void currentDomainFollowsLoadedPage() {
		WebBridge a = start();
		// Before any load there is no domain. A file URL reports "localhost", and a server URL
		// reports its host part.
		assertNull(a.getCurrentDomain());
		a.loadUrl(PAGE);
		assertEquals("localhost", a.getCurrentDomain());
		a.loadUrl(ServerUrls.getHost() + "/x");
		assertEquals(Uri.parse(ServerUrls.getHost()).getHost(), a.getCurrentDomain());
	}
}
