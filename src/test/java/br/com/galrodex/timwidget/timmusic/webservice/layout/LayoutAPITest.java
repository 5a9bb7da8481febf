package br.com.galrodex.timwidget.timmusic.webservice.layout;

import android.os.AsyncTask;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import stubs.LayoutServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older layout web service: both checks post their form to the stand-in layout server and hand
 * its answers to the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutAPITest {

	@Test
	public void checksPostTheirFormAndHandTheAnswersOn() {
		LayoutServer server = StubServer.start().handler("layout.example");
		int logged = server.log().size();
		LayoutAPI api = new LayoutAPI(3.1F, RuntimeEnvironment.getApplication());

		// A device listed in stubs/server/data/layout/restore.txt.
		List<Boolean> restore = new ArrayList<>();
		api.checkRestoration("5.0", "GT-I9300", 7, restore::add);
		Await.until("the restoration answer", () -> !restore.isEmpty());
		assertEquals(true, restore.get(0));
		String sent = server.log().get(logged);
		assertTrue(sent, sent.startsWith("POST /layout/restoration") && sent.contains("device=GT-I9300")
				&& sent.contains("v=3.1") && sent.contains("appversion=7") && sent.contains("t=2"));

		List<Object> update = new ArrayList<>();
		api.checkUpdate("5.0", "GT-I9300", 7, new LayoutAPI.UpdateCallback() {
			@Override
			public void onUpdateResponse(boolean isUpdateAvailable, String updateUrl, float updateVersion) {
				update.add(isUpdateAvailable);
				update.add(updateUrl);
				update.add(updateVersion);
			}

			@Override
			public void onError() {
				update.add("error");
			}
		});
		Await.until("the update answer", () -> !update.isEmpty());
		assertEquals(true, update.get(0));
		assertEquals("http://layout.example/layout/3.3/layout.zip", update.get(1));
		assertEquals(3.3F, (Float) update.get(2), 0F);
		assertTrue(server.log().get(logged + 1).startsWith("POST /layout/update"));
	}

	/**
	 * Both checks asked at once, twice on the same object: the restoration answers first, and the
	 * update callback gets only the version check's own answer.
	 */
	@Test
	public void checksRunAgainAndTheUpdateGetsItsOwnAnswer() {
		StubServer.start().handler("layout.example");
		LayoutAPI api = new LayoutAPI(3.1F, RuntimeEnvironment.getApplication());
		List<Object> update = new ArrayList<>();
		LayoutAPI.UpdateCallback callback = new LayoutAPI.UpdateCallback() {
			@Override
			public void onUpdateResponse(boolean isUpdateAvailable, String updateUrl, float updateVersion) {
				update.addAll(Arrays.asList(isUpdateAvailable, updateUrl, updateVersion));
			}

			@Override
			public void onError() {
				update.add("error");
			}
		};
		for (int i = 0; i < 2; i++) {
			update.clear();
			List<Boolean> restore = new ArrayList<>();
			api.checkRestoration("5.0", "GT-I9300", 7, restore::add);
			api.checkUpdate("5.0", "GT-I9300", 7, callback);
			Await.until("both answers", () -> !restore.isEmpty() && !update.isEmpty());
			assertEquals(true, restore.get(0));
			assertEquals(Arrays.asList(true, "http://layout.example/layout/3.3/layout.zip", 3.3F), update);
		}
	}

	/** An answer other than 200 with no body (204 here) reaches the callback as cancelled. */
	@Test
	public void answerWithoutBodyIsCancelled() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			Map<String, String> url = Collections.singletonMap("url",
					"http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/");
			List<String> calls = new ArrayList<>();
			TaskCallback callback = new TaskCallback() {
				@Override
				public void onTaskComplete(boolean restoreLayout) {
					calls.add("complete");
				}

				@Override
				public void onTaskCancelled() {
					calls.add("cancelled");
				}
			};
			List<AsyncTask<Map<String, String>, Void, String>> tasks = Arrays.asList(
					new RestorationTask(callback).execute(url, Collections.emptyMap()),
					new VersionCheckTask(callback).execute(url, Collections.emptyMap()));
			Await.until("both answers", () -> calls.size() == 2);
			assertEquals(Arrays.asList("cancelled", "cancelled"), calls);
			for (AsyncTask<Map<String, String>, Void, String> task : tasks) {
				try {
					// A crash in the background surfaces here as an ExecutionException.
					task.get();
				} catch (CancellationException e) {
					// cancelled by the task itself, as any answer but 200 is
				}
			}
		} finally {
			server.stop(0);
		}
	}
}
