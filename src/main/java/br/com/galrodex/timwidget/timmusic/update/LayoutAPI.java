/*
 * Sends device and layout details to a server to ask whether the stored layout should be restored
 * or updated. Each check reads its URL from string resources, fills the same six POST params and
 * hands a request object to HTTPRequestManager. Answers arrive later through the callback the
 * caller passed in. The context is held weakly: if it has been collected, a check does nothing and
 * its callback is never called.
 */
package br.com.galrodex.timwidget.timmusic.update;

import android.content.Context;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.network.HTTPRequestManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LayoutAPI {

    static final String TAG = LayoutAPI.class.getSimpleName();
    /**
     * Constant value for the "t" param in both checks.
     */
    private static final String PLATFORM_TAG = "2";
    private final WeakReference<Context> contextReference;
    private final float layoutVersion;

    public LayoutAPI(float layoutVersion, Context context) {
        this.layoutVersion = layoutVersion;
        contextReference = new WeakReference<>(context);
    }

    public void checkRestoration(String osVersionName, String device, String imei,
                                 int appVersionCode, RestorationCallback callback) {
        Context context = contextReference.get();
        if (context != null) {
            Log.d(TAG, String.format(MESSAGES.REQUEST_DETAILS, osVersionName, device, imei, appVersionCode));

            String url = context.getString(R.string.url_layout_restoration);
            RestorationRequest restorationRequest = new RestorationRequest(url, callback);

            Map<String, String> params = new HashMap<>();
            params.put(HTTP_PARAMS.OS, osVersionName);
            params.put(HTTP_PARAMS.DEVICE, device);
            params.put(HTTP_PARAMS.IMEI, imei);
            params.put(HTTP_PARAMS.PLATFORM, PLATFORM_TAG);
            // Sent as text, so 2f becomes "2.0" and 1.5f becomes "1.5".
            params.put(HTTP_PARAMS.LAYOUT_VERSION, String.valueOf(layoutVersion));
            params.put(HTTP_PARAMS.APP_VERSION, String.valueOf(appVersionCode));
            restorationRequest.setParams(params);

            HTTPRequestManager.getInstance(context).execute(restorationRequest);
        }
    }

    /**
     * Sends the same params as checkRestoration; only the URL resource and the response handler
     * differ.
     */
    public void checkUpdate(String osVersionName, String device, String imei,
                            int appVersionCode, UpdateCallback callback) {
        Context context = contextReference.get();
        if (context != null) {
            Log.d(TAG, String.format(MESSAGES.REQUEST_DETAILS, osVersionName, device, imei, appVersionCode));

            String url = context.getString(R.string.url_layout_update);
            UpdateRequest updateRequest = new UpdateRequest(url, callback);

            Map<String, String> params = new HashMap<>();
            params.put(HTTP_PARAMS.OS, osVersionName);
            params.put(HTTP_PARAMS.DEVICE, device);
            params.put(HTTP_PARAMS.IMEI, imei);
            params.put(HTTP_PARAMS.PLATFORM, PLATFORM_TAG);
            params.put(HTTP_PARAMS.LAYOUT_VERSION, String.valueOf(layoutVersion));
            params.put(HTTP_PARAMS.APP_VERSION, String.valueOf(appVersionCode));
            updateRequest.setParams(params);

            HTTPRequestManager.getInstance(context).execute(updateRequest);
        }
    }

    /**
     * Wire names of the POST params; both checks send all six.
     */
    interface HTTP_PARAMS {
        String OS = "os";
        String DEVICE = "device";
        String IMEI = "imei";
        String PLATFORM = "t";
        String LAYOUT_VERSION = "v";
        String APP_VERSION = "appversion";
    }

    private interface MESSAGES {
        String REQUEST_DETAILS = "Nome da versão: %s\nAparelho: %s\nIMEI: %s\nCódigo da versão do app: %s";
    }

    /**
     * Gets false both when the server says no and when the request or its parsing fails.
     */
    public interface RestorationCallback {
        void onRestorationStatus(boolean status);
    }

    /**
     * One of these runs per answered request, and only while the callback is still strongly held
     * somewhere else.
     */
    public interface UpdateCallback {
        void onUpToDate();

        void onUpdateFound(String url, float version);

        void onUpdateError();
    }
}
