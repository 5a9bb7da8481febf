package com.welrotec.gmcctemplate.notifications;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welrotec.gmcc.richclient.StubClients;
import com.welrotec.gmcctemplate.R;
import com.welrotec.gmcctemplate.activities.OfferDetailActivity;
import com.welrotec.gmcctemplate.controller.OfferHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static com.welrotec.gmcctemplate.activities.OfferDetailActivityTest.heldOffer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offer popups and the notification receiver of the older version: each shows or takes the
 * offer held in OfferHolder and opens the detail screen with it.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		StubClients.remove();
	}

	@Test
	public void smallPopupShowsTheOfferAndOpensItsDetail() {
		heldOffer();
		ServiceController<SmallPopupService> popup = start(SmallPopupService.class);
		View view = overlay(popup.get());
		assertEquals("Double your mobile data this weekend.", text(view, R.id.popup_small_tv_teasing_message));
		assertEquals("Double your mobile data this weekend.", text(view, R.id.popup_small_tv_description));

		view.findViewById(R.id.popup_small_ll_content).performClick();
		assertOpensDetail(popup);
	}

	@Test
	public void mediumPopupShowsTheOfferAndOpensItsDetail() {
		heldOffer();
		ServiceController<MediumPopupService> popup = start(MediumPopupService.class);
		View view = overlay(popup.get());
		assertEquals("Double your mobile data this weekend.", text(view, R.id.popup_medium_tv_teasing_message));
		view.findViewById(R.id.popup_medium_btn_more_details).performClick();
		assertOpensDetail(popup);

		ServiceController<MediumPopupService> closed = start(MediumPopupService.class);
		overlay(closed.get()).findViewById(R.id.popup_medium_btn_exit).performClick();
		assertTrue(shadowOf(closed.get()).isStoppedBySelf());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aNewStartReplacesThePopupAndNoHeldOfferShowsNone() {
		heldOffer();
		ServiceController<SmallPopupService> small = start(SmallPopupService.class);
		View first = overlay(small.get());
		small.startCommand(0, 2);
		ServiceController<MediumPopupService> medium = start(MediumPopupService.class);
		View firstMedium = overlay(medium.get());
		medium.startCommand(0, 2);
		List<View> views = windows(medium.get()).getViews();
		assertFalse(views.contains(first) || views.contains(firstMedium));

		// Restarted after the process was killed: the holder is empty.
		OfferHolder.setLocalOffer(null);
		ServiceController<SmallPopupService> smallAgain = Robolectric.buildService(SmallPopupService.class).create().startCommand(0, 1);
		ServiceController<MediumPopupService> mediumAgain = Robolectric.buildService(MediumPopupService.class).create().startCommand(0, 1);
		assertTrue(shadowOf(smallAgain.get()).isStoppedBySelf() && shadowOf(mediumAgain.get()).isStoppedBySelf());
		smallAgain.destroy();
		mediumAgain.destroy();
	}

	@Test
	public void emptyNotificationHasItsIcon() {
		NotificationBuilder.createEmptyNotification(app);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(30002).getSmallIcon());
	}

	@Test
	public void notificationTapOpensTheDetail() {
		heldOffer();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(30001, new Notification());
		app.sendBroadcast(new Intent(app, NotificationBroadcast.class));
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, shadowOf(notifications).size());
	}

	/** Starts the service as a caller's startService does. */
	private <T extends Service> ServiceController<T> start(Class<T> service) {
		app.startService(new Intent(app, service));
		return Robolectric.buildService(service, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	/** The popup's window: the one view the service added, as an overlay above other apps. */
	private static View overlay(Service service) {
		List<View> views = windows(service).getViews();
		return views.get(views.size() - 1);
	}

	private static ShadowWindowManagerImpl windows(Service service) {
		return Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
	}

	private void assertOpensDetail(ServiceController<?> popup) {
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(OfferDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue((detail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf((Service) popup.get()).isStoppedBySelf());
		popup.destroy();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
