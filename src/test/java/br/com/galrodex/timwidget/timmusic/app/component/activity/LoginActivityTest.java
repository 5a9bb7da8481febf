/*
 * Checks the two ways out of the login screen after the normal start done in setUp. The login
 * button signs the user in through the Facebook SDK and opens main. "Later" opens main only when
 * the intent carries startMainActivity, and in either case leaves the user logged out.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.content.Intent;
import android.os.Looper;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.facebook.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private TimMenu app;

	@Before
	public void setUp() throws Exception {
		// A new start before each test resets the app's singletons and the server, so no login
		// state carries over between tests.
		app = StartUpTest.started();
	}

	@Test
	public void facebookLoginSignsInAndOpensMain() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent(true)).setup().get();
		login.findViewById(R.id.button_login).performClick();
		// nextScreen waits for main, because the sign-in completes off the main thread.
		assertEquals(MainActivity.class.getName(), StartUpTest.nextScreen().getComponent().getClassName());
		assertTrue(User.isLoggedIn());
		assertEquals("Maria Souza", User.getName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void laterOpensMainOnlyWhenAskedAndLeavesTheUserLoggedOut() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent(true)).setup().get();
		// "later" drops taps within a second of the last one it took, counted from boot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		login.findViewById(R.id.login_later).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertFalse(User.isLoggedIn());

		// From the drawer or the My Menu card: no extra, the screen only closes.
		login = Robolectric.buildActivity(LoginActivity.class, loginIntent(false)).setup().get();
		login.findViewById(R.id.login_later).performClick();
		// The app's started list and the activity's started list are both checked, so no screen
		// starts by either path.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
	}

	private Intent loginIntent(boolean startMain) {
		Intent intent = new Intent(app, LoginActivity.class);
		// Without the extra, the screen behaves as it does when opened from the drawer or the My
		// Menu card.
		return startMain ? intent.putExtra("startMainActivity", true) : intent;
	}
}
