/*
 * Reads the Android secure setting ANDROID_ID and substitutes the literal unknown when the
 * resolver returns null.
 */
package cn.uc.gamesdk.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {

	/**
	 * @return 设备的 ANDROID_ID，取不到时返回 "unknown"
	 */
	public static String getDeviceId(Context ctx) {
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "unknown" : id;
	}
}
