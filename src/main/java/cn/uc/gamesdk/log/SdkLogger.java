/*
 * Wraps android.util.Log with a shared UCGameSDK. tag prefix and one static threshold level. The
 * debug, info and warn calls check enabled first, while error always writes. logEnter uses the
 * fixed API tag, and logError and the four-argument warn fold the type into the message.
 */
package cn.uc.gamesdk.log;

import android.util.Log;

import cn.uc.gamesdk.UCLogLevel;

/**
 * SDK日志，输出到 android.util.Log，按日志级别过滤。
 */
public class SdkLogger {

	private static final String PREFIX = "UCGameSDK.";

	private static UCLogLevel logLevel = UCLogLevel.DEBUG;

	public static void setLogLevel(UCLogLevel level) {
		// A null level is ignored, so the previous threshold, DEBUG by default, stays in force.
		if (level != null) {
			logLevel = level;
		}
	}

	private static boolean enabled(UCLogLevel level) {
		// A level passes when it sits at or after the threshold in the enum's declaration order.
		return level.ordinal() >= logLevel.ordinal();
	}

	public static void logEnter(String method, String stage, String msg) {
		if (enabled(UCLogLevel.DEBUG)) {
			Log.d(PREFIX + "API", method + " " + stage + " " + msg);
		}
	}

	public static void logError(String tag, String method, String type, String msg) {
		error(tag, method, type + ": " + msg);
	}

	public static void debug(String tag, String method, String msg) {
		if (enabled(UCLogLevel.DEBUG)) {
			Log.d(PREFIX + tag, method + ": " + msg);
		}
	}

	public static void debug(String tag, String method, String type, String msg, Throwable e) {
		if (enabled(UCLogLevel.DEBUG)) {
			Log.d(PREFIX + tag, method + ": " + type + ": " + msg, e);
		}
	}

	public static void info(String tag, String method, String msg) {
		if (enabled(UCLogLevel.DEBUG)) {
			Log.i(PREFIX + tag, method + ": " + msg);
		}
	}

	public static void warn(String tag, String method, String msg) {
		if (enabled(UCLogLevel.WARN)) {
			Log.w(PREFIX + tag, method + ": " + msg);
		}
	}

	public static void warn(String tag, String method, String type, String msg) {
		warn(tag, method, type + ": " + msg);
	}

	public static void error(String tag, String method, String msg) {
		Log.e(PREFIX + tag, method + ": " + msg);
	}
}
