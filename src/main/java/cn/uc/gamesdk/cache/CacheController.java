/*
 * Holds one process-wide cache choice and maps it onto the WebSettings cache constants.
 */
package cn.uc.gamesdk.cache;

import android.webkit.WebSettings;

/**
 * WebView缓存模式：1 不使用缓存，2 使用缓存。
 */
public class CacheController {

	public static final int MODE_NO_CACHE = 1;
	public static final int MODE_CACHE = 2;

	private static int cacheMode = MODE_CACHE;

	public static void setCacheMode(int mode) {
		cacheMode = mode;
	}

	public static int getCacheMode() {
		return cacheMode;
	}

	public static int webSettingsMode() {
		// Only MODE_NO_CACHE turns caching off. Any other value, including an unknown one, maps to
		// LOAD_DEFAULT.
		return cacheMode == MODE_NO_CACHE ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT;
	}
}
