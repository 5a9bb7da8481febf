/*
 * Sends ad-server traffic through the shared HTTPRequestManager queue from one eagerly created
 * instance. sendUserView queues a single GET to a given view URL, whose optional callback fires
 * once on success; getAds queues one AdRequest per zone entry against the fixed ADDRESS, numbering
 * them so replies can be matched to their request. The calls return as soon as the requests are
 * queued, and results arrive later through the callbacks.
 */
package br.com.galrodex.timwidget.timmusic.adserver;

import android.content.Context;
import android.support.annotation.Nullable;

import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;

import java.util.Map;

public final class MobAdServer {

    static final String TAG = MobAdServer.class.getSimpleName();
    private static final String ADDRESS = "http://ads.example/www/delivery/adserver.php";
    /**
     * Built at class load, and the private constructor stops any other instance from being made.
     */
    private static final MobAdServer INSTANCE = new MobAdServer();

    private MobAdServer() {
    }

    public static MobAdServer getInstance() {
        return INSTANCE;
    }

    public void sendUserView(String userViewUrl, Context context, @Nullable UserViewCallback callback) {
        HTTPRequestManager requestManager = HTTPRequestManager.getInstance(context);
        requestManager.execute(new UserViewRequest(userViewUrl, callback));
    }

    public void getAds(Context context, Map<String, String> zoneIds, AdCallback callback) {
        HTTPRequestManager requestManager = HTTPRequestManager.getInstance(context);
        // Request numbers start at 1 and follow zoneIds' iteration order, so three zones are
        // numbered 1, 2 and 3; an empty map queues nothing and the callback is never called.
        int i = 0;
        for (Map.Entry<String, String> entry : zoneIds.entrySet()) {
            requestManager.execute(new AdRequest(ADDRESS, entry.getKey(), entry.getValue(), i + 1, callback));
            i++;
        }
    }

    public interface UserViewCallback {
        void onViewHitSent();
    }

    public interface AdServerCallback {

        void onAds(Advertisement advertisement, int requestNumber);

        void onFailed(int requestNumber);

    }

    interface PARAMS {
        String ZONE_ID = "zoneid";
    }

    public interface AdCallback {
        /**
         * The advertisement may be null, so callers must check it before use.
         */
        void onAdResponse(@Nullable Advertisement advertisement, int responseNumber);
    }

}
