package cn.uc.gamesdk.common;

import android.content.Context;

/**
 * SDK内部模块共用的全局状态，由 StartupTask 设置。
 */
public class SdkGlobalState {
	public static Context context;
	public static boolean debugEnabled = false;
	/** 为 true 时不做前台资源更新 */
	public static boolean blockFrontUpdate = false;
	/** UI资源包是否存放在SD卡 */
	public static boolean usingSDCard = false;
}
