/*
 * Callback with a single method that delivers one typed internal result.
 */
package cn.uc.gamesdk.common;

/**
 * SDK内部的结果回调。
 */
public interface SdkCallback<T> {
	void onResult(T result);
}
