package br.com.galrodex.timwidget.timmusic.webservice.layout;

import br.com.galrodex.timwidget.timmusic.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
}
