/*
 * Central store of listeners for init, login, pay, friend list, VIP and user center, plus the
 * game's own login handler. Every notify method passes its result to deliver, which posts it to
 * the main thread. Login, pay and user center also track a single open view. openView marks the
 * view as unanswered and gives it a number, and notifyLogin, notifyPay and notifyUserCenter mark
 * it as answered. closeView sends CODE_VIEW_CLOSED only if the view was never answered and is
 * still the newest one. The error variants report results without touching this state.
 */
package cn.uc.gamesdk.core;

import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.IGameUserLogin;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.UCFriendList;
import cn.uc.gamesdk.info.VipInfo;

/**
 * 保存各接口的回调监听器，并在主线程中回调结果。
 */
public class CallbackManager {

	public static final int CODE_SUCCESS = 0;
	public static final int CODE_FAIL = -2;
	public static final int CODE_NOT_INIT = -10;
	public static final int CODE_NOT_LOGIN = -11;
	/** 用户在给出结果前关闭了界面 */
	public static final int CODE_VIEW_CLOSED = -500;

	private static UCCallbackListener<String> initCallback;
	private static UCCallbackListener<String> loginCallback;
	private static UCCallbackListener<OrderInfo> payCallback;
	private static UCCallbackListener<UCFriendList> friendListCallback;
	private static UCCallbackListener<Boolean> vipCallback;
	private static UCCallbackListener<VipInfo> vipInfoCallback;
	private static UCCallbackListener<String> userCenterCallback;
	private static IGameUserLogin userLogin;
	/** 当前界面是否已由界面自身回调结果（或已关闭） */
	private static boolean viewAnswered = true;
	/** 当前界面的编号，关闭时只处理当前界面 */
	private static int openViewId;

	public static void setInitCallback(UCCallbackListener<String> l) { initCallback = l; }
	public static void setLoginCallback(UCCallbackListener<String> l) { loginCallback = l; }
	public static void setPayCallback(UCCallbackListener<OrderInfo> l) { payCallback = l; }
	public static void setFriendListCallback(UCCallbackListener<UCFriendList> l) { friendListCallback = l; }
	public static void setVipCallback(UCCallbackListener<Boolean> l) { vipCallback = l; }
	public static void setVipInfoCallback(UCCallbackListener<VipInfo> l) { vipInfoCallback = l; }
	public static void setUserCenterCallback(UCCallbackListener<String> l) { userCenterCallback = l; }
	public static void setUserLogin(IGameUserLogin l) { userLogin = l; }

	public static IGameUserLogin getUserLogin() {
		return userLogin;
	}

	/**
	 * A null listener drops the result. Otherwise the code and data are captured now and the
	 * listener is run on the main looper, even when the notify call comes from a background
	 * thread.
	 */
	private static <T> void deliver(final UCCallbackListener<T> listener, final int code, final T data) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.callback(code, data);
			}
		});
	}

	public static void notifyInit(int code, String msg) {
		deliver(initCallback, code, msg);
	}

	public static void notifyLogin(int code, String sid) {
		// The flag is set before the result is posted, so a closeView that arrives afterwards sees
		// the view as answered and sends nothing more.
		viewAnswered = true;
		deliver(loginCallback, code, sid);
	}

	/** 调用在打开界面前被拒绝：不改变当前界面的回调状态，下同 */
	public static void notifyLoginError(int code, String msg) {
		// Leaving viewAnswered alone means a call that was rejected does not cancel the pending
		// state of a view that is already open.
		deliver(loginCallback, code, msg);
	}

	public static void notifyPay(int code, OrderInfo order) {
		viewAnswered = true;
		deliver(payCallback, code, order);
	}

	public static void notifyFailure(int code, OrderInfo order) {
		deliver(payCallback, code, order);
	}

	public static void notifyFriendList(int code, UCFriendList list) {
		deliver(friendListCallback, code, list);
	}

	/**
	 * The friend-list and VIP failure overloads simply forward to their normal notify methods,
	 * because these results have no view state to track.
	 */
	public static void notifyFailure(int code, UCFriendList list) {
		notifyFriendList(code, list);
	}

	public static void notifyVip(int code, boolean vip) {
		deliver(vipCallback, code, vip);
	}

	public static void notifyFailure(int code, boolean vip) {
		notifyVip(code, vip);
	}

	public static void notifyVipInfo(int code, VipInfo info) {
		deliver(vipInfoCallback, code, info);
	}

	public static void notifyFailure(int code, VipInfo info) {
		notifyVipInfo(code, info);
	}

	public static void notifyUserCenter(int code, String msg) {
		viewAnswered = true;
		deliver(userCenterCallback, code, msg);
	}

	public static void notifyUserCenterError(int code, String msg) {
		deliver(userCenterCallback, code, msg);
	}

	/** 界面显示时调用，返回该界面的编号 */
	public static synchronized int openView() {
		// Each call starts a new view. The previous number stops matching, so if openView returned
		// 3 and then 4, closeView(key, 3) returns without any callback.
		viewAnswered = false;
		return ++openViewId;
	}

	/**
	 * 界面关闭时调用：尚未回调结果的，以 CODE_VIEW_CLOSED 回调该界面的监听器。
	 */
	public static synchronized void closeView(String viewKey, int viewId) {
		if (viewAnswered || viewId != openViewId) {
			return;
		}
		// Sending the close result through notifyLogin, notifyPay or notifyUserCenter also marks
		// the view as answered, so closing it again does nothing. A view key that is not listed
		// sends nothing and leaves the view unanswered.
		if ("login".equals(viewKey)) {
			notifyLogin(CODE_VIEW_CLOSED, null);
		} else if ("pay".equals(viewKey)) {
			notifyPay(CODE_VIEW_CLOSED, null);
		} else if ("userCenter".equals(viewKey)) {
			notifyUserCenter(CODE_VIEW_CLOSED, null);
		}
	}
}
