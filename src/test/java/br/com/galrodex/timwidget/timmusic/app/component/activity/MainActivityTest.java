package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.app.component.service.LayoutService;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubs.AdServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The app after a start (bundled layout extracted, ads fetched), launching the main screen. */
	public static Intent launchMain() throws Exception {
		TimMenu app = StartUpTest.newProcess();
		app.startAssetExtraction();
		Await.until("layout and ads", app::isReady);
		new MainActivityLauncher().launch(app.getLayoutJsonObject(), app.getAds(), new Intent(app, MainActivity.class), app);
		Intent main = nextScreen();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	@Test
	public void mainScreenShowsTabsDrawerPopupAndUpdateDialog() throws Exception {
		TimMenu app = (TimMenu) RuntimeEnvironment.getApplication();
		AdServer ads = StubServer.start().handler("ads.example");
		int popupViews = ads.views("1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launchMain()).setup().get();

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (String title : MainActivity.getTabsNames(main)) {
			assertNotNull(title, shadowOf(tabHost).getSpecByTag(title));
		}
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// A page change is a screen hit named after its tab.
		Tracker tracker = GAManager.getInstance(app).getTracker();
		int hits = tracker.getSentHits().size();
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, String> screenHit = new HashMap<>();
		screenHit.put("&t", "screenview");
		screenHit.put("&cd", "Social");
		assertTrue(tracker.getSentHits().subList(hits, tracker.getSentHits().size()).stream()
				.anyMatch(hit -> hit.entrySet().containsAll(screenHit.entrySet())));
		assertEquals(3, tabHost.getCurrentTab());

		// The settings button opens the drawer; back closes it.
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.main_navigation_drawer);
		main.getSupportActionBar().getCustomView().findViewById(R.id.image_actionbar_settings).performClick();
		animate(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		main.onBackPressed();
		animate(drawer);
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));

		// The popup ad shows over the offer with the ad server's image, and its view is counted.
		Await.until("popup shown", () -> shadowOf(app).getLatestPopupWindow() != null
				&& shadowOf(app).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ImageView popupImage = popup.getContentView().findViewById(R.id.image_offer);
		Await.until("popup image and view pixel", () -> popupImage.getDrawable() instanceof BitmapDrawable
				&& ads.views("1") > popupViews);

		// The layout service started by the screen finds the stand-in's newer layout: the dialog
		// offers it, the drawer gets its row, and "update" opens the update screen.
		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!LayoutService.class.getName().equals(service.getComponent().getClassName()));
		Robolectric.buildService(LayoutService.class, service).create().startCommand(0, 1);
		Await.until("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.update_found), shadowOf(dialog).getMessage().toString());
		assertEquals(4, ((ListView) main.findViewById(R.id.list_view_settings)).getAdapter().getCount());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = nextScreen();
		assertEquals(LayoutUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(3.3F, update.getFloatExtra("server-layout-version", 0F), 0F);
		assertNotNull(update.getStringExtra("update-url"));
	}

	/** The next screen of the app started, past the permission prompts. */
	public static Intent nextScreen() {
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (next != null && next.getComponent() == null);
		return next;
	}

	/** Runs the drawer's slide frame by frame (Robolectric draws no frames). */
	private static void animate(DrawerLayout drawer) {
		for (int frame = 0; frame < 30; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}
}
