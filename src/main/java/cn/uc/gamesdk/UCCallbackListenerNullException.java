/*
 * Checked exception that holds only a message, so callers must catch or declare it.
 */
package cn.uc.gamesdk;

/**
 * 回调监听器或必需参数为空时抛出。
 */
public class UCCallbackListenerNullException extends Exception {

	private static final long serialVersionUID = 1L;

	public UCCallbackListenerNullException(String message) {
		super(message);
	}
}
