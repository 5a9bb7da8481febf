/*
 * One Robolectric test drives the settings drawer of the main screen. The first three rows open
 * the offer, about and tutorial screens. A local "action-update-found" broadcast adds a fourth
 * row, which opens the layout update with the broadcast's address and version. Logged out, the
 * header opens the login; logged in, it shows the user's name and a logout row that ends the
 * session and hides itself again. Every click goes through tap, which advances the main looper by
 * one second first and runs the tasks the click posts afterwards.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.app.component.activity.AboutActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LayoutUpdateActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LoginActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivityTest;
import br.com.galrodex.timwidget.timmusic.app.component.activity.OfferActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.TutorialActivity;
import br.com.galrodex.timwidget.timmusic.facebook.User;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

	@Test
	public void drawerRowsOpenTheirScreensAndHeaderFollowsLogin() throws Exception {
		MainActivity main = MainActivityTest.openMainScreen();
		ListView rows = (ListView) main.findViewById(R.id.list_view_settings);
		TextView userName = (TextView) main.findViewById(R.id.settings_facebook_user_name);

		tap(rows.getChildAt(0));
		Intent offers = StartUpTest.nextScreen();
		assertEquals(OfferActivity.class.getName(), offers.getComponent().getClassName());
		// The offer screen receives two offers and one "meu_menu" item as parcelable lists.
		assertEquals(2, offers.getParcelableArrayListExtra("offers").size());
		assertEquals(1, offers.getParcelableArrayListExtra("meu_menu").size());
		tap(rows.getChildAt(1));
		assertEquals(AboutActivity.class.getName(), StartUpTest.nextScreen().getComponent().getClassName());
		tap(rows.getChildAt(2));
		assertEquals(TutorialActivity.class.getName(), StartUpTest.nextScreen().getComponent().getClassName());

		// The update row comes with the layout service's "update found".
		assertEquals(3, rows.getAdapter().getCount());
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("action-update-found")
				.putExtra("update-url", "http://layout.example/layout/3.3/layout.zip").putExtra("found-layout-version", 3.3F));
		// Idling the main looper delivers the local broadcast and lets the list rebuild before row
		// 3 is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.settings_update_option), rows.getAdapter().getItem(3));
		tap(rows.getChildAt(3));
		Intent update = StartUpTest.nextScreen();
		assertEquals(LayoutUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("http://layout.example/layout/3.3/layout.zip", update.getStringExtra("update-url"));
		// A delta of 0 demands the exact float, and the default of 0F makes a missing extra fail.
		assertEquals(3.3F, update.getFloatExtra("server-layout-version", 0F), 0F);

		// Logged out, the header opens the login; logged in, it shows the user and the logout row.
		assertEquals(main.getString(R.string.settings_user_logged_out), userName.getText().toString());
		tap(main.findViewById(R.id.settings_layout_user_info));
		assertEquals(LoginActivity.class.getName(), StartUpTest.nextScreen().getComponent().getClassName());
		LoginManager.getInstance().logIn(Collections.singletonList("public_profile"), null);
		// The header updates asynchronously after login, so the test polls for the user's name.
		Await.until("logged-in header", () -> "Maria Souza".equals(userName.getText().toString()));
		View logout = main.findViewById(R.id.viewgroup_settings_logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		tap(logout);
		// The logout click ends the session at once, while the header text changes later.
		assertFalse(User.isLoggedIn());
		Await.until("logged-out header", () -> main.getString(R.string.settings_user_logged_out).equals(userName.getText().toString()));
		// After logout the row is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, logout.getVisibility());
	}

	/** A tap, a second after the last one (the click guard drops quicker ones). */
	private static void tap(View view) {
		// Advancing the main looper one second runs any due tasks and spaces this click from the
		// previous one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		// Running the tasks the click posted lets the next started screen be read right after the
		// tap.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
