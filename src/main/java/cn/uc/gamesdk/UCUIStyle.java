package cn.uc.gamesdk;

/**
 * SDK界面风格：横屏或竖屏。
 */
public enum UCUIStyle {
	/** 横屏 */
	LANDSCAPE,
	/** 竖屏 */
	PORTRAIT
}
