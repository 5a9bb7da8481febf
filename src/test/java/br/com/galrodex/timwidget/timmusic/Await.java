package br.com.galrodex.timwidget.timmusic;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** As {@link #until}, running meanwhile the services that the app starts, as the system would. */
	@SuppressWarnings("unchecked")
	public static void untilWithServices(String what, Callable<Boolean> condition) {
		until(what, () -> {
			for (Intent service; (service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				Robolectric.buildService(type, service).create().startCommand(0, 1);
			}
			return condition.call();
		});
	}
}
