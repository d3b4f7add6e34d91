/*
 * Static registry of frequency listeners. setUpdateFreq passes the value to each registered
 * listener in the order they were added.
 */
package cn.uc.gamesdk.config;

import java.util.ArrayList;

/**
 * 把初始化得到的资源更新频率转给各监听器。
 */
public class UpdateFreqMonitor {

	private static final ArrayList<UpdateFreqListener> listeners = new ArrayList<UpdateFreqListener>();

	public static synchronized void addListener(UpdateFreqListener listener) {
		listeners.add(listener);
	}

	public static void setUpdateFreq(int updateFreq) {
		ArrayList<UpdateFreqListener> copy;
		synchronized (UpdateFreqMonitor.class) {
			// The list is copied under the lock and the listeners are called outside it. A
			// listener can therefore register another listener without a
			// ConcurrentModificationException, and that addition is first notified on the next
			// call.
			copy = new ArrayList<UpdateFreqListener>(listeners);
		}
		for (UpdateFreqListener l : copy) {
			l.onUpdateFreq(updateFreq);
		}
	}
}
