package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.persistence.preference.TutorialPreference;
import br.com.galrodex.timwidget.timmusic.util.io.DiskLruImageCache;

import com.facebook.AccessToken;
import com.facebook.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	private TimMenu app;

	@Before
	public void setUp() {
		app = StartUpTest.newProcess();
	}

	@Test
	public void firstTimeShowsCachedPagesWithAFollowingIndicatorAndClosesToLogin() {
		app.displaySplashSubsequentScreen();
		Intent intent = shadowOf(app).getNextStartedActivity();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		ViewPager pager = tutorial.findViewById(R.id.pager);
		Await.until("the pages", () -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(4, pager.getAdapter().getCount());
		View page = pager.getChildAt(0);
		assertEquals(app.getResources().getStringArray(R.array.tutorial_texts)[0],
				((TextView) page.findViewById(R.id.text_tutorial)).getText().toString());
		ImageView image = page.findViewById(R.id.image_tutorial);
		Await.until("the first image", () -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		// Every image is pre-scaled into the disk cache, under its resource id.
		DiskLruImageCache cache = ReflectionHelpers.getField(tutorial, "diskLruImageCache");
		TypedArray images = app.getResources().obtainTypedArray(R.array.tutorial_images);
		for (int i = 0; i < images.length(); i++) {
			String key = String.valueOf(images.getResourceId(i, 0));
			Await.until("image " + i + " cached", () -> cache.containsBitmap(key));
		}
		images.recycle();

		ViewGroup indicators = tutorial.findViewById(R.id.viewgroup_indicators);
		assertEquals(4, indicators.getChildCount());
		assertEnabledIndicator(indicators, 0);
		pager.setCurrentItem(2);
		assertEnabledIndicator(indicators, 2);

		tutorial.onBackPressed();
		assertFalse(tutorial.isFinishing());
		tutorial.findViewById(R.id.button_tutorial_close).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("startMainActivity", false));
		assertTrue(new TutorialPreference(app).hasShown());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void closeOpensMainWhenLoggedInAndJustReturnsFromTheDrawer() throws Exception {
		StartUpTest.started();
		AccessToken.setCurrentAccessToken(new AccessToken("token", Collections.singleton("public_profile")));
		Profile.setCurrentProfile(new Profile("1001", "Ana", null));

		Intent firstTime = new Intent(app, TutorialActivity.class).setAction("view-tutorial-first-time");
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, firstTime).setup().get();
		tutorial.findViewById(R.id.button_tutorial_close).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(tutorial.isFinishing());

		// From the settings drawer: no action, close only finishes.
		tutorial = Robolectric.buildActivity(TutorialActivity.class, new Intent(app, TutorialActivity.class)).setup().get();
		tutorial.findViewById(R.id.button_tutorial_close).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(tutorial).getNextStartedActivity());
		assertTrue(tutorial.isFinishing());
	}

	/** Left before its images were cached: the cache answering after onDestroy builds no pages. */
	@Test
	public void cacheAnsweringAfterTheScreenIsGoneIsIgnored() {
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class,
				new Intent(app, TutorialActivity.class)).setup();
		ShadowPausedAsyncTask.reset();
		ViewPager pager = tutorial.get().findViewById(R.id.pager);
		tutorial.pause().stop().destroy();
		held.get(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(pager.getAdapter());
	}

	private static void assertEnabledIndicator(ViewGroup indicators, int position) {
		for (int i = 0; i < indicators.getChildCount(); i++) {
			assertEquals("indicator " + i, i == position, indicators.getChildAt(i).isEnabled());
		}
	}
}
