/*
 * Static SDK runtime state shared between the SDK and the middleware; for example, UCGamePlatform
 * reads ucid after a login. The initial values are: not initialized, not logged in, landscape
 * style.
 */
package cn.uc.gamesdk.core;

import android.content.Context;

import cn.uc.gamesdk.UCUIStyle;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.PaymentInfo;

/**
 * SDK的运行状态。
 */
public class SdkState {
	public static Context context;
	public static boolean debugMode = false;
	public static GameParamInfo gameParams;
	public static String deviceInfo;
	public static UCUIStyle uiStyle = UCUIStyle.LANDSCAPE;
	public static boolean initialized = false;
	public static boolean loggedIn = false;
	public static String sid;
	/** 登录帐号及其 UC 号 */
	public static String account;
	/**
	 * ucid stays 0 until it is set.
	 */
	public static long ucid;
	public static PaymentInfo payInfo;
	public static String gameAccountTitle;
}
