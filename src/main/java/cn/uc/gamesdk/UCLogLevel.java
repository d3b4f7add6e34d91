package cn.uc.gamesdk;

/**
 * SDK日志输出级别。
 */
public enum UCLogLevel {
	/** 输出调试、信息、警告和错误日志 */
	DEBUG,
	/** 只输出警告和错误日志 */
	WARN,
	/** 只输出错误日志 */
	ERROR
}
