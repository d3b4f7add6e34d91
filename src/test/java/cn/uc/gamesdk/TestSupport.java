package cn.uc.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.uc.gamesdk.common.AsyncExecutor;

/** Waits for the SDK's background thread, then runs what it posted to the main looper. */
public class TestSupport {

	public static void flush() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		AsyncExecutor.execute(done::countDown);
		done.await(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
