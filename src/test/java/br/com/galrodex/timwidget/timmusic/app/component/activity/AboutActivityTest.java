/*
 * Builds the about screen through its full lifecycle and checks the title and version texts it
 * shows. It then moves the paused main looper on a second so the back tap gets past the click
 * guard, and checks that the tap finishes the activity.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.os.Looper;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsNameAndVersionAndGoesBack() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("SOBRE O TIM MENU", ((TextView) about.findViewById(R.id.text_about_title)).getText().toString());
		assertEquals("Versão 3.2", ((TextView) about.findViewById(R.id.text_about_version)).getText().toString());

		// The click guard drops taps in the first second after boot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The back button sits in the action bar's custom view, not in the content view, so it is
		// looked up there.
		about.getSupportActionBar().getCustomView().findViewById(R.id.ibutton_action_bar_back).performClick();
		assertTrue(about.isFinishing());
	}
}
