package br.com.galrodex.timwidget.timmusic.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.model.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivityTest.openMainScreen;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.idle;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.tab;
import static br.com.galrodex.timwidget.timmusic.ui.fragment.ApplicationsFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesFragmentTest {

    /** The five newest articles of each feed stand-in (data/feeds), merged newest first. */
    private static final List<String> MERGED = Arrays.asList(
            "Clássico termina empatado no Maracanã",
            "Cobertura 5G chega a mais 20 cidades",
            "Time da casa conquista o título da Superliga",
            "Sorteio define confrontos das oitavas",
            "Dólar fecha a semana em queda",
            "Final do NBB começa nesta semana",
            "Brasileiro larga em terceiro no GP de Mônaco",
            "Festival de música anuncia atrações & horários",
            "Frente fria traz chuva para o Sul e o Sudeste");

    @Test
    public void tabShowsCarouselServicesAndTheMergedNewsWithImages() throws Exception {
        MainActivity activity = openMainScreen();
        View view = tab(activity, ServicesFragment.class).getView();
        ViewGroup feed = (ViewGroup) view.findViewById(R.id.services_feed);
        Await.until("the news", () -> feed.getChildCount() > 0);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View item = feed.getChildAt(i);
            titles.add(((TextView) item.findViewById(R.id.service_text_message)).getText().toString());
            Article article = (Article) item.getTag();
            ImageView icon = (ImageView) item.findViewById(R.id.image_item_services_icon);
            assertNotNull(article.getMessage(), article.getImage().getBitmap());
            assertSame(article.getImage().getBitmap(), ((BitmapDrawable) icon.getDrawable()).getBitmap());
        }
        assertEquals(MERGED, titles);
        assertEquals("TIM Esportes", ((TextView) feed.getChildAt(0).findViewById(R.id.service_gender)).getText().toString());
        assertEquals("TIM Notícias", ((TextView) feed.getChildAt(1).findViewById(R.id.service_gender)).getText().toString());

        // A tap on an article opens its page.
        idle(1000);
        feed.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("http://sports.example/noticias/1.html"), page.getData());

        // "Update" loads the feeds again.
        idle(1000);
        view.findViewById(R.id.update_news).performClick();
        assertEquals(0, feed.getChildCount());
        Await.until("the news again", () -> feed.getChildCount() == MERGED.size());

        ViewPager carousel = (ViewPager) view.findViewById(R.id.services_banner_pager);
        assertEquals(View.VISIBLE, carousel.getVisibility());
        assertEquals(1, carousel.getAdapter().getCount());
        GridView services = (GridView) view.findViewById(R.id.services_grid);
        Intent browser = tap(activity, services, "Segunda via", R.id.button_app_action);
        assertEquals(Uri.parse("http://servicos.example/segunda-via"), browser.getData());

        // The view made again (back from the back stack) keeps its carousel.
        ServicesFragment fragment = tab(activity, ServicesFragment.class);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.services_banner_pager).getVisibility());
    }
}
