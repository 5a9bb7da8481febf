package br.com.galrodex.timwidget.timmusic.newsfeed;

import android.support.annotation.NonNull;

import br.com.galrodex.timwidget.timmusic.Await;
import br.com.galrodex.timwidget.timmusic.StartUpTest;
import br.com.galrodex.timwidget.timmusic.model.Article;
import br.com.galrodex.timwidget.timmusic.model.ArticleImage;
import br.com.galrodex.timwidget.timmusic.model.NewsGender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedAPITest {

    private final List<Article> received = new ArrayList<>();
    private int errors;

    private final NewsFeedAPI.FeedCallback callback = new NewsFeedAPI.FeedCallback() {
        @Override
        public void onArticles(@NonNull List<Article> articles) {
            received.addAll(articles);
        }

        @Override
        public void onArticlesError() {
            errors++;
        }
    };

    /**
     * An API whose two feed downloads have started (the state requestArticles sets) but are
     * answered by the test.
     */
    private NewsFeedAPI api() {
        NewsFeedAPI api = new NewsFeedAPI(callback, RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(api, "articles", new ArrayList<Article>());
        return api;
    }

    private static Article article(String message, Long time, String image) {
        Article article = new Article(NewsGender.GENERAL);
        article.setMessage(message);
        article.setReleaseTime(time == null ? null : new Date(time));
        if (image != null) {
            article.setImage(new ArticleImage());
            article.getImage().setUrl(image);
        }
        return article;
    }

    /**
     * Feeds may leave out an entry's image or time: the merge still ends, newest first, the
     * entries without a time last; only the entries with an image wait for it.
     */
    @Test
    public void mergesBothFeedsNewestFirstWhateverTheyLack() {
        StartUpTest.newProcess();
        NewsFeedAPI api = api();
        api.onTaskFinished(Arrays.asList(article("no time", null, null), article("old", 1000L, null)));
        api.onTaskFinished(Arrays.asList(article("new", 3000L, "http://news.example/imagens/noticia-1.png"),
                article("middle", 2000L, null)));
        Await.until("the merged articles", () -> !received.isEmpty());

        List<String> order = new ArrayList<>();
        for (Article article : received) {
            order.add(article.getMessage());
        }
        assertEquals(Arrays.asList("new", "middle", "old", "no time"), order);
        assertNotNull(received.get(0).getImage().getBitmap());

        // One feed failing leaves the other's articles; both failing is the error.
        received.clear();
        api = api();
        api.onTaskFinished(null);
        api.onTaskFinished(Collections.singletonList(article("only", 1000L, null)));
        assertEquals(1, received.size());
        api = api();
        api.onTaskFinished(null);
        api.onTaskFinished(null);
        assertEquals(1, errors);
        assertEquals(1, received.size());
    }

    /** Asked again while both feeds still load: the earlier downloads are dropped, the new ones arrive. */
    @Test
    public void askedAgainWhileLoadingStillDelivers() {
        StartUpTest.newProcess();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        NewsFeedAPI api = new NewsFeedAPI(callback, RuntimeEnvironment.getApplication());
        api.requestArticles();
        api.requestArticles();
        ShadowPausedAsyncTask.reset();
        held.forEach(task -> new Thread(task).start());
        Await.until("the articles", () -> !received.isEmpty());
        assertEquals(0, errors);
    }
}
