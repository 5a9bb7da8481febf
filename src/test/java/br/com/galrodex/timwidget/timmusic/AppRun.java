package br.com.galrodex.timwidget.timmusic;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.app.component.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the stand-in server, launches the manifest's launcher activity
 * under Robolectric with the real Application class, lets handlers, tasks and started services run
 * until the next screen opens, and prints each screen with the texts it shows. It starts the app
 * twice: a first start, then a second one with the layout in place.
 * {@code -Dclicks=id1,id2} clicks the views with those ids, one on each screen after the splash.
 * Not a test: surefire runs it only when named ({@code -Dtest=AppRun}).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	private static final long SCREEN_TIMEOUT_MS = 30000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> clicks = new ArrayList<>();

	@Test
	public void run() {
		StubServer.start();
		String given = System.getProperty("clicks", "");
		if (!given.isEmpty()) {
			clicks.addAll(Arrays.asList(given.split(",")));
		}
		System.out.println("== first start");
		start();
		System.out.println("== second start, with the layout in place");
		start();
	}

	private void start() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		print(activity);
		answerPermissionPrompt(activity);
		Intent next;
		while ((next = waitForNextScreen()) != null) {
			activity = open(next);
			print(activity);
			if (clicks.isEmpty()) {
				return;
			}
			String id = clicks.remove(0);
			View view = activity.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
			System.out.println("-- click " + id + (view == null ? ": no such view" : ""));
			if (view == null) {
				return;
			}
			view.performClick();
		}
	}

	/** A new user grants the phone permission that the start-up asks for. */
	private void answerPermissionPrompt(Activity activity) {
		String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? null
				: shadowOf(activity).getLastRequestedPermission().requestedPermissions;
		if (asked == null) {
			return;
		}
		System.out.println("-- permission prompt: " + Arrays.toString(asked) + ", granted");
		shadowOf(app).grantPermissions(asked);
		int[] results = new int[asked.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
				asked, results);
	}

	/** Runs the main looper and started services until an activity is started, or gives up. */
	private Intent waitForNextScreen() {
		long end = System.currentTimeMillis() + SCREEN_TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				runService(service);
			}
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null && started.getComponent() == null) {
				System.out.println("-- intent for another app: " + started);
			} else if (started != null) {
				return started;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return null;
			}
		}
		System.out.println("-- no next screen within " + SCREEN_TIMEOUT_MS / 1000 + " s");
		return null;
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		ComponentName component = intent.getComponent();
		System.out.println("-- service started: " + (component == null ? intent : component.getClassName()));
		try {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		} catch (Exception e) {
			System.out.println("   service failed: " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== screen " + activity.getClass().getSimpleName()
				+ (activity.getIntent().getAction() == null ? "" : " (" + activity.getIntent().getAction() + ")"));
		for (String text : texts(activity)) {
			System.out.println("   " + text);
		}
	}

	/** The texts that the screen shows. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim().replace('\n', ' '));
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
