/*
 * Tests UiRexController's handling of the UI resource pack: the bundled pack is copied into
 * storage and recorded in the rex_project, rex_node and rex_file tables, and it is checked again
 * on every initialize. Newer packs come from the UcServer stub, started on the port of ServerUrls'
 * host so that SDK requests reach it. setUp resets the static flags on UiRexController,
 * RexDownloader and SdkGlobalState, and it sets the last update time to now so that no timed
 * update is due; a test that wants one moves this time back. tearDown stops any server a test
 * started.
 */
package cn.uc.gamesdk.resource;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.common.SdkGlobalState;
import cn.uc.gamesdk.config.UpdateFreqMonitor;
import cn.uc.gamesdk.db.DaoProvider;
import cn.uc.gamesdk.db.dao.RexProjectDao;
import cn.uc.gamesdk.model.rex.RexProject;
import cn.uc.gamesdk.net.ServerUrls;
import cn.uc.gamesdk.prefs.RexPrefs;
import cn.uc.gamesdk.view.SdkWebActivity;
import stub.ucserver.UcServer;

@RunWith(RobolectricTestRunner.class)
public class UiRexControllerTest {

	/**
	 * Text the tests look for in the login page to tell a pack downloaded from the server from the
	 * bundled one.
	 */
	private static final String NEW = "登录（新版）";
	private UcServer server;

	@Before
	public void setUp() {
		SdkGlobalState.context = RuntimeEnvironment.getApplication();
		SdkGlobalState.usingSDCard = false;
		UiRexController.rexEnabled = true;
		UiRexController.updateEnabled = true;
		RexDownloader.rexBusy = false;
		RexPrefs.saveLastUpdateTime(System.currentTimeMillis());
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private void startServer() {
		server = UcServer.start(URI.create(ServerUrls.getHost()).getPort());
	}

	private static void init(boolean sd) {
		// An update interval of 24 hours, matching the 25-hour offsets used by the tests below;
		// the listener ignores the result.
		UiRexController.initialize(sd, 24, r -> {});
	}

	private static RexProject valid() {
		return new RexProjectDao().findValid(false);
	}

	private static RexProject pending() {
		return new RexProjectDao().findPendingUpdate();
	}

	private static File login() {
		return new File(UiRexController.getUiHtmlPath("login"));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static long rows(String table) {
		return DatabaseUtils.queryNumEntries(DaoProvider.db(), table);
	}

	@Test
	public void firstInitializeCopiesBundledPack() {
		init(false);
		// The bundled pack has number "1", one node and four files.
		assertEquals("1", valid().getNbr());
		assertEquals(1, rows("rex_node"));
		assertEquals(4, rows("rex_file"));
		assertTrue(login().isFile());
	}

	@Test
	public void unchangedSecondInitializeKeepsProject() {
		init(false);
		long id = valid().getId();
		init(false);
		// An unchanged pack keeps the same project record, so nothing is copied again.
		assertEquals(id, valid().getId());
	}

	@Test
	public void changedFileFailsIntegrityAndPackIsCopiedAgain() throws Exception {
		init(false);
		long id = valid().getId();
		String original = read(login());
		// Overwriting the login page and setting its time back to 1000 ms makes the integrity
		// check fail. The next initialize then records a new project and restores the original
		// content.
		Files.write(login().toPath(), "x".getBytes());
		login().setLastModified(1000);
		init(false);
		assertNotEquals(id, valid().getId());
		assertEquals(original, read(login()));
	}

	@Test
	public void pendingUpdateIsAppliedOnNextInitialize() throws Exception {
		init(false);
		startServer();
		// The download only records pack 2 as pending; the next initialize installs it.
		assertTrue(RexDownloader.downloadRex(false, valid()));
		init(false);
		assertEquals("2", valid().getNbr());
		assertTrue(read(login()).contains(NEW));
	}

	@Test
	public void checkUpdateSyncInstallsNewerPack() throws Exception {
		init(false);
		startServer();
		assertTrue(UiRexController.checkUpdateSync(false));
		assertTrue(read(login()).contains(NEW));
	}

	@Test
	public void disabledUpdatesDownloadNothing() {
		init(false);
		// With updates turned off through setRexConfig, the newer pack on the server is neither
		// installed nor recorded as pending.
		UCGameSDK.defaultSDK().setRexConfig(true, false);
		startServer();
		assertFalse(UiRexController.checkUpdateSync(false));
		assertNull(pending());
	}

	@Test
	public void checkAndDownloadWaitsForUpdateInterval() throws Exception {
		init(false);
		startServer();
		RexPrefs.saveLastUpdateTime(System.currentTimeMillis());
		// The 24-hour interval has not run out, so nothing is downloaded; the one-second wait
		// gives a background download time to show up if one had started.
		UiRexController.checkAndDownload(24, false);
		Thread.sleep(1000);
		assertNull(pending());
	}

	@Test
	public void checkAndDownloadAfterIntervalDownloadsInBackground() throws Exception {
		init(false);
		startServer();
		// 25 hours ago is past the 24-hour interval, so a download starts in the background. The
		// loop waits up to 100 × 50 ms = 5 s for it.
		RexPrefs.saveLastUpdateTime(System.currentTimeMillis() - 25 * 3600000L);
		UiRexController.checkAndDownload(24, false);
		for (int i = 0; i < 100 && pending() == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("2", pending().getNbr());
	}

	@Test
	public void severalInitializesRecordTheDuePackOnceAndKeepIt() throws Exception {
		// Empties UpdateFreqMonitor's static listener list through reflection, so only the four
		// initializes below are registered when setUpdateFreq fires.
		Field listeners = UpdateFreqMonitor.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		for (int i = 0; i < 4; i++) {
			init(false);
		}
		startServer();
		RexPrefs.saveLastUpdateTime(System.currentTimeMillis() - 25 * 3600000L);
		UpdateFreqMonitor.setUpdateFreq(24);
		for (int i = 0; i < 100 && (pending() == null || RexDownloader.rexBusy); i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
		// Although four initializes were registered, exactly one project row has state 0.
		assertEquals(1, DatabaseUtils.queryNumEntries(DaoProvider.db(), "rex_project", "state = 0", null));
		init(false);
		init(false);
		assertEquals("2", valid().getNbr());
		assertTrue(read(login()).contains(NEW));
	}

	@Test
	public void resetResourcesEmptiesTables() {
		init(false);
		UiRexController.resetResources();
		// Reset leaves all three tables empty.
		assertEquals(0, rows("rex_project") + rows("rex_node") + rows("rex_file"));
	}

	@Test
	public void downloadListenerGetsFalseAtOnceWhenIdle() {
		AtomicReference<Boolean> got = new AtomicReference<>();
		UiRexController.setRexDownloadListener(got::set);
		// No download is running, because setUp clears rexBusy, so the listener receives false
		// during the call.
		assertEquals(Boolean.FALSE, got.get());
	}

	@Test
	public void pageActivityLoadsPageForItsKey() {
		init(false);
		SdkWebActivity a = Robolectric.buildActivity(SdkWebActivity.class,
				new Intent().putExtra(UiRexController.UI_URL_KEY, "login")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		WebView w = (WebView) a.rootLayout.getChildAt(0);
		// The activity loads the page for key "login" as a file URL into the web view that is the
		// first child of its root layout.
		assertEquals("file://" + login().getPath(), shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void updateActivityUpdatesAndFinishes() throws Exception {
		init(false);
		startServer();
		SdkWebActivity a = Robolectric.buildActivity(SdkWebActivity.class,
				new Intent().putExtra("activity_work_type", 1)).setup().get();
		// Work type 1 makes the activity run an update and finish. The loop waits up to 200 × 50
		// ms = 10 s and idles the main looper so that posted work runs.
		for (int i = 0; i < 200 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(a.isFinishing());
		assertTrue(read(login()).contains(NEW));
	}

	@Test
	public void changedPackTimeClearsOnlyStorageInUse() {
		init(false);
		RexProject internal = valid();
		SdkGlobalState.usingSDCard = true;
		init(true);
		// A changed pack time makes the next SD-card initialize start over. The internal project's
		// node record and the login page are still in place afterwards.
		RexPrefs.savePackTime("old");
		init(true);
		assertEquals(1, DaoProvider.rexNodeDao().findByProject(internal).size());
		assertTrue(login().isFile());
	}

	@Test
	public void failedCopyLeavesPackTimeUnsaved() throws Exception {
		// A plain file at the pack's destination path makes the copy fail, so loadPackTime gives
		// "" afterwards.
		File blocker = new File(RexResources.destinationPath("1", false));
		blocker.getParentFile().mkdirs();
		blocker.createNewFile();
		init(false);
		assertEquals("", RexPrefs.loadPackTime());
	}
}
