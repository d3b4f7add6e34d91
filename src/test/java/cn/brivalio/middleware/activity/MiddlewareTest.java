/*
 * Robolectric tests of the middleware app against the platform server and UcServer, both restarted
 * for each test. Each test gets its own copy of target/platform-files for the platform server to
 * serve, so a test can delete or age libraries freely. The tests cover the SDK buttons from click
 * to MainActivity's result, the platform plugin path, a missing channel library, library download
 * and versioning in updatesdk, and the heartbeat service.
 */
package cn.brivalio.middleware.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.brivalio.middleware.Constants;
import cn.brivalio.middleware.RespondCode;
import cn.brivalio.middleware.db.DatabaseUtil;
import cn.brivalio.middleware.service.HeartbeatService;
import cn.brivalio.middleware.util.ClientUtil;
import cn.brivalio.middleware.util.PropUtil;
import cn.uc.gamesdk.bridge.core.JsBridgeManager;
import cn.uc.gamesdk.view.SdkWebActivity;
import stub.platform.PlatformServer;
import stub.plugin.SdkPlugin;
import stub.ucserver.UcServer;

@RunWith(RobolectricTestRunner.class)
public class MiddlewareTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File libs;
	private PlatformServer platform;
	private UcServer uc;

	private static int port(String url) {
		return Integer.parseInt(url.replaceAll(".*:", ""));
	}

	@Before
	public void startServers() throws Exception {
		libs = tmp.newFolder();
		for (File f : new File("target/platform-files").listFiles()) {
			// COPY_ATTRIBUTES keeps each file's modified time, which updatesdk stores as the
			// library version and the test compares against.
			Files.copy(f.toPath(), new File(libs, f.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
		platform = PlatformServer.start(port(PropUtil.getStringValue("PLATFORM_SERVER")), libs);
		uc = UcServer.start(port(cn.uc.gamesdk.net.ServerUrls.getHost()));
	}

	@After
	public void stopServers() {
		platform.stop();
		uc.stop();
	}

	/**
	 * Polls up to 400 times at 50 ms, about 20 s, idling the main looper each round so posted
	 * callbacks run; the final assert fails the test on timeout.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Clicks MainActivity's button and starts the middleware activity it asked for. */
	private static BrivaLioMiddleWareActivity click(MainActivity main, int button, int requestCode) {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
		((Button) ((ViewGroup) buttons.getChildAt(0)).getChildAt(button)).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(BrivaLioMiddleWareActivity.class, started.intent).setup().get();
	}

	/** Runs a UC button to its page, lets the page call the SDK, and hands the result back to MainActivity. */
	private static Intent ucFlow(MainActivity main, int button, int requestCode, String pageCall) throws Exception {
		final BrivaLioMiddleWareActivity mw = click(main, button, requestCode);
		waitFor(() -> shadowOf(mw).peekNextStartedActivity() != null);
		SdkWebActivity page = Robolectric.buildActivity(SdkWebActivity.class, shadowOf(mw).getNextStartedActivity())
				.setup().get();
		JsBridgeManager.SdkInterface bridge = (JsBridgeManager.SdkInterface) shadowOf(
				(android.webkit.WebView) page.rootLayout.getChildAt(0)).getJavascriptInterface("UCSdkBridge");
		if (pageCall.equals("login")) {
			bridge.login("demo", "123456");
		} else if (pageCall.equals("pay")) {
			bridge.pay("6");
		} else {
			bridge.close();
		}
		waitFor(mw::isFinishing);
		Intent result = shadowOf(mw).getResultIntent();
		main.onActivityResult(requestCode, shadowOf(mw).getResultCode(), result);
		return result;
	}

	@Test
	public void ucLoginPayAndUserCentreFromTheButtons() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Button indices 2, 3 and 4 are login, pay and user centre with request codes 1010, 1011
		// and 1012. A login must show the success toast with :10001 appended, store the ticket
		// wrapped in ticket tags and start HeartbeatService.
		Intent login = ucFlow(main, 2, 1010, "login");
		assertEquals(RespondCode.SUCCESS, login.getIntExtra("code", -1));
		assertEquals(RespondCode.SUCCESS + ":10001", ShadowToast.getTextOfLatestToast());
		assertEquals("<ticket>" + login.getStringExtra("ticket") + "</ticket>", ClientUtil.getTicket());
		Intent heartbeat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(HeartbeatService.class.getName(), heartbeat.getComponent().getClassName());

		assertEquals(RespondCode.ERROR, ucFlow(main, 3, 1011, "pay").getIntExtra("code", -1));
		// Payment fails with ERROR until the server is switched to paid; the static flag is reset
		// in finally so later tests see an unpaid server.
		UcServer.setPaid(true);
		try {
			assertEquals(RespondCode.SUCCESS, ucFlow(main, 3, 1011, "pay").getIntExtra("code", -1));
		} finally {
			UcServer.setPaid(false);
		}
		assertEquals(RespondCode.SUCCESS, ucFlow(main, 4, 1012, "close").getIntExtra("code", -1));
		assertEquals(String.valueOf(RespondCode.SUCCESS), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void platformPathReachesTheSdkPlugin() throws Exception {
		// Cleared so a value left by an earlier test cannot satisfy the wait below.
		System.clearProperty(SdkPlugin.ACTION);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Index 1 takes the pay path (request 1011) through the platform plugin, whose action and
		// config the test reads back from system properties.
		BrivaLioMiddleWareActivity mw = click(main, 1, 1011);
		waitFor(() -> System.getProperty(SdkPlugin.ACTION) != null);
		assertEquals(Constants.ACTION_PAY_VIEW, System.getProperty(SdkPlugin.ACTION));
		assertTrue(System.getProperty(SdkPlugin.CONFIG).contains("<promptChannel>1</promptChannel>"));

		// Expected signature: MD5 of the input with a fixed suffix, printed as 32 lowercase hex
		// digits; %032x keeps leading zeros that BigInteger would drop.
		String md5 = String.format("%032x", new BigInteger(1,
				MessageDigest.getInstance("MD5").digest("data=1YOUR_SECRET_KEY".getBytes("UTF-8"))));
		assertEquals(md5, mw.Enb("data=1"));

		// Back answers EXIT, yet with RESULT_OK as the result code.
		mw.onBackPressed();
		assertEquals(RespondCode.EXIT, shadowOf(mw).getResultIntent().getIntExtra("code", -1));
		assertEquals(Activity.RESULT_OK, shadowOf(mw).getResultCode());

		BrivaLioMiddleWareActivity other = click(main, 0, 1010);
		// The same property now changes to the login action, so the wait keys on its new value.
		waitFor(() -> System.getProperty(SdkPlugin.ACTION).equals(Constants.ACTION_LOGIN_VIEW));
		// A plugin result for request 1 is passed through: its orderId reaches the middleware
		// result, the result code becomes RespondCode.SUCCESS and the activity finishes.
		other.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("orderId", "o-1"));
		assertEquals("o-1", shadowOf(other).getResultIntent().getStringExtra("orderId"));
		assertEquals(RespondCode.SUCCESS, shadowOf(other).getResultCode());
		assertTrue(other.isFinishing());
	}

	@Test
	public void aMissingChannelPluginEndsWithAnError() throws Exception {
		// Removing the channel library from the served folder makes the login path end with
		// ERROR_EXCEPTION, and the latest dialog must no longer be showing.
		new File(libs, Constants.BRIVALIO_LIBRARYNAME).delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		BrivaLioMiddleWareActivity mw = click(main, 0, 1010);
		waitFor(mw::isFinishing);
		assertEquals(RespondCode.ERROR_EXCEPTION, shadowOf(mw).getResultIntent().getIntExtra("code", -1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void updatesdkDownloadsANewerLibraryOnce() throws Exception {
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		File channel = new File(ctx.getFilesDir(), Constants.BRIVALIO_LIBRARYNAME);
		File sdk = new File(ctx.getFilesDir(), Constants.BRIVALIO_SDKNAME);
		long channelId = PlatformServer.libraryId(Constants.BRIVALIO_LIBRARYNAME);
		MiddleWareFunc func = new MiddleWareFunc();
		// A first updatesdk downloads the channel library and records its served modified time as
		// the version in the local database.
		func.updatesdk(ctx);
		assertTrue(channel.isFile());
		DatabaseUtil db = new DatabaseUtil(ctx);
		db.open();
		long first = db.fetchResourceById(channelId).getVersion();
		assertEquals(new File(libs, Constants.BRIVALIO_LIBRARYNAME).lastModified(), first);

		// a library added later is the only one fetched; its name sorts between the other two
		channel.delete();
		sdk.delete();
		Files.write(new File(libs, "brivalio_extra.apk").toPath(), new byte[] { 1 });
		func.updatesdk(ctx);
		assertTrue(new File(ctx.getFilesDir(), "brivalio_extra.apk").isFile());
		// The deleted local files are not fetched again because their stored versions still match;
		// the database holds three rows, one per library.
		assertFalse(channel.exists());
		assertFalse(sdk.exists());
		assertEquals(3, DatabaseUtils.queryNumEntries(SQLiteDatabase.openDatabase(
				ctx.getDatabasePath("brivalio.db").getPath(), null, SQLiteDatabase.OPEN_READONLY), "resource"));

		// Moving the served file's time forward by 60000 ms makes it newer, so the next run
		// downloads it again and stores the new time.
		new File(libs, Constants.BRIVALIO_LIBRARYNAME).setLastModified(first + 60000);
		func.updatesdk(ctx);
		assertTrue(channel.isFile());
		assertEquals(first + 60000, (long) db.fetchResourceById(channelId).getVersion());
		db.close();

		// a download that breaks off leaves the library already there as it was
		byte[] kept = Files.readAllBytes(channel.toPath());
		// Port 0 picks a free port. The one-shot server sends a chunked 200 with a single 3-byte
		// chunk and closes without the final zero-length chunk, so the body is cut short and the
		// download must report false.
		try (ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ "3\r\nabc\r\n").getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}).start();
			assertFalse(func.downloadApktoappDir(ctx, "http://127.0.0.1:" + server.getLocalPort() + "/x",
					Constants.BRIVALIO_LIBRARYNAME));
		}
		assertArrayEquals(kept, Files.readAllBytes(channel.toPath()));
	}

	@Test
	public void heartbeatReachesThePlatformServer() throws Exception {
		// The config XML and ticket set here must reach the platform server as form fields; before
		// is read first because the heartbeat list persists across tests.
		ClientUtil.setCongifXML("<appInfo><cpId>200</cpId><gameSeq>1</gameSeq></appInfo>");
		ClientUtil.setTicket("t-1");
		int before = PlatformServer.heartbeats().size();
		HeartbeatService service = Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1).get();
		waitFor(() -> PlatformServer.heartbeats().size() > before);
		assertEquals("cpId=200&gameSeq=1&ticket=t-1", PlatformServer.heartbeats().get(before));
		service.onDestroy();
		assertNotNull(service);
	}
}
