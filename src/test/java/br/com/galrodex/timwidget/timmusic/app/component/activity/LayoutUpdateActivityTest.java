/*
 * Exercises the layout update screen against the layout host that StubServer serves: a successful
 * update started from the main screen, failures that must leave the bundled 3.2 layout byte for
 * byte, recreation while connecting, and cancel. Each test starts from a new process through
 * StartUpTest. The files helper snapshots the layout directory so that states can be compared.
 * Tests that hold AsyncTask work swap the executor for a list and reset it afterwards, so the next
 * code gets the usual executor again.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.AppRun;
import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.os.LayoutDirectory;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.ui.fragment.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LayoutUpdateActivityTest {

	/**
	 * The 3.3 in the path matches the version the update intent claims for this zip; the failure
	 * cases depend on that match.
	 */
	private static final String URL = "http://layout.example/layout/3.3/layout.zip";

	/**
	 * Field initialisers run again for each test instance, so every test begins with fresh
	 * singletons and a running StubServer; layoutDir is read from that app.
	 */
	private final TimMenu app = StartUpTest.newProcess();
	private final File layoutDir = LayoutDirectory.getDir(app);

	/**
	 * From the main screen with the bundled layout 3.2, the update screen downloads and extracts 3.3
	 * and relaunches main with "update-layout"; main then shows the new layout's cards, stores 3.3
	 * once its tabs loaded it, and the zip and the backup are gone.
	 */
	@Test
	public void updateReplacesLayoutAndMainStoresNewVersion() throws Exception {
		// mainWithBundledLayout already performs the whole start-up through
		// MainActivityTest.launchMain, so no separate start is needed.
		ActivityController<MainActivity> main = mainWithBundledLayout();
		assertTrue(AppRun.texts(main.get()).contains("Contatos"));
		SettingsFragment settings = (SettingsFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_settings);
		settings.displayLayoutUpdateScreen(URL, 3.3f);
		// displayLayoutUpdateScreen only starts the update screen; nextScreen picks up that
		// intent, and building the activity from it begins the download.
		LayoutUpdateActivity update = Robolectric.buildActivity(LayoutUpdateActivity.class, StartUpTest.nextScreen()).setup().get();

		// A second nextScreen waits until the update has extracted the layout and started main
		// again.
		Intent relaunch = StartUpTest.nextScreen();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertEquals("update-layout", relaunch.getAction());
		assertTrue(update.isFinishing());
		// The relaunch goes to the running main as a new intent, the way the system delivers it to
		// an existing instance; the polls then cover the version store and the backup removal that
		// follow.
		main.newIntent(relaunch);
		Await.until("the new version stored", () -> LayoutPreference.getInstance(app).getVersion() == 3.3f);
		Await.until("the backup deleted", () -> !new File(layoutDir.getParent(), "layout-backup").exists());

		List<String> texts = AppRun.texts(main.get());
		// The card texts show which layout is loaded: Agenda belongs to the new one and Contatos
		// to the bundled one.
		assertTrue(texts.toString(), texts.contains("Agenda") && !texts.contains("Contatos"));
		assertEquals("3.3", app.getLayoutJsonObject().getLayoutVersion());
		assertFalse(new File(layoutDir, "layout.zip").exists());
	}

	/**
	 * A zip whose layout.json version differs from the server's, a zip broken off in the middle, an
	 * empty answer and a missing zip each leave the bundled layout in place, file for file, still
	 * marked ready, and the screen says the update failed.
	 */
	@Test
	public void failedUpdateLeavesOldLayout() throws Exception {
		StartUpTest.started();
		Map<String, byte[]> before = files(layoutDir);
		// Each row gives a URL and the version the intent claims. The first row claims 3.4 for a
		// 3.3 zip. The cut query ends the body early, and 0 gives an empty answer. The last row
		// points at a version the server has no zip for.
		String[][] cases = {
				{URL, "3.4"},
				{URL + "?cut=20000", "3.3"},
				{URL + "?cut=0", "3.3"},
				{"http://layout.example/layout/9.9/layout.zip", "9.9"},
		};
		for (String[] given : cases) {
			LayoutUpdateActivity update = Robolectric.buildActivity(LayoutUpdateActivity.class,
					updateIntent(given[0], Float.parseFloat(given[1]))).setup().get();
			View error = update.findViewById(R.id.text_layout_update_error_message);
			// Failure shows an error text instead of starting a screen, so the test waits for that
			// view to become visible.
			Await.until("the error for " + given[0], () -> error.getVisibility() == View.VISIBLE);

			assertNull(given[0], shadowOf(app).getNextStartedActivity());
			Map<String, byte[]> after = files(layoutDir);
			// Only files present before are compared, so a new file would not fail this loop; the
			// zip is checked on its own below.
			for (Map.Entry<String, byte[]> file : before.entrySet()) {
				assertArrayEquals(given[0] + " " + file.getKey(), file.getValue(), after.get(file.getKey()));
			}
			assertFalse(new File(layoutDir, "layout.zip").exists());
			assertTrue(LayoutPreference.getInstance(app).isJsonReady());
			assertEquals(3.2f, LayoutPreference.getInstance(app).getVersion(), 0f);
		}
	}

	/**
	 * The screen recreated (e.g. turned) while its download was still connecting goes on from its
	 * saved state (nothing stored, length unknown) and completes the update.
	 */
	@Test
	public void recreatedWhileConnectingStillUpdates() throws Exception {
		StartUpTest.started();
		// Queued AsyncTask runnables collect in this list instead of running, so nothing connects
		// before the recreation.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<LayoutUpdateActivity> update = Robolectric.buildActivity(LayoutUpdateActivity.class,
				updateIntent(URL, 3.3f)).setup().recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The executor is restored before the held tasks run, so any task they queue runs
		// normally.
		ShadowPausedAsyncTask.reset();
		// The test expects exactly two held tasks and runs each one on its own thread; Await's
		// looper turns inside nextScreen then deliver their results.
		assertEquals(2, held.size());
		held.forEach(task -> new Thread(task).start());

		Intent relaunch = StartUpTest.nextScreen();
		assertEquals("update-layout", relaunch.getAction());
		assertEquals("3.3", app.getLayoutJsonObject().getLayoutVersion());
		assertTrue(update.get().isFinishing());
	}

	/**
	 * Cancel asks first; confirming it stops the download before it runs and closes the screen, and
	 * the layout stays as it was.
	 */
	@Test
	public void cancelAsksFirst() throws Exception {
		StartUpTest.started();
		List<Runnable> held = new ArrayList<>();
		// Holding the tasks keeps the download from running until after the cancel.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		LayoutUpdateActivity update = Robolectric.buildActivity(LayoutUpdateActivity.class, updateIntent(URL, 3.3f)).setup().get();
		// Two seconds pass so the click guard takes the cancel tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		update.findViewById(R.id.button_layout_update_cancel).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_cancel_warning), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertFalse(update.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(update.isFinishing());
		// The held work runs only after the cancel is confirmed; it must neither start a screen
		// nor change the layout still at 3.2.
		held.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("3.2", app.getLayoutJsonObject().getLayoutVersion());
		ShadowPausedAsyncTask.reset();
	}

	private ActivityController<MainActivity> mainWithBundledLayout() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, MainActivityTest.launchMain()).setup();
		// A second passes so that callers can tap the screen past the click guard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	/** The intent SettingsFragment.displayLayoutUpdateScreen makes. */
	private Intent updateIntent(String url, float version) {
		// The three extras must match what displayLayoutUpdateScreen puts, or these tests would
		// not drive the same path.
		return new Intent(app, LayoutUpdateActivity.class).setAction("update-layout")
				.putExtra("update-url", url).putExtra("server-layout-version", version);
	}

	/**
	 * Maps each regular file's path relative to dir to its bytes. The walk also yields dir itself
	 * and its subdirectories, and the isFile check skips them.
	 */
	private static Map<String, byte[]> files(File dir) throws Exception {
		Map<String, byte[]> files = new HashMap<>();
		for (File file : Files.walk(dir.toPath()).map(java.nio.file.Path::toFile).toArray(File[]::new)) {
			if (file.isFile()) {
				files.put(dir.toPath().relativize(file.toPath()).toString(), Files.readAllBytes(file.toPath()));
			}
		}
		return files;
	}
}
