package br.com.galrodex.timwidget.timmusic;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import br.com.galrodex.timwidget.timmusic.app.asset.LayoutAsset;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LoginActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.SplashActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.TutorialActivity;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.persistence.preference.TutorialPreference;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.AdServer;
import stubs.LayoutServer;
import stubs.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start-up: TimMenu.initialize and SplashActivity against the stand-in layout and ad servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	/** Listed in stubs/server/data/layout/restore.txt: the layout server answers restore. */
	private static final String RESTORE_IMEI = "356938035643809";

	private TimMenu app;
	private File layoutJson;

	/**
	 * The app's singletons outlive a Robolectric test (and the Application that made them): a test
	 * starts as a new process would, without them (the old request queue's answers went to a past
	 * test's looper).
	 */
	public static TimMenu newProcess() {
		ReflectionHelpers.setStaticField(LayoutPreference.class, "instance", null);
		ReflectionHelpers.setStaticField(LayoutAsset.class, "instance", null);
		ReflectionHelpers.setStaticField(HTTPRequestManager.class, "instance", null);
		TimMenu app = (TimMenu) RuntimeEnvironment.getApplication();
		ReflectionHelpers.setField(app, "layoutPreference", LayoutPreference.getInstance(app));
		StubServer.start();
		return app;
	}

	/** The app after a start, as a new process: the bundled layout extracted and the ads fetched. */
	public static TimMenu started() throws Exception {
		TimMenu app = newProcess();
		app.startAssetExtraction();
		Await.until("the bundled layout and the ads", app::isReady);
		return app;
	}

	/** The next screen of the app started, past the permission prompts. */
	public static Intent nextScreen() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		Await.until("the next screen", () -> {
			Intent started = shadowOf(app).getNextStartedActivity();
			while (started != null && started.getComponent() == null) {
				started = shadowOf(app).getNextStartedActivity();
			}
			next[0] = started;
			return started != null;
		});
		return next[0];
	}

	@Before
	public void setUp() {
		app = newProcess();
		layoutJson = new File(app.getDir("layout", Context.MODE_PRIVATE), "layout.json");
	}

	@Test
	public void firstStartAsksThePhonePermissionExtractsTheLayoutFetchesTheAdsAndOpensTheTutorial() throws Exception {
		AdServer ads = StubServer.start().handler("ads.example");
		int[] before = new int[10];
		for (int zone = 1; zone <= 9; zone++) {
			before[zone] = ads.requests(String.valueOf(zone));
		}
		SplashActivity splash = startSplash();
		PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
				asked.requestedPermissions);
		// Denied: the start goes on all the same.
		splash.onRequestPermissionsResult(1, asked.requestedPermissions,
				new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

		Intent next = nextScreen();
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("view-tutorial-first-time", next.getAction());
		assertTrue(splash.isFinishing());
		assertTrue(FileUtils.readFileToString(layoutJson, StandardCharsets.UTF_8).contains("\"version\": 3.2"));
		assertTrue(new File(layoutJson.getParentFile(), "images/mdpi/banner_tim.png").isFile());
		LayoutPreference preference = LayoutPreference.getInstance(app);
		assertTrue(preference.isJsonReady());
		assertEquals(3.2F, preference.getVersion(), 0F);
		// The mdpi zones of assets/adserver/sources.csv, one request each, and their banners kept.
		for (int zone = 1; zone <= 9; zone++) {
			assertEquals("zone " + zone, before[zone] + 1, ads.requests(String.valueOf(zone)));
		}
		assertEquals(9, app.getAds().size());
	}

	@Test
	public void laterStartRestoresTheLayoutOnlyWhenTheLayoutServerSaysSo() throws Exception {
		// Started before in this process: the bundled layout extracted, the ads fetched.
		started();
		LayoutServer server = StubServer.start().handler("layout.example");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
		new TutorialPreference(app).setShown(true);
		File backup = new File(layoutJson.getParentFile().getParentFile(), "layout-backup");

		// Restore, with a backup: the backup comes back and is removed.
		FileUtils.write(layoutJson, "damaged", StandardCharsets.UTF_8);
		FileUtils.write(new File(backup, "layout.json"), "{\"version\": 3.2}", StandardCharsets.UTF_8);
		setImei(RESTORE_IMEI);
		int logged = server.log().size();
		startAndAwaitLogin();
		List<String> log = server.log();
		assertEquals(logged + 1, log.size());
		assertTrue(log.get(logged), log.get(logged).startsWith("POST /layout/restoration")
				&& log.get(logged).contains("imei=" + RESTORE_IMEI) && log.get(logged).contains("v=3.2"));
		assertEquals("{\"version\": 3.2}", FileUtils.readFileToString(layoutJson, StandardCharsets.UTF_8));
		assertFalse(backup.exists());

		// Restore, without a backup: the bundled layout is extracted again, in the same process.
		FileUtils.write(layoutJson, "damaged", StandardCharsets.UTF_8);
		startAndAwaitLogin();
		assertTrue(FileUtils.readFileToString(layoutJson, StandardCharsets.UTF_8).contains("\"meuMenu\""));

		// Another device: the layout stays as it is.
		FileUtils.write(layoutJson, "kept", StandardCharsets.UTF_8);
		setImei("111111111111111");
		startAndAwaitLogin();
		assertEquals("kept", FileUtils.readFileToString(layoutJson, StandardCharsets.UTF_8));
	}

	private SplashActivity startSplash() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	/** A later start: no prompt, the check, the ads, then the login screen (tutorial already shown). */
	private void startAndAwaitLogin() {
		SplashActivity splash = startSplash();
		assertEquals(null, shadowOf(splash).getLastRequestedPermission());
		Intent next = nextScreen();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("startMainActivity", false));
		assertTrue(app.isReady());
	}

	private void setImei(String imei) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
	}
}
