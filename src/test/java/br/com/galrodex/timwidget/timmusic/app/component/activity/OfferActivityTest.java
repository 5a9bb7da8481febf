/*
 * Drives the offers screen under Robolectric against a local ad server. It builds the screen's
 * intent from the extras the main screen's intent carries, and adds one ad whose image the server
 * lacks. It then checks the tab titles, that selecting a tab moves the pager, and what each ad
 * tile loads and opens on a tap. The server's view count, read before launch, is the baseline that
 * a loaded image must raise. nextView drains the started-activity queue until a view intent turns
 * up.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.AdServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfferActivityTest {

	@Test
	public void offersShowAdImagesOrTheLayoutImageAndTapsOpenTheirAddress() throws Exception {
		AdServer ads = StubServer.start().handler("ads.example");
		// Views counted for "2" before the screen exists; the wait further down needs the count to
		// rise above this baseline, so only views this screen causes pass it.
		int views = ads.views("2");
		// Only this intent's extras are used: they become the offers screen's own extras.
		Intent main = MainActivityTest.launchMain();
		// The drawer's offers row passes on the main screen's offers and meu_menu ads; a second ad
		// here has an image the ad server does not have.
		ArrayList<Advertisement> menuAds = main.getParcelableArrayListExtra("meu_menu");
		Advertisement noImage = new Advertisement("meu_menu");
		noImage.setUrl("http://ads.example/www/delivery/ck.php?bannerid=199&zoneid=2");
		noImage.setImageUrl("http://ads.example/www/images/missing.png");
		noImage.setUserViewUrl("http://ads.example/www/delivery/lg.php?bannerid=199&zoneid=2");
		// add appends, so the ads read from the main intent keep their indexes and menuAds.get(0)
		// below is still the first original ad.
		menuAds.add(noImage);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
				.putExtra("offers", main.getParcelableArrayListExtra("offers")).putExtra("meu_menu", menuAds);
		// setup() takes the activity through creation to a resumed, visible state, so the tabs and
		// pager exist before any check.
		OfferActivity offers = Robolectric.buildActivity(OfferActivity.class, intent).setup().get();

		ActionBar actionBar = offers.getSupportActionBar();
		String[] tabs = offers.getResources().getStringArray(R.array.offers_tabs);
		// One action bar tab per entry of offers_tabs, each with a custom view whose tab_title
		// shows that entry, in the same order.
		assertEquals(tabs.length, actionBar.getTabCount());
		for (int i = 0; i < tabs.length; i++) {
			TextView title = (TextView) actionBar.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
			assertEquals(tabs[i], title.getText().toString());
		}
		ViewPager pager = (ViewPager) offers.findViewById(R.id.pager);
		// Selecting tab 1 must move the pager to item 1, which shows that tab selection drives the
		// pager.
		actionBar.selectTab(actionBar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());

		// The first ad's image comes from the ad server, which counts its view; a tap follows the
		// ad's link. The second falls back on the layout's image of its offer, which a tap opens.
		ViewGroup page = (ViewGroup) pager.getChildAt(0).findViewById(R.id.viewgroup_offers_container);
		// Exactly two tiles, one per meu_menu ad; the test expects the tile for the first ad first
		// and the added ad second.
		assertEquals(2, page.getChildCount());
		ImageView withImage = (ImageView) page.getChildAt(0);
		ImageView withoutImage = (ImageView) page.getChildAt(1);
		// The bitmap alone could come from any source; requiring the server's count to pass the
		// baseline shows the view was also reported.
		Await.until("ad image", () -> withImage.getDrawable() instanceof BitmapDrawable && ads.views("2") > views);
		withImage.performClick();
		// nextView skips any non-view starts queued before the tap, so only the tap's ACTION_VIEW
		// intent is compared.
		assertEquals(menuAds.get(0).getUrl(), nextView().getDataString());
		Await.until("offer image", () -> withoutImage.getDrawable() instanceof BitmapDrawable);
		withoutImage.performClick();
		// This address is the offer's address, not the ad's link, which is what distinguishes the
		// fallback tile.
		assertEquals("http://promo.example/internet-1gb", nextView().getDataString());
	}

	/**
	 * Pops recorded starts until one has ACTION_VIEW; when the queue runs out,
	 * getNextStartedActivity returns null and next.getAction() throws NullPointerException, which
	 * fails the test.
	 */
	private static Intent nextView() {
		Intent next;
		do {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!Intent.ACTION_VIEW.equals(next.getAction()));
		return next;
	}
}
