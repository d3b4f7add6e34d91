/*
 * One-method callback taking a single item; SdkStartupHelper calls it once per copied file.
 */
package cn.uc.gamesdk.util;

public interface ItemCallback<T> {
	void onItem(T obj);
}
