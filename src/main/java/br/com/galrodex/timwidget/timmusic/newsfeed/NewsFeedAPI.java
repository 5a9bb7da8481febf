/*
 * Downloads two news feeds in parallel, merges their articles, fetches each article's image and
 * hands the list, sorted newest first, to a weakly held callback. requestArticles starts one
 * FeedDownloadTask per feed, and each task reports through onTaskFinished. The single
 * responseCount field first counts the two feed replies and is then reset to count image replies.
 * Those image replies come back through onResponse and onErrorResponse from the shared
 * HTTPRequestManager loader. These callbacks come from AsyncTask and Volley on the main thread, so
 * the counter and the list are touched from one thread.
 */
package br.com.galrodex.timwidget.timmusic.newsfeed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.model.Article;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;
import br.com.galrodex.timwidget.timmusic.util.EsporteInterativoXmlParser;
import br.com.galrodex.timwidget.timmusic.util.TimInfoXmlParser;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Classe responsável por fazer todos os requests relacionados à API de notícias
 */
public class NewsFeedAPI implements FeedDownloadTask.Callback, ImageLoader.ImageListener {

    private static final String TAG = NewsFeedAPI.class.getSimpleName();

    /**
     * Weak references let the host's callback and context be collected while downloads run. Each
     * handler re-reads them and skips its work once they are gone.
     */
    @NonNull
    private final WeakReference<FeedCallback> callbackReference;
    private FeedDownloadTask esporteInterativoTask;
    private FeedDownloadTask timInfoTask;
    @NonNull
    private final WeakReference<Context> contextReference;

    /**
     * In the feed phase this reaches 2 when both tasks have replied. In the image phase it reaches
     * articles.size() when every article has either an image reply or no image.
     */
    private short responseCount; // contadora de requests terminados
    private ArrayList<Article> articles;

    public NewsFeedAPI(FeedCallback callback, Context context) {
        callbackReference = new WeakReference<>(callback);
        contextReference = new WeakReference<>(context);
    }

    /**
     * Resetting here discards any list from an earlier run.
     */
    public void requestArticles() {
        responseCount = 0;
        articles = new ArrayList<>();

        requestEsporteInterativoFeed();
        requestTimInfoFeed();
        Log.i(TAG, "Fazendo os downloads dos feeds de notícias...");
    }

    private void requestEsporteInterativoFeed() {
        Context context = contextReference.get();
        if (context != null) {
            if (esporteInterativoTask != null) {
                // Only a task still in flight is cancelled and offset; a task that has finished or
                // was already cancelled has already reported.
                if (!esporteInterativoTask.isCancelled() && esporteInterativoTask.getStatus() != AsyncTask.Status.FINISHED) {
                    esporteInterativoTask.cancel(true);
                    // Its onCancelled still reports null; that call must not count for the new run.
                    responseCount--;
                }
            }
            esporteInterativoTask = new FeedDownloadTask(new EsporteInterativoXmlParser(), this);
            esporteInterativoTask.execute(context.getString(R.string.esporteinterativo_webservice));
        }
    }

    private void requestTimInfoFeed() {
        Context context = contextReference.get();
        if (context != null) {
            if (timInfoTask != null) {
                if (!timInfoTask.isCancelled() && timInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
                    timInfoTask.cancel(true);
                    responseCount--;
                }
            }
            timInfoTask = new FeedDownloadTask(new TimInfoXmlParser(), this);
            timInfoTask.execute(context.getString(R.string.noticias_webservice));
        }
    }

    @Override
    public void onTaskFinished(@Nullable List<Article> articles) {
        responseCount++;

        Context context = contextReference.get();
        FeedCallback callback = callbackReference.get();
        // adiciona os artigos obtidos pela API do Esporte Interativo e do Tim Info
        if (context != null && callback != null && responseCount == 2) {
            if (articles != null) {
                this.articles.addAll(articles);
            }
            // If both feeds failed or returned nothing, the error callback is called instead of
            // passing an empty list.
            if (this.articles.isEmpty()) {
                callback.onArticlesError();

            } else {
                Log.d(TAG, this.articles.size() + " artigos encontrados");
                HTTPRequestManager requestManager = HTTPRequestManager.getInstance(context);
                // Reset so the same counter now counts image responses, one per article. Articles
                // without an image count as answered at once.
                responseCount = 0;
                for (Article article : this.articles) {
                    if (article.getImage() == null) responseCount++;
                }
                // Example: 5 articles, 2 without images, start the counter at 2 and send 3 image
                // requests, and the third reply brings it to 5 and triggers delivery. If no
                // article has an image, delivery happens here and no request is sent.
                if (responseCount == this.articles.size()) {
                    finishArticlesRequest(callback);
                }
                for (Article article : this.articles) {
                    if (article.getImage() != null) {
                        // A cached image can answer synchronously inside this call, which is why
                        // the counter is set before this loop. Passing 0 for both bounds leaves
                        // the image size unlimited.
                        requestManager.execute(article.getImage().getUrl(), this, 0, 0, ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        } else if (callback != null && articles != null) {
            this.articles.addAll(articles);
        }
    }

    // requests das imagens dos artigos
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();

        FeedCallback callback = callbackReference.get();
        if (callback != null) {
            responseCount++;
            if (responseCount == articles.size()) {
                finishArticlesRequest(callback);
            }
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        FeedCallback callback = callbackReference.get();
        if (callback != null) {
            Bitmap articleBitmap = response.getBitmap();
            // Volley's ImageLoader first calls back immediately with a null bitmap when the image
            // is not cached, then again once it has loaded. Only calls that carry a bitmap are
            // counted.
            if (articleBitmap != null && isImmediate) {
                Log.d(TAG, "Cache encontrado para " + response.getRequestUrl());
                setArticleBitmap(response, articleBitmap);
                if (responseCount == articles.size()) {
                    finishArticlesRequest(callback);
                }
            } else if (articleBitmap != null) {
                Log.d(TAG, "Imagem do artigo em " + response.getRequestUrl());
                setArticleBitmap(response, articleBitmap);
                if (responseCount == articles.size()) {
                    finishArticlesRequest(callback);
                }
            }
        }
    }

    /**
     * Counts the reply, then stores the bitmap on the first article whose image URL matches the
     * request URL.
     */
    private void setArticleBitmap(ImageLoader.ImageContainer response, Bitmap articleBitmap) {
        responseCount++;
        // encontra o artigo e seta o Bitmap (imagem) no seu ImageHolder
        for (int i = 0; i < articles.size(); i++) {
            Article article = articles.get(i);
            if (article.getImage() != null && article.getImage().getUrl().equals(response.getRequestUrl())) {
                article.getImage().setBitmap(articleBitmap);
                break;
            }
        }
    }

    private void finishArticlesRequest(FeedCallback callback) {
        // The sort is in place, so the callback receives this object's own list.
        sortArticlesFromNewest(articles);
        callback.onArticles(articles);
        Log.i(TAG, "Download do feed concluído");
    }

    private static void sortArticlesFromNewest(List<Article> articles) {
        Collections.sort(articles, new Comparator<Article>() {
            @Override
            public int compare(Article obj1, Article obj2) {
                // Negating compareTo reverses the order, so later release times come first.
                // Articles without a release time go last.
                if (obj1.getReleaseTime() == null || obj2.getReleaseTime() == null) {
                    // Both null gives 0. A null first time gives 1, so that article sorts after:
                    // (null, t) gives 1 and (t, null) gives -1.
                    return obj1.getReleaseTime() == obj2.getReleaseTime() ? 0 : obj1.getReleaseTime() == null ? 1 : -1;
                }
                return -obj1.getReleaseTime().compareTo(obj2.getReleaseTime());
            }
        });
    }

    public interface FeedCallback {

        void onArticles(@NonNull List<Article> articles);

        /**
         * Called when the two feeds together produced no articles, including when both downloads
         * failed.
         */
        void onArticlesError();
    }
}
