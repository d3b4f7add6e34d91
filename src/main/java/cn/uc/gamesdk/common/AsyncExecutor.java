/*
 * Runs tasks on one shared background thread, so tasks run strictly in submission order and a long
 * task delays every later one.
 */
package cn.uc.gamesdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 单一后台线程，任务按提交顺序执行。
 */
public class AsyncExecutor {

	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
