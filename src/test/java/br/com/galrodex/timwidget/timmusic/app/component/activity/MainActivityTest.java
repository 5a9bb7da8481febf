/*
 * Covers the main screen as the start-up flow opens it. launchMain runs a new-process start and
 * has MainActivityLauncher make the intent, and other test classes reuse it. The test checks that
 * the tab host follows the pager and that a page change sends an analytics screen view. It also
 * checks that the drawer opens and closes, and that the popup ad loads its image and is counted by
 * the ad server.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

	/** The app after a start, launching the main screen: MainActivityLauncher makes the intent. */
	public static Intent launchMain() throws Exception {
		TimMenu app = StartUpTest.started();
		// The launcher gets the loaded layout and fetched ads from the started app; nextScreen
		// then collects the intent it starts.
		new MainActivityLauncher().launch(app.getLayoutJsonObject(), app.getAds(), new Intent(app, MainActivity.class), app);
		Intent main = StartUpTest.nextScreen();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}

	/** The main screen as the app opens it, a second on (the click guard drops quicker taps). */
	public static MainActivity openMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launchMain()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return main;
	}

	@Test
	public void mainScreenShowsTabsDrawerAndPopupAdAndSendsScreenHits() throws Exception {
		TimMenu app = (TimMenu) RuntimeEnvironment.getApplication();
		AdServer ads = StubServer.start().handler("ads.example");
		// The popup's view count is read before the screen opens, so the final check looks for one
		// more view than this.
		int popupViews = ads.views("1");
		MainActivity main = openMainScreen();

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		for (String title : MainActivity.getTabsNames(main)) {
			assertNotNull(title, shadowOf(tabHost).getSpecByTag(title));
		}
		// Four pages, opening on index 1 rather than the first.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// A page change is a screen hit named after its tab.
		Tracker tracker = GAManager.getInstance(app).getTracker();
		// The hit count before the page change limits the search to hits sent after it.
		int hits = tracker.getSentHits().size();
		// Without smooth scrolling the page changes at once; the idle then delivers the page
		// change listener's work.
		pager.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		Map<String, String> screenHit = new HashMap<>();
		// The hit type and screen name keys; containsAll matches a hit that holds both, whatever
		// other parameters it carries. Page 3 is the tab named Social.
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
		// Both must hold: the popup's image has become a bitmap, and the ad server has counted a
		// further view of zone 1.
		Await.until("popup image and view pixel", () -> popupImage.getDrawable() instanceof BitmapDrawable
				&& ads.views("1") > popupViews);
	}

	/** Runs the drawer's slide frame by frame (Robolectric draws no frames). */
	private static void animate(DrawerLayout drawer) {
		// 30 frames of 16 ms each move the clock 480 ms; each computeScroll moves the drawer's
		// scroller on for the time just passed.
		for (int frame = 0; frame < 30; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}
}
