/*
 * Runs one SDK flow inside the middleware activity. init builds the game parameters from the
 * stored configuration and initializes the SDK. On success, the SDK callback calls runAction,
 * which chooses login, payment or user center from the action element. Every outcome the shown
 * paths produce, including failures and caught exceptions, ends in finishWith. finishWith turns
 * the SDK status into a middleware code, puts it in the intent and finishes the activity that
 * getInstance captured.
 */
package cn.brivalio.middleware.platform.uc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.brivalio.middleware.Constants;
import cn.brivalio.middleware.RespondCode;
import cn.brivalio.middleware.util.ClientUtil;
import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.core.CallbackManager;
import cn.uc.gamesdk.core.SdkState;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

/**
 * UC 游戏平台：初始化 UC SDK，再按配置的 action 登录、支付或进入个人中心，结果交回中间件界面。
 */
public class UCGamePlatform {

	private static UCGamePlatform instance;

	private final Activity activity;

	private final Intent intent;

	private UCGamePlatform(Context ctx, Intent intent) {
		this.activity = (Activity) ctx;
		this.intent = intent;
	}

	/**
	 * Each call replaces the stored instance with a new one bound to the given activity and
	 * intent.
	 */
	public static UCGamePlatform getInstance(Context ctx, Intent intent, int platformId) {
		instance = new UCGamePlatform(ctx, intent);
		return instance;
	}

	private static int parseInt(String s) {
		// A missing element gives 0. Text that is not an integer even after trimming throws
		// NumberFormatException.
		return s == null ? 0 : Integer.parseInt(s.trim());
	}

	private static int respondCode(int sdkCode) {
		// Maps SDK status codes onto middleware codes. For example, -500 (view closed) becomes
		// CANCLE, and any code not listed, such as -2, becomes ERROR.
		switch (sdkCode) {
		case CallbackManager.CODE_SUCCESS:
			return RespondCode.SUCCESS;
		case CallbackManager.CODE_NOT_INIT:
			return RespondCode.INIT_SDK_ERROR;
		case CallbackManager.CODE_NOT_LOGIN:
			return RespondCode.NEED_LOGIN;
		case CallbackManager.CODE_VIEW_CLOSED:
			return RespondCode.CANCLE;
		default:
			return RespondCode.ERROR;
		}
	}

	/** 结果放入 intent，设为中间件界面的结果并结束它 */
	private void finishWith(int sdkCode, String userid, String ticket) {
		intent.putExtra("code", respondCode(sdkCode));
		// userid and ticket are added only when a userid is passed, which only a successful login
		// does.
		if (userid != null) {
			intent.putExtra("userid", userid);
			intent.putExtra("ticket", ticket);
		}
		// The activity result is always RESULT_OK. The actual outcome travels in the "code" extra.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	public void init() {
		GameParamInfo gameParams = new GameParamInfo();
		// Unlike the two integer fields below, cpId has no null fallback. A missing element throws
		// here, outside the try block, so the exception reaches the caller instead of finishWith.
		gameParams.setCpId(Long.parseLong(ClientUtil.getElementValue("cpId").trim()));
		gameParams.setGameId(parseInt(ClientUtil.getElementValue("gameSeq")));
		gameParams.setServerId(parseInt(ClientUtil.getElementValue("serverSeq")));
		try {
			// SDK logging is always set to DEBUG. The debug flag is true only when isDebug is
			// exactly the text "true".
			UCGameSDK.defaultSDK().initSDK(activity, UCLogLevel.DEBUG, "true".equals(ClientUtil.getElementValue("isDebug")),
					gameParams, new UCCallbackListener<String>() {
						public void callback(int code, String msg) {
							// Any non-success init code is reported as CODE_NOT_INIT, which the
							// middleware reports as INIT_SDK_ERROR, whatever the SDK actually
							// returned.
							if (code == CallbackManager.CODE_SUCCESS) {
								runAction();
							} else {
								finishWith(CallbackManager.CODE_NOT_INIT, null, null);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			// An exception thrown while starting init is reported as -2, which maps to ERROR.
			finishWith(CallbackManager.CODE_FAIL, null, null);
		}
	}

	private void runAction() {
		String action = ClientUtil.getElementValue("action");
		UCGameSDK sdk = UCGameSDK.defaultSDK();
		try {
			if (Constants.ACTION_LOGIN_VIEW.equals(action)) {
				sdk.login(activity, new UCCallbackListener<String>() {
					public void callback(int code, String sid) {
						if (code == CallbackManager.CODE_SUCCESS) {
							// On success, userid is the ucid held in SdkState and the ticket is
							// the sid the login callback delivers.
							finishWith(code, String.valueOf(SdkState.ucid), sid);
						} else {
							finishWith(code, null, null);
						}
					}
				});
			} else if (Constants.ACTION_PAY_VIEW.equals(action)) {
				PaymentInfo payInfo = new PaymentInfo();
				// The payment reuses the serverSeq element and passes extinfo through as the
				// custom info.
				payInfo.setServerId(parseInt(ClientUtil.getElementValue("serverSeq")));
				payInfo.setCustomInfo(ClientUtil.getElementValue("extinfo"));
				payInfo.setDescription(ClientUtil.getElementValue("description"));
				sdk.pay(activity, payInfo, new UCCallbackListener<OrderInfo>() {
					public void callback(int code, OrderInfo order) {
						// Only the status code is forwarded. The order details are not put in the
						// intent.
						finishWith(code, null, null);
					}
				});
			} else if (Constants.ACTION_USER_CENTER_VIEW.equals(action)) {
				sdk.enterUserCenter(activity, new UCCallbackListener<String>() {
					public void callback(int code, String msg) {
						finishWith(code, null, null);
					}
				});
			} else {
				// A missing or unrecognized action finishes with -2, which maps to ERROR.
				finishWith(CallbackManager.CODE_FAIL, null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finishWith(CallbackManager.CODE_FAIL, null, null);
		}
	}
}
