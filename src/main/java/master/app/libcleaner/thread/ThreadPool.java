/*
 * Runs background work one task at a time, in the order it is handed in, and posts work to the
 * main thread now or after a delay.
 */
package master.app.libcleaner.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
	// Scans and cleans run one after the other, off the main thread.
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static void execute(Runnable runnable) {
		worker.execute(runnable);
	}

	public static void runOnUi(Runnable runnable) {
		// Makes a new main-looper Handler on each call, so any thread may post.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void postOnUiDelayed(Runnable runnable, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}
}
