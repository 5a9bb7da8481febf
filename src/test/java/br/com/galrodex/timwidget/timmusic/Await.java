package br.com.galrodex.timwidget.timmusic;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for the app's background work (Volley, AsyncTask, threads) while running the paused main
 * looper, whose clock moves on with each turn so that delayed messages run too.
 */
public final class Await {

	private Await() {
	}

	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(what + ": " + e, e);
		}
	}
}
