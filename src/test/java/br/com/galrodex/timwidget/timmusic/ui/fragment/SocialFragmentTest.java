/*
 * Robolectric tests of the Social tab's two feed cards. messages collects the message text of each
 * row in a card's frame, and text returns a view's text only while it is visible, so hidden views
 * read as null. age builds the expected relative time string for an ISO timestamp. The logged-in
 * test waits for posts and tweets, then checks their order, timestamps, the two-page carousel and
 * the links that taps open. The logged-out test checks an empty post card with no error, then an
 * error after a refused token and after a malformed tweet passed straight to onTweets.
 */
package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.twitter.TweetJSONObject;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.StubServer;

import static br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivityTest.openMainScreen;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.idle;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialFragmentTest {

    private static List<String> messages(View card) {
        ViewGroup frame = (ViewGroup) card.findViewById(R.id.table_social_feed_frame);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            messages.add(((TextView) frame.getChildAt(i).findViewById(R.id.text_social_feed_message)).getText().toString());
        }
        return messages;
    }

    private static String text(View card, int id) {
        View view = card.findViewById(id);
        // GONE and INVISIBLE views both give null, so a hidden error message reads as absent.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /** The age the card shows for its newest entry. */
    private static String age(String isoTime) {
        // The result uses minute resolution against the current clock. For dates more than a week
        // old, like those asserted here, DateUtils returns a formatted date rather than an age
        // count, so it does not drift while the test runs.
        return DateUtils.getRelativeTimeSpanString(OffsetDateTime.parse(isoTime).toInstant().toEpochMilli(),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    @Test
    public void loggedInTheTabShowsThePagesLastPostsAndTheTweets() throws Exception {
        // The server is started without keeping its handler, because this test checks only what
        // the cards show.
        StubServer.start();
        LoginManager.getInstance().logIn(Collections.singletonList("public_profile"), null);
        // Login completes before the main screen opens, so the tab is built for a logged-in user.
        Await.until("the user logged in", User::isLoggedIn);
        MainActivity activity = openMainScreen();
        View view = tab(activity, SocialFragment.class).getView();
        View facebook = view.findViewById(R.id.facebook_feed);
        View twitter = view.findViewById(R.id.twitter_feed);
        // Both cards load asynchronously, and the wait ends once each has at least one row.
        Await.until("posts and tweets", () -> !messages(facebook).isEmpty() && !messages(twitter).isEmpty());

        // The Graph stand-in's page (data/graph/pages) and timeline (data/twitter), newest first.
        assertEquals(Arrays.asList(
                "Resultado da promoção de março: veja a lista de ganhadores no nosso site.",
                "Já conhece os aplicativos do seu menu? Abra a aba Aplicativos e confira.",
                "Dica: ative o Wi-Fi em casa e economize o seu pacote de dados."), messages(facebook));
        // The time stamp is the newest post's time.
        assertEquals(age("2016-03-10T09:15:00Z"), text(facebook, R.id.social_feed_text_time_stamp));
        assertEquals(Arrays.asList(
                "Já atualizou o seu menu? A nova versão traz mais aplicativos e serviços.",
                "Dúvidas sobre a sua conta? Fale com a gente por mensagem direta.",
                "Internet em dobro no fim de semana para clientes pré-pago. Confira as regras no site."),
                messages(twitter));
        assertEquals(age("2016-03-10T10:05:00Z"), text(twitter, R.id.social_feed_text_time_stamp));

        ViewPager carousel = (ViewPager) view.findViewById(R.id.social_banner_pager);
        // The carousel must have two pages.
        assertEquals(2, carousel.getAdapter().getCount());

        // A post opens the page in the browser (no Facebook app); "Acessar" opens the Twitter page.
        idle(1000);
        ((ViewGroup) facebook.findViewById(R.id.table_social_feed_frame)).getChildAt(0).performClick();
        // The first post's row opens the page's address as plain intent data.
        assertEquals(Uri.parse("http://facebook.example/125056230917537"), shadowOf(activity).getNextStartedActivity().getData());
        idle(1000);
        // The footer access button of the tweet card opens the account's page.
        twitter.findViewById(R.id.button_footer_access).performClick();
        assertEquals(Uri.parse("http://twitter.example/TIMBrasil"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void loggedOutNoPostsAndBadAnswersShowTheErrors() throws Exception {
        MainActivity activity = openMainScreen();
        SocialFragment fragment = tab(activity, SocialFragment.class);
        View facebook = fragment.getView().findViewById(R.id.facebook_feed);
        View twitter = fragment.getView().findViewById(R.id.twitter_feed);
        // The tweets load even when logged out, and the test waits for all three.
        Await.until("the tweets", () -> messages(twitter).size() == 3);
        // Two idle seconds give the post card time to settle. Logged out, it then shows neither
        // rows nor an error.
        idle(2000);
        assertEquals(Collections.emptyList(), messages(facebook));
        assertEquals(null, text(facebook, R.id.social_feed_error_message));

        // A token the Graph refuses: the posts' request gets an error answer.
        Profile.setCurrentProfile(new Profile("10150000000000001", "Maria Souza", null));
        AccessToken.setCurrentAccessToken(new AccessToken("", Collections.singleton("public_profile")));
        // The refused request's error appears asynchronously, so the test polls until the error
        // view becomes visible.
        Await.until("the posts' error", () -> text(facebook, R.id.social_feed_error_message) != null);
        assertEquals("Não foi possível carregar os posts.", text(facebook, R.id.social_feed_error_message));

        // A timeline whose tweet lacks its fields.
        fragment.onTweets(Collections.singletonList(new TweetJSONObject("{\"text\":\"sem data nem autor\"}")));
        assertEquals("Não foi possível carregar os tweets.", text(twitter, R.id.social_feed_error_message));
        assertEquals(Collections.emptyList(), messages(twitter));
        // The malformed tweet yields the error text and no rows, and it does not finish the
        // activity.
        assertFalse(activity.isFinishing());
    }
}
