/*
 * Robolectric tests of the public SDK calls against UcServer, started for each test on the port of
 * ServerUrls' host. The SDK answers from its background executor and posts to the main looper, so
 * tests call flush before reading a Rec. Pages come from the intents the SDK starts on the game
 * activity and are driven through their bridge objects. Besides init, login, game-account login,
 * pay, friends, VIP and user centre, the tests pin the refusal codes -10 before init and -11
 * before login, and -500 for a page closed unanswered.
 */
package cn.uc.gamesdk;

import static cn.uc.gamesdk.TestSupport.flush;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.net.URI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.uc.gamesdk.bridge.core.JsBridgeManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;
import cn.uc.gamesdk.net.ServerUrls;
import cn.uc.gamesdk.view.SdkWebActivity;
import stub.ucserver.UcServer;

@RunWith(RobolectricTestRunner.class)
public class UCGameSDKTest {

	/**
	 * Records the last code and data and counts calls; code starts at 1, which no asserted answer
	 * uses, so an untouched recorder stands out.
	 */
	static class Rec<T> implements UCCallbackListener<T> {
		int code = 1, calls;
		T data;

		public void callback(int c, T d) {
			code = c;
			data = d;
			calls++;
		}
	}

	private final UCGameSDK sdk = UCGameSDK.defaultSDK();
	private UcServer server;
	private Activity game;
	private ActivityController<SdkWebActivity> page;

	@Before
	public void setUp() {
		// These SdkState fields are static; clearing them puts every test back to uninitialised
		// and logged out.
		SdkState.initialized = false;
		SdkState.loggedIn = false;
		SdkState.sid = null;
		SdkState.account = null;
		SdkState.payInfo = null;
		SdkState.gameAccountTitle = null;
		server = UcServer.start(URI.create(ServerUrls.getHost()).getPort());
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		// Lets work the test started finish while the server is still up.
		flush();
		if (server != null) {
			server.stop();
		}
		// The paid flag is static and would otherwise leak into the next test.
		UcServer.setPaid(false);
	}

	/**
	 * Initialises with cpId 200, game 1 and server 1, and returns the code init reported.
	 */
	private int init() throws Exception {
		GameParamInfo p = new GameParamInfo();
		p.setCpId(200);
		p.setGameId(1);
		p.setServerId(1);
		Rec<String> r = new Rec<>();
		sdk.initSDK(game, UCLogLevel.DEBUG, false, p, r);
		flush();
		return r.code;
	}

	/**
	 * Builds the page from the next activity started on the game activity, keeps its controller in
	 * page and returns the bridge of the first WebView under rootLayout.
	 */
	private JsBridgeManager.SdkInterface open() {
		page = Robolectric.buildActivity(SdkWebActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		ViewGroup root = page.get().rootLayout;
		for (int i = 0;; i++) {
			if (root.getChildAt(i) instanceof WebView) {
				return (JsBridgeManager.SdkInterface) shadowOf((WebView) root.getChildAt(i)).getJavascriptInterface("UCSdkBridge");
			}
		}
	}

	private Rec<String> login() throws Exception {
		assertEquals(0, init());
		Rec<String> r = new Rec<>();
		sdk.login(game, r);
		open().login("demo", "123456");
		flush();
		assertTrue(SdkState.loggedIn);
		return r;
	}

	/**
	 * Makes the five calls that need init and login, each with a fresh recorder, and returns their
	 * codes in call order: pay, friends, vip, vip info, user centre. None may start a page.
	 */
	private int[] gatedCalls() throws Exception {
		Rec<OrderInfo> pay = new Rec<>();
		Rec<UCFriendList> friends = new Rec<>();
		Rec<Boolean> vip = new Rec<>();
		Rec<VipInfo> vipInfo = new Rec<>();
		Rec<String> center = new Rec<>();
		sdk.pay(game, new PaymentInfo(), pay);
		sdk.getUCZoneFriendList(game, 1, 10, 1, friends);
		sdk.isUCVip(game, vip);
		sdk.getUCVipInfo(game, vipInfo);
		sdk.enterUserCenter(game, center);
		flush();
		assertNull(shadowOf(game).getNextStartedActivity());
		return new int[] {pay.code, friends.code, vip.code, vipInfo.code, center.code};
	}

	private static int code(String answer) throws Exception {
		return new JSONObject(answer).getInt("code");
	}

	@Test
	public void initSucceedsAgainstServerAndFailsWhenItIsDown() throws Exception {
		assertEquals(0, init());
		assertTrue(SdkState.initialized);
		server.stop();
		server = null;
		// The second init with the server stopped reports -2 and clears initialized, since
		// initialize resets the flag before its request.
		assertEquals(-2, init());
		assertFalse(SdkState.initialized);
	}

	@Test
	public void callsBeforeInitAnswerNotInit() throws Exception {
		SdkState.gameParams = null;
		Rec<String> login = new Rec<>(), gameLogin = new Rec<>(), center = new Rec<>();
		sdk.login(game, login);
		sdk.login(game, gameLogin, (u, p) -> "s", "Game");
		sdk.enterUserCenter(game, center, new ExInfo());
		// The three page-opening calls and the five gated calls all answer -10 before init.
		assertArrayEquals(new int[] {-10, -10, -10, -10, -10}, gatedCalls());
		assertEquals(-10, login.code);
		assertEquals(-10, gameLogin.code);
		assertEquals(-10, center.code);
	}

	@Test
	public void callsBeforeLoginAnswerNotLoggedIn() throws Exception {
		assertEquals(0, init());
		assertArrayEquals(new int[] {-11, -11, -11, -11, -11}, gatedCalls());
	}

	@Test
	public void loginSucceedsWithRightPasswordAndStaysOnPageWithWrongOne() throws Exception {
		assertEquals(0, init());
		Rec<String> r = new Rec<>();
		sdk.login(game, r);
		JsBridgeManager.SdkInterface ui = open();
		// A wrong password gets -2 and a message on the bridge while the page stays open and the
		// listener is not called. The right one answers 0 on both, hands the listener the session
		// id and finishes the page.
		JSONObject wrong = new JSONObject(ui.login("demo", "bad"));
		flush();
		assertEquals(-2, wrong.getInt("code"));
		assertEquals("用户名或密码错误", wrong.getString("msg"));
		assertFalse(page.get().isFinishing());
		assertEquals(0, r.calls);
		assertEquals(0, code(ui.login("demo", "123456")));
		flush();
		assertEquals(0, r.code);
		assertNotNull(r.data);
		assertEquals(sdk.getSid(), r.data);
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void gameAccountLoginTakesSessionFromGameAndNullRefuses() throws Exception {
		assertEquals(0, init());
		Rec<String> r = new Rec<>();
		// The game's handler returns a session only for password 123; null is taken as refusal.
		sdk.login(game, r, (u, p) -> "123".equals(p) ? "g-" + u : null, "Game");
		JsBridgeManager.SdkInterface ui = open();
		WebView w = (WebView) page.get().rootLayout.getChildAt(0);
		// onPageFinished is driven by hand; the queued script comes out of poll once, then poll
		// gives an empty string.
		shadowOf(w).getWebViewClient().onPageFinished(w, "file:///login.html");
		assertEquals("bridge.fireDocumentEvent('gameaccount', {title: \"Game\"});\n", ui.poll());
		assertEquals("", ui.poll());
		assertEquals(-2, code(ui.gameLogin("hero", "x")));
		flush();
		assertEquals(0, r.calls);
		assertFalse(page.get().isFinishing());
		assertEquals(0, code(ui.gameLogin("hero", "123")));
		flush();
		assertEquals(0, r.code);
		assertEquals("g-hero", r.data);
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void payFailsWhileUnpaidAndAnswersOrderOncePaid() throws Exception {
		login();
		Rec<OrderInfo> r = new Rec<>();
		PaymentInfo info = new PaymentInfo();
		info.setAmount(6);
		sdk.pay(game, info, r);
		// An unpaid server fails both the bridge call and the listener with -2 and no order; once
		// paid, the same call gives 0, an order id and the amount 6.
		assertEquals(-2, code(open().pay("")));
		flush();
		assertEquals(-2, r.code);
		assertNull(r.data);
		UcServer.setPaid(true);
		sdk.pay(game, info, r);
		assertEquals(0, code(open().pay("")));
		flush();
		assertEquals(0, r.code);
		assertNotNull(r.data.getOrderId());
		assertEquals(6f, r.data.getOrderAmount(), 0f);
	}

	@Test
	public void friendListAnswersRequestedPage() throws Exception {
		login();
		Rec<UCFriendList> r = new Rec<>();
		// The server has five friends; the call's paging arguments leave two entries, checked by
		// total, size and first id.
		sdk.getUCZoneFriendList(game, 2, 2, 1, r);
		flush();
		assertEquals(0, r.code);
		assertEquals(5, r.data.getTotal());
		assertEquals(2, r.data.getFriends().size());
		assertEquals(20003L, r.data.getFriends().get(0).ucid);
	}

	@Test
	public void vipQueriesAnswerFromTheLoggedInAccount() throws Exception {
		login();
		Rec<Boolean> vip = new Rec<>();
		Rec<VipInfo> info = new Rec<>();
		sdk.isUCVip(game, vip);
		sdk.getUCVipInfo(game, info);
		flush();
		assertEquals(0, vip.code);
		assertEquals(Boolean.FALSE, vip.data);
		assertEquals(0, info.code);
		assertFalse(info.data.isVip());

		// Logging in again as the second account switches the answers to VIP with grade 3 and its
		// validity range.
		sdk.login(game, new Rec<>());
		open().login("test", "654321");
		sdk.isUCVip(game, vip);
		sdk.getUCVipInfo(game, info);
		flush();
		assertEquals(Boolean.TRUE, vip.data);
		assertTrue(info.data.isVip());
		assertEquals(3, info.data.getGrade());
		assertEquals("2026-01-01", info.data.getValidFrom());
		assertEquals("2027-12-31", info.data.getValidTo());
	}

	@Test
	public void userCenterShowsAccountAndContactAndCloseAnswersSuccess() throws Exception {
		login();
		Rec<String> r = new Rec<>();
		ExInfo exInfo = new ExInfo();
		exInfo.setCpServiceContact("400-000-0000");
		sdk.enterUserCenter(game, r, exInfo);
		JsBridgeManager.SdkInterface ui = open();
		JSONObject info = new JSONObject(ui.userCenterInfo());
		assertEquals("demo", info.getString("account"));
		assertEquals("400-000-0000", info.getString("cpServiceContact"));
		// Closing answers 0; after destroy the listener has exactly one call, so closing adds no
		// view-closed answer, and the bridge interface has been removed.
		assertEquals(0, code(ui.close()));
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
		flush();
		assertEquals(0, r.code);
		assertEquals(1, r.calls);
		assertNull(shadowOf((WebView) page.get().rootLayout.getChildAt(0)).getJavascriptInterface("UCSdkBridge"));
	}

	@Test
	public void closedPageAnswersViewClosedUnlessItsViewWasAnswered() throws Exception {
		Rec<String> r = login();
		ActivityController<SdkWebActivity> loginPage = page;
		Rec<OrderInfo> pay = new Rec<>();
		sdk.pay(game, new PaymentInfo(), pay);
		open();
		// Destroying the answered login page adds nothing to its listener, while the unanswered
		// pay page answers -500; so does a login page closed without logging in.
		loginPage.pause().stop().destroy();
		page.pause().stop().destroy();
		flush();
		assertEquals(1, r.calls);
		assertEquals(-500, pay.code);
		sdk.login(game, r);
		open();
		page.pause().stop().destroy();
		flush();
		assertEquals(-500, r.code);
	}

	@Test
	public void refusedCallsLeaveTheOpenPageToAnswerViewClosed() throws Exception {
		assertEquals(0, init());
		Rec<String> r = new Rec<>();
		sdk.login(game, r);
		open();
		Rec<OrderInfo> pay = new Rec<>();
		// Calls refused while a page is open neither open a page nor take its listener: pay gets
		// -11 and closing the page still answers the login listener -500.
		sdk.pay(game, new PaymentInfo(), pay);
		sdk.isUCVip(game, new Rec<>());
		page.pause().stop().destroy();
		flush();
		assertEquals(-11, pay.code);
		assertEquals(-500, r.code);
	}

	@Test
	public void nullListenerOrContextIsRefused() {
		GameParamInfo p = new GameParamInfo();
		// A null listener or context is refused by throwing UCCallbackListenerNullException, a
		// game-account login with a null handler included.
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.initSDK(game, UCLogLevel.DEBUG, false, p, null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.initSDK(null, UCLogLevel.DEBUG, false, p, new Rec<>()));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.login(game, null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.login(game, new Rec<>(), null, "Game"));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.pay(game, new PaymentInfo(), null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.getUCZoneFriendList(game, 1, 10, 1, null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.isUCVip(game, null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.getUCVipInfo(game, null));
		assertThrows(UCCallbackListenerNullException.class, () -> sdk.enterUserCenter(game, null));
	}
}
