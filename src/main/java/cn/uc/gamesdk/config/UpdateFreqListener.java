/*
 * Receives the resource update frequency, in hours, each time it is set.
 */
package cn.uc.gamesdk.config;

/**
 * 资源更新频率（小时）变化的监听器。
 */
public interface UpdateFreqListener {
	void onUpdateFreq(int updateFreq);
}
