package cn.uc.gamesdk;

/**
 * 登录对话框等界面的布局模式。
 */
public enum UCLayoutMode {
	/** 横向模式 */
	UCLandScapeLayout,
	/** 纵向模式 */
	UCPortraitLayout
}
