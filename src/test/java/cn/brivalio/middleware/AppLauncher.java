/*
 * Drives the app by hand as a single Robolectric test. start boots the platform server over
 * target/platform-files and UcServer, each on the port at the end of its configured URL, lists
 * MainActivity's buttons, then clicks the requested ones. After each click, run plays the system's
 * part: it builds every activity or service the app starts, feeds web pages their input, hands
 * results back to MainActivity and prints heartbeats, toasts and plugin calls. It returns once
 * three seconds pass with nothing new.
 */
package cn.brivalio.middleware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.brivalio.middleware.activity.MainActivity;
import cn.brivalio.middleware.util.PropUtil;
import cn.uc.gamesdk.bridge.core.JsBridgeManager;
import cn.uc.gamesdk.net.ServerUrls;
import cn.uc.gamesdk.view.SdkWebActivity;
import stub.platform.PlatformServer;
import stub.plugin.SdkPlugin;
import stub.ucserver.UcServer;

/**
 * The start command's host part (see README): starts both stand-in servers, launches MainActivity under
 * Robolectric, prints its buttons, clicks each button of -Dbutton=N[,M...] and plays Android's part (activities,
 * results and started services) until nothing more happens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	private static int port(String url) {
		return Integer.parseInt(url.replaceAll(".*:", ""));
	}

	@Test
	public void start() throws Exception {
		PlatformServer platform = PlatformServer.start(port(PropUtil.getStringValue("PLATFORM_SERVER")),
				new File("target/platform-files"));
		UcServer uc = UcServer.start(port(ServerUrls.getHost()));
		// The finally block destroys the services run created and stops both servers even when a
		// click or page throws.
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewGroup content = main.findViewById(android.R.id.content);
			ViewGroup buttons = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
			for (int i = 0; i < buttons.getChildCount(); i++) {
				System.out.println("按钮 " + (i + 1) + ": " + ((Button) buttons.getChildAt(i)).getText());
			}
			String buttonList = System.getProperty("button");
			// Without -Dbutton only the labels are printed; -Dbutton=2,3 clicks the second and
			// then the third button, since the numbers are 1-based.
			for (String button : buttonList == null ? new String[0] : buttonList.split(",")) {
				System.out.println("点击按钮 " + button);
				((Button) buttons.getChildAt(Integer.parseInt(button.trim()) - 1)).performClick();
				run(main);
			}
		} finally {
			for (ServiceController<? extends Service> service : services.values()) {
				service.destroy();
			}
			platform.stop();
			uc.stop();
		}
	}

	/**
	 * Service controllers keyed by class name, so a second start of the same service reuses its
	 * instance and only delivers another start command.
	 */
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/**
	 * How many toasts have been printed; static, so the count carries over between run calls and
	 * only new toasts are shown.
	 */
	private static int toasts;

	private static int heartbeats;

	/**
	 * Last start id handed to startCommand; each start gets the next number.
	 */
	private static int startIds;

	private static void run(MainActivity main) throws Exception {
		// Activities built during this run, mapped to the for-result request they answer, or null
		// for a plain start.
		Map<Activity, ShadowActivity.IntentForResult> running = new HashMap<>();
		long lastEvent = System.currentTimeMillis();
		// Each observed event resets lastEvent, so the loop ends after 3000 ms without any
		// activity start, service start, heartbeat, finished activity, toast or plugin call.
		while (System.currentTimeMillis() - lastEvent < 3000) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
			// A negative request code marks a plain start (Activity.startActivity passes -1),
			// which expects no result.
			if (forResult != null && forResult.requestCode < 0) {
				forResult = null;
			}
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null) {
				String name = service.getComponent().getClassName();
				System.out.println("启动服务: " + name);
				// The service is created once; later starts only deliver the new intent.
				if (!services.containsKey(name)) {
					services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create());
				}
				services.get(name).withIntent(service).startCommand(0, ++startIds);
				lastEvent = System.currentTimeMillis();
			}
			while (PlatformServer.heartbeats().size() > heartbeats) {
				System.out.println("心跳: " + PlatformServer.heartbeats().get(heartbeats++));
				lastEvent = System.currentTimeMillis();
			}
			if (started != null) {
				String name = started.getComponent().getClassName();
				System.out.println("启动 Activity: " + name + (forResult != null ? " (requestCode " + forResult.requestCode + ")" : ""));
				// setup takes the activity through create, start and resume with the intent it was
				// started with.
				Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started).setup().get();
				running.put(a, forResult);
				if (a instanceof SdkWebActivity) {
					page((SdkWebActivity) a);
				}
				lastEvent = System.currentTimeMillis();
			}
			for (Activity a : running.keySet().toArray(new Activity[0])) {
				if (a.isFinishing()) {
					ShadowActivity.IntentForResult request = running.remove(a);
					// Only a for-result start hands its result back; receiveResult delivers it to
					// MainActivity's onActivityResult for the recorded request intent.
					if (request != null) {
						Intent data = shadowOf(a).getResultIntent();
						System.out.println("结果交回 MainActivity: requestCode " + request.requestCode + ", code "
								+ (data == null ? null : data.getExtras().get("code")));
						shadowOf(main).receiveResult(request.intent, shadowOf(a).getResultCode(), data);
					}
					lastEvent = System.currentTimeMillis();
				}
			}
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
				lastEvent = System.currentTimeMillis();
			}
			if (System.getProperty(SdkPlugin.ACTION) != null) {
				// clearProperty returns the value and removes it, so each plugin call is printed
				// once.
				System.out.println("平台插件 createView: action=" + System.clearProperty(SdkPlugin.ACTION) + ", config="
						+ System.clearProperty(SdkPlugin.CONFIG));
				lastEvent = System.currentTimeMillis();
			}
		}
	}

	/** Sends what the user would type into the page through the page's bridge call. */
	private static void page(SdkWebActivity page) {
		WebView webView = (WebView) page.rootLayout.getChildAt(0);
		System.out.println("页面: " + shadowOf(webView).getLastLoadedUrl());
		JsBridgeManager.SdkInterface bridge = (JsBridgeManager.SdkInterface) shadowOf(webView)
				.getJavascriptInterface(JsBridgeManager.INTERFACE_NAME);
		String answer;
		if ("login".equals(page.getPageKey())) {
			String account = System.getProperty("account", "demo");
			System.out.println("页面调用 login(" + account + ")");
			answer = bridge.login(account, System.getProperty("password", "123456"));
		} else if ("pay".equals(page.getPageKey())) {
			String amount = System.getProperty("amount", "6");
			System.out.println("页面调用 pay(" + amount + ")");
			answer = bridge.pay(amount);
		} else {
			System.out.println("页面: " + bridge.userCenterInfo() + "，页面调用 close()");
			answer = bridge.close();
		}
		System.out.println("页面收到: " + answer);
	}
}
