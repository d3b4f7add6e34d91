/*
 * Handles calls from SDK pages through the js bridge and returns a JSON answer with code and msg
 * for the page. A successful login writes the session into SdkState, notifies CallbackManager and
 * closes the page. Payment builds its request from SdkState.payInfo and gameParams and closes the
 * page once the request is made. close sends the user center callback when that page is the one
 * closing. data is shared with FriendListService to unwrap server answers.
 */
package cn.uc.gamesdk.service;

import android.app.Activity;

import org.json.JSONObject;

import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.bridge.core.BridgeHost;
import cn.uc.gamesdk.core.CallbackManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;
import cn.uc.gamesdk.net.ServerUrls;
import cn.uc.gamesdk.util.StringUtils;
import cn.uc.gamesdk.view.SdkWebActivity;

/**
 * SDK页面通过 js 桥调用的服务：登录、游戏帐户登录、充值、个人中心信息、关闭界面。
 */
public class PageServices {

	private static JSONObject answer(int code, String msg) {
		JSONObject a = new JSONObject();
		try {
			a.put("code", code).put("msg", msg);
		} catch (Exception e) {
			// 不会发生
		}
		return a;
	}

	/** 服务器应答成功时返回其 data，否则返回 null */
	static JSONObject data(JSONObject serverAnswer) {
		// A missing code counts as CODE_FAIL, so only an explicit 0 is success; a successful
		// answer with no data object also gives null.
		if (serverAnswer == null || serverAnswer.optInt("code", CallbackManager.CODE_FAIL) != 0) {
			return null;
		}
		return serverAnswer.optJSONObject("data");
	}

	private static void finishPage(BridgeHost host) {
		// The bridge host's context must be an Activity; finish is posted with runOnUiThread so it
		// runs on the UI thread.
		final Activity activity = (Activity) host.getContext();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}

	private static JSONObject loggedIn(BridgeHost host, String sid, long ucid, String account) {
		// The session fields are set before the login callback, so a listener can already read
		// them.
		SdkState.sid = sid;
		SdkState.ucid = ucid;
		SdkState.account = account;
		SdkState.loggedIn = true;
		CallbackManager.notifyLogin(CallbackManager.CODE_SUCCESS, sid);
		finishPage(host);
		return answer(CallbackManager.CODE_SUCCESS, "登录成功");
	}

	public static JSONObject login(BridgeHost host, String user, String password) {
		JSONObject serverAnswer = null;
		try {
			serverAnswer = ServerUrls.post(ServerUrls.getUrl("ucid"), new JSONObject().put("user", user).put("password", password));
		} catch (Exception e) {
			// 按网络无响应处理
		}
		JSONObject data = data(serverAnswer);
		if (data == null) {
			// 登录失败时界面保留，由页面显示原因
			return serverAnswer != null ? serverAnswer : answer(CallbackManager.CODE_FAIL, "网络没有响应，请稍后再试");
		}
		return loggedIn(host, data.optString("sid"), data.optLong("ucid"), user);
	}

	public static JSONObject gameLogin(BridgeHost host, String user, String password) {
		IGameUserLogin gameUserLogin = CallbackManager.getUserLogin();
		// A null sid means failure, whether the registered game login rejected the account or no
		// game login is registered; game accounts get ucid 0.
		String sid = gameUserLogin == null ? null : gameUserLogin.process(user, password);
		if (sid == null) {
			return answer(CallbackManager.CODE_FAIL, "游戏帐号或密码错误");
		}
		return loggedIn(host, sid, 0, user);
	}

	public static JSONObject pay(BridgeHost host, String amount) {
		PaymentInfo payInfo = SdkState.payInfo != null ? SdkState.payInfo : new PaymentInfo();
		GameParamInfo params = SdkState.gameParams != null ? SdkState.gameParams : new GameParamInfo();
		JSONObject data = null;
		try {
			// An empty amount falls back to payInfo's amount, and a non-numeric one returns the
			// format error before the page is closed. Example: "12.5" sends 12.5, and "" sends the
			// preset amount.
			float payAmount = StringUtils.isEmpty(amount) ? payInfo.getAmount() : Float.parseFloat(amount);
			JSONObject body = new JSONObject().put("sid", SdkState.sid).put("amount", payAmount)
					.put("customInfo", payInfo.getCustomInfo()).put("description", payInfo.getDescription())
					.put("cpId", params.getCpId()).put("gameId", params.getGameId()).put("serverId", params.getServerId());
			data = data(ServerUrls.post(ServerUrls.getUrl("pay"), body));
		} catch (NumberFormatException e) {
			return answer(CallbackManager.CODE_FAIL, "充值金额格式错误");
		} catch (Exception e) {
			// 按充值失败处理
		}
		// From here the page closes whatever the outcome, and the pay callback reports success
		// only when data has paid set to true.
		finishPage(host);
		if (data != null && data.optBoolean("paid")) {
			CallbackManager.notifyPay(CallbackManager.CODE_SUCCESS,
					new OrderInfo(data.optString("orderId"), (float) data.optDouble("amount")));
			return answer(CallbackManager.CODE_SUCCESS, "充值成功");
		}
		CallbackManager.notifyPay(CallbackManager.CODE_FAIL, null);
		return answer(CallbackManager.CODE_FAIL, "充值未成功");
	}

	public static JSONObject userCenterInfo() {
		JSONObject a = answer(CallbackManager.CODE_SUCCESS, "");
		try {
			a.put("account", SdkState.account);
			ExInfo exInfo = SdkState.gameParams != null ? SdkState.gameParams.getExInfo() : null;
			if (exInfo != null && exInfo.getCpServiceContact() != null) {
				a.put("cpServiceContact", exInfo.getCpServiceContact());
			}
		} catch (Exception e) {
			// 不会发生
		}
		return a;
	}

	/**
	 * 关闭界面：个人中心以成功回调，其它界面在关闭时以 CODE_VIEW_CLOSED 回调。
	 */
	public static JSONObject close(BridgeHost host) {
		// The host must be a SdkWebActivity whose page key is userCenter; that callback carries
		// the current account.
		if (host instanceof SdkWebActivity && "userCenter".equals(((SdkWebActivity) host).getPageKey())) {
			CallbackManager.notifyUserCenter(CallbackManager.CODE_SUCCESS, SdkState.account);
		}
		finishPage(host);
		return answer(CallbackManager.CODE_SUCCESS, "");
	}
}
