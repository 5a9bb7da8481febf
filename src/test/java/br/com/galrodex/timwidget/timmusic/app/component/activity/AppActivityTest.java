/*
 * Drives the app detail screen as a user reaches it, from the Applications tab of the main screen.
 * Helpers from ApplicationsFragmentTest tap a grid cell and change package state, and the intent
 * the tap produces builds AppActivity. One test follows a single app's action button through
 * install, disable and removal, then shares the app through the Facebook login and Graph flow. The
 * other opens an entry shown as a list and checks each row's state and clicks.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.model.App;
import br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragment;

import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Map;

import stubs.GraphServer;
import stubs.StubServer;

import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.disable;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.idle;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.install;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.remove;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.tab;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** The app screen a tap in the Applications tab opens. */
    private static AppActivity openFromApplicationsTab(String name, int id) throws Exception {
        MainActivity main = MainActivityTest.openMainScreen();
        GridView apps = (GridView) tab(main, ApplicationsFragment.class).getView().findViewById(R.id.apps_grid);
        Intent intent = tap(main, apps, name, id);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        // Lets a second pass before the test taps the new screen; the click guards in these
        // screens drop taps that come too soon.
        idle(1000);
        return activity;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void screenFollowsThePackageAndSharesToFacebook() throws Exception {
        AppActivity activity = openFromApplicationsTab("WhatsApp", R.id.button_app_info);
        assertEquals("WhatsApp", text(activity.findViewById(R.id.text_app_name)));
        assertEquals("Mensagens e chamadas gratuitas.", text(activity.findViewById(R.id.text_app_description)));
        View button = activity.findViewById(R.id.button_app_action);
        assertEquals("Instalar", text(button));
        // The action button's label follows the package state each helper sets: not installed
        // reads Instalar, installed reads Abrir, disabled reads Ativar, and removal brings
        // Instalar back.
        install(activity, "com.whatsapp");
        assertEquals("Abrir", text(button));
        disable(activity, "com.whatsapp");
        assertEquals("Ativar", text(button));
        remove(activity, "com.whatsapp");
        assertEquals("Instalar", text(button));

        // Logged out, sharing asks to log in.
        activity.findViewById(R.id.button_facebook_share).performClick();
        // This dialog is kept so that the later waits can tell a newer dialog from it by identity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_not_logged_in), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // Logged in, sharing asks for the publish permission, then posts the message and the app's
        // link to the user's feed.
        LoginManager.getInstance().logIn(Collections.singletonList("public_profile"), null);
        // Login completes off the main thread, so the test polls User.isLoggedIn and then lets a
        // second pass for the click guard before tapping share again.
        Await.until("the user logged in", User::isLoggedIn);
        idle(1000);
        activity.findViewById(R.id.button_facebook_share).performClick();
        Await.until("the share dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Gives the handler for the Graph host; the count taken before the tap lets the check look
        // only at posts this share made.
        GraphServer graph = StubServer.start().handler("graph.facebook.com");
        int posts = graph.published().size();
        ((EditText) shadowOf(share).getView()).setText("Olha esse app");
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("the post", () -> graph.published().size() > posts);
        // Index posts is the first post made after the count was taken, for example 0 when the
        // handler had none before.
        Map<String, String> post = graph.published().get(posts);
        assertEquals("Olha esse app", post.get("message"));
        assertEquals("https://play.google.com/store/apps/details?id=com.whatsapp", post.get("link"));
        // Waits again by identity: the success dialog is any dialog newer than the share dialog.
        Await.until("the success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != share);
        assertEquals("WhatsApp foi compartilhado no seu Facebook.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void listModeShowsTheAppsOfTheEntryEachWithItsState() throws Exception {
        AppActivity activity = openFromApplicationsTab("TIM Torcedor", R.id.button_app_action);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.viewgroup_apps_list_container);
        // Three rows with dividers between them.
        assertEquals(5, list.getChildCount());
        assertEquals("OneFootball", text(list.getChildAt(0).findViewById(R.id.text_app_name)));
        // Rows sit at indexes 0, 2 and 4 with dividers at 1 and 3, so index 4 is the third row.
        View sofaScore = list.getChildAt(4);
        assertEquals("SofaScore", text(sofaScore.findViewById(R.id.text_app_name)));
        // In list mode the main card's own action button is hidden, and each row carries its own.
        assertEquals(View.GONE, activity.findViewById(R.id.viewgroup_app_main).findViewById(R.id.button_app_action).getVisibility());

        // Installing one package changes only that package's row; the first row's package is still
        // not installed.
        install(activity, "com.sofascore.results");
        assertEquals("Abrir", text(sofaScore.findViewById(R.id.button_app_action)));
        assertEquals("Instalar", text(list.getChildAt(0).findViewById(R.id.button_app_action)));

        // The row's button opens the store for an app not installed; the row opens its own screen.
        list.getChildAt(0).findViewById(R.id.button_app_action).performClick();
        // The started intent carries a store details URI for the first row's package, because that
        // package is not installed.
        assertEquals(Uri.parse("market://details?id=de.motain.iliga"), shadowOf(activity).getNextStartedActivity().getData());
        // A second passes so the click guard takes the row tap that follows.
        idle(1000);
        sofaScore.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A row tap starts a new app screen with no action and the row's App as the "app"
        // parcelable extra.
        assertEquals(null, next.getAction());
        assertEquals("com.sofascore.results", ((App) next.getParcelableExtra("app")).getPackageName());
    }
}
