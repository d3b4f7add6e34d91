/*
 * Thread-safe first-in, first-out queue of JavaScript statements. Native code adds statements, and
 * the page drains the whole queue in a single getJavascript call.
 */
package cn.uc.gamesdk.bridge;

import java.util.LinkedList;

/**
 * 待发送给页面的 javascript 语句队列，页面通过 js 桥读取。
 */
public class CallbackServer {

	private final LinkedList<String> javascript = new LinkedList<String>();

	public synchronized void sendJavascript(String statement) {
		javascript.add(statement);
	}

	/**
	 * @return 队列中的全部语句（读后清空），没有时返回空串
	 */
	public synchronized String getJavascript() {
		StringBuilder sb = new StringBuilder();
		while (!javascript.isEmpty()) {
			// Each statement is followed by a newline, so "a()" and "b()" come out as
			// "a()\nb()\n". Draining empties the queue, so each statement is delivered once.
			sb.append(javascript.removeFirst()).append('\n');
		}
		return sb.toString();
	}
}
