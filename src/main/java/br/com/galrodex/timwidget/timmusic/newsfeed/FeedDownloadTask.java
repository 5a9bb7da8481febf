package br.com.galrodex.timwidget.timmusic.newsfeed;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.model.Article;
import br.com.galrodex.timwidget.timmusic.util.FeedReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask para fazer o download do feed de notícias
 */
final class FeedDownloadTask extends AsyncTask<String, Void, List<Article>> {

    private static final String TAG = FeedDownloadTask.class.getSimpleName();

    private final FeedReader feedReader;
    private final Callback callback;

    FeedDownloadTask(FeedReader feedReader, Callback callback) {
        this.feedReader = feedReader;
        this.callback = callback;
    }

    @Override
    @NonNull
    protected List<Article> doInBackground(String... urls) {
        List<Article> articles = new ArrayList<>();
        // Only the first argument is used. It is HTML-unescaped, for example &amp; becomes &,
        // before being parsed as a URL.
        String htmlUrlString = Html.fromHtml(urls[0]).toString();

        Log.d(TAG, "Baixando feed de notícias; url: " + htmlUrlString);
        HttpURLConnection urlConnection = null;
        InputStream in = null;
        try {
            URL url = new URL(htmlUrlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Timeouts are 5000 ms to connect and 5000 ms per read. A stalled server ends in an
            // exception and the cancel path.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);

            // faz o request do feed (a menos que a task tenha sido cancelada)
            if (!isCancelled()) {
                urlConnection.connect();
            }

            // obtém o feed em InputStream (a menos que a task tenha sido cancelada)
            if (!isCancelled()) {
                in = urlConnection.getInputStream();
            }

            // cria um objeto List<Article> com o feed de notícias
            if (in != null && !isCancelled()) {
                articles = feedReader.readFeed(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure cancels the task, which sends the result to onCancelled. The callback
            // then receives null rather than a partial or empty list.
            cancel(false);
        } finally {
            // tenta fechar o input
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // tenta fechar a conexão http
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return articles;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.e(TAG, "Erro durante o download do feed");
        callback.onTaskFinished(null);
    }

    @Override
    protected void onPostExecute(@NonNull List<Article> articles) {
        callback.onTaskFinished(articles);
    }

    interface Callback {

        /**
         * null means failed or cancelled. A non-null list may still be empty.
         */
        void onTaskFinished(@Nullable List<Article> articles);
    }
}
