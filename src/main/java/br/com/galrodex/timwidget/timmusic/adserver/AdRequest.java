/*
 * Builds one Volley GET request per ad zone and turns the HTML body the server returns into an
 * Advertisement. The public constructor appends a zoneid query string to the server URL. It wires
 * a single AdResponse object as both the success and the error listener, so each request ends in
 * at most one onAdResponse call carrying its request number. That call has a null ad on network or
 * parse failure, and is made only while the callback is still reachable.
 */
package br.com.galrodex.timwidget.timmusic.adserver;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.model.Advertisement;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.ref.WeakReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AdRequest extends StringRequest {

    AdRequest(String urlServer, String zoneId, String viewName, int requestNumber, MobAdServer.AdCallback callback) {
        // Uri.Builder with only a query parameter builds just the query part, so zone "7" yields
        // "?zoneid=7", appended directly to urlServer; the server URL must therefore carry no
        // query of its own.
        this(urlServer + getQueryString(zoneId), new AdResponse(viewName, requestNumber, callback));
    }

    @NonNull
    private static String getQueryString(String zoneId) {
        Uri.Builder builder = new Uri.Builder();
        builder.appendQueryParameter(MobAdServer.PARAMS.ZONE_ID, zoneId);
        return builder.build().toString();
    }

    private AdRequest(String url, AdResponse adResponse) {
        super(Method.GET, url, adResponse, adResponse);
        // A 4000 ms timeout with zero retries and no backoff means a slow ad server fails once
        // after four seconds, and the error listener reports a null ad instead of retrying.
        setRetryPolicy(new DefaultRetryPolicy(4000, 0, 0f));
    }

    private static final class AdResponse implements Response.ErrorListener, Response.Listener<String> {

        private final int responseNumber;
        /**
         * Held weakly so a pending request does not keep the caller alive; cleared after delivery
         * so later events reach no one.
         */
        private final WeakReference<MobAdServer.AdCallback> callbackReference;
        private final String viewName;

        private AdResponse(String viewName, int responseNumber, MobAdServer.AdCallback callback) {
            this.viewName = viewName;
            this.responseNumber = responseNumber;
            this.callbackReference = new WeakReference<>(callback);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            Log.w(MobAdServer.TAG, "Erro na requisição do ad; " + error.getMessage());
            MobAdServer.AdCallback callback = callbackReference.get();
            if (callback != null) {
                callback.onAdResponse(null, responseNumber);
                callbackReference.clear();
            }
        }

        @Override
        public void onResponse(String htmlAd) {
            MobAdServer.AdCallback callback = callbackReference.get();
            if (callback != null) {
                Log.d(MobAdServer.TAG, "Corpo da resposta: " + htmlAd);
                try {
                    Document htmlDocument = Jsoup.parse(htmlAd);

                    // The banner is the first img inside the first link, while the view pixel is
                    // the last img in the whole document, so with a single image both point at the
                    // same tag. A missing a or img makes first() return null, and the
                    // NullPointerException branch then reports a null ad.
                    Element aTag = htmlDocument.select("a").first();
                    Element bannerImgTag = aTag.select("img").first();
                    Element pixelImgTag = htmlDocument.select("img").last();

                    Advertisement ad = new Advertisement(viewName);
                    ad.setUrl(aTag.attr("href"));
                    ad.setImageUrl(bannerImgTag.attr("src"));
                    ad.setTitle(bannerImgTag.attr("alt"));
                    ad.setUserViewUrl(pixelImgTag.attr("src"));

                    Log.d(MobAdServer.TAG, ad.getImageUrl());
                    callback.onAdResponse(ad, responseNumber);
                } catch (NullPointerException e) {
                    callback.onAdResponse(null, responseNumber);
                    Log.w(MobAdServer.TAG, "Erro na requisição do ad; " + e.getMessage());
                } finally {
                    callbackReference.clear();
                }
            }
        }
    }

}
