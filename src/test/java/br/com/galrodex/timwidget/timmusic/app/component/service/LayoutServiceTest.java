package br.com.galrodex.timwidget.timmusic.app.component.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LayoutUpdateActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivityTest;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.update.LayoutAPI;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.LayoutServer;
import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LayoutServiceTest {

	/**
	 * The main screen, with the bundled layout 3.2 in place, starts the service; the stand-in has 3.3,
	 * so the main screen stores its address and version, adds the update row to the drawer and shows
	 * the dialog, whose positive button opens the update screen for that zip. Once 3.3 is stored, the
	 * next check finds nothing newer: no broadcast, and the service stops itself.
	 */
	@Test
	public void updateFoundShowsDialogAndUpdateRow() throws Exception {
		TimMenu app = (TimMenu) RuntimeEnvironment.getApplication();
		LayoutServer server = StubServer.start().handler("layout.example");
		MainActivity main = MainActivityTest.openMainScreen();
		ListView settings = (ListView) main.findViewById(R.id.list_view_settings);
		int rows = settings.getAdapter().getCount();

		Intent service;
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!LayoutService.class.getName().equals(service.getComponent().getClassName()));
		int requests = server.log().size();
		ServiceController<LayoutService> first = Robolectric.buildService(LayoutService.class, service).create().startCommand(0, 1);
		Await.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(first.get()).isStoppedBySelf());

		assertTrue(server.log().get(requests), server.log().get(requests).matches("POST /layout/update \\{.*v=3\\.2.*"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_found), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		LayoutPreference preference = LayoutPreference.getInstance(app);
		assertEquals(3.3f, preference.getNewLayoutVersion(), 0f);
		assertEquals("http://layout.example/layout/3.3/layout.zip", preference.getNewVersionUrl());
		assertEquals(rows + 1, settings.getAdapter().getCount());
		assertEquals(app.getString(R.string.settings_update_option), settings.getAdapter().getItem(rows));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent update = StartUpTest.nextScreen();
		assertEquals(LayoutUpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals("http://layout.example/layout/3.3/layout.zip", update.getStringExtra("update-url"));
		assertEquals(3.3f, update.getFloatExtra("server-layout-version", 0f), 0f);

		int[] broadcasts = new int[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("action-update-found"));
		preference.setVersion(3.3f);
		ServiceController<LayoutService> again = Robolectric.buildService(LayoutService.class, service).create().startCommand(0, 2);
		Await.until("the second check", () -> shadowOf(again.get()).isStoppedBySelf());
		assertTrue(server.log().get(server.log().size() - 1).matches("POST /layout/update \\{.*v=3\\.3.*"));
		assertEquals(0, broadcasts[0]);
	}

	/** An update whose version is not a plain number (3.4.1) ends as an error: the service stops. */
	@Test
	public void updateWithADottedVersionIsAnError() throws Exception {
		LayoutService service = Robolectric.buildService(LayoutService.class).create().get();
		Object request = ReflectionHelpers.callConstructor(Class.forName("br.com.galrodex.timwidget.timmusic.update.UpdateRequest"),
				ClassParameter.from(String.class, "http://layout.example/layout/update"),
				ClassParameter.from(LayoutAPI.UpdateCallback.class, service));
		ReflectionHelpers.callInstanceMethod(request, "deliverResponse", ClassParameter.from(JSONObject.class,
				new JSONObject("{\"update\": true, \"url\": \"http://layout.example/layout/3.4.1/layout.zip\", \"version\": \"3.4.1\"}")));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
