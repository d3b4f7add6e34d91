/*
 * Keeps the UI resource pack settings in the private SharedPreferences store "ucgamesdk_rex". Each
 * call opens that store through SdkGlobalState.context, so the context must be set before any
 * call, and each save commits synchronously.
 */
package cn.uc.gamesdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.common.SdkGlobalState;

/**
 * UI资源包的设置：默认资源打包时间、上次更新时间、更新频率（小时）。
 */
public class RexPrefs {

	private static SharedPreferences prefs() {
		return SdkGlobalState.context.getSharedPreferences("ucgamesdk_rex", Context.MODE_PRIVATE);
	}

	public static void savePackTime(String packTime) {
		prefs().edit().putString("pack_time", packTime).commit();
	}

	public static String loadPackTime() {
		return prefs().getString("pack_time", "");
	}

	public static long lastUpdateTime() {
		return prefs().getLong("last_update_time", 0);
	}

	public static void saveLastUpdateTime(long time) {
		prefs().edit().putLong("last_update_time", time).commit();
	}

	/**
	 * With nothing saved yet, the frequency reads as 24 hours and the last update time reads as 0.
	 */
	public static int updateFreq() {
		return prefs().getInt("update_freq", 24);
	}

	public static void saveUpdateFreq(int updateFreq) {
		prefs().edit().putInt("update_freq", updateFreq).commit();
	}
}
