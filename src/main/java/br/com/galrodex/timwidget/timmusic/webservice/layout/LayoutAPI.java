package br.com.galrodex.timwidget.timmusic.webservice.layout;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.R;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Both tasks report to the same onTaskComplete, which notifies every callback set so far. Once
 * both checks have been requested, completion of either task triggers both callbacks; the update
 * callback only once the version check has answered, and always with that answer.
 */
public class LayoutAPI implements TaskCallback {

	private static final String TAG = LayoutAPI.class.getSimpleName();
	private static final String PLATFORM_TAG = "2";
	
	private final Context context;
	
	private final float layoutVersion;
	private RestorationTask restorationTask;
	private VersionCheckTask versionCheckTask;
	private RestoreCallback restoreCallback;
	private UpdateCallback updateCallback;
	
	public LayoutAPI(float version, Context context) {
		this.restorationTask = new RestorationTask(this);
		this.versionCheckTask = new VersionCheckTask(this);
		this.layoutVersion = version;
		this.context = context;
	}
	
	/**
	 * The callback replaces any earlier one and is kept after the response, so later task
	 * completions also reach it.
	 */
	public void checkRestoration(String os, String device, int appVersionCode, RestoreCallback callback) {
		Log.d(TAG, String.format(MESSAGES.REQUEST_DETAILS, os, device, appVersionCode));
		
		this.restoreCallback = callback;
		
		HashMap<String, String> baseUrlParams = new HashMap<String, String>();
		baseUrlParams.put(HTTP_PARAMS.URL, this.context.getString(R.string.url_webservice_restore_layout_production));
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(HTTP_PARAMS.OS, os);
		requestParams.put(HTTP_PARAMS.DEVICE, device);
		requestParams.put(HTTP_PARAMS.PLATFORM, PLATFORM_TAG);
		// The float is sent as its decimal text: 1.5f becomes "1.5".
		requestParams.put(HTTP_PARAMS.LAYOUT_VERSION, String.valueOf(this.layoutVersion));
		requestParams.put(HTTP_PARAMS.APP_VERSION, String.valueOf(appVersionCode));
		
		// A running or finished task is cancelled (a no-op once finished) and replaced by a fresh
		// instance, because an AsyncTask instance executes only once.
		if(this.restorationTask.getStatus() != AsyncTask.Status.PENDING) {
			this.restorationTask.cancel(true);
			this.restorationTask = new RestorationTask(this);
		}
		
		this.restorationTask.execute(baseUrlParams, requestParams);
	}
	
	public void checkUpdate(String os, String device, int appVersionCode, UpdateCallback callback) {
		Log.d(TAG, String.format(MESSAGES.REQUEST_DETAILS, os, device, appVersionCode));
		
		this.updateCallback = callback;
		
		HashMap<String, String> baseUrlParams = new HashMap<String, String>();
		baseUrlParams.put(HTTP_PARAMS.URL, this.context.getString(R.string.url_webservice_layout_production));
		
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put(HTTP_PARAMS.OS, os);
		requestParams.put(HTTP_PARAMS.DEVICE, device);
		requestParams.put(HTTP_PARAMS.PLATFORM, PLATFORM_TAG);
		requestParams.put(HTTP_PARAMS.LAYOUT_VERSION, String.valueOf(this.layoutVersion));
		requestParams.put(HTTP_PARAMS.APP_VERSION, String.valueOf(appVersionCode));
		
		if(this.versionCheckTask.getStatus() != AsyncTask.Status.PENDING) {
			this.versionCheckTask.cancel(true);
			this.versionCheckTask = new VersionCheckTask(this);
		}
		
		this.versionCheckTask.execute(baseUrlParams, requestParams);
	}

	@Override
	public void onTaskComplete(boolean success) {
		if(this.restoreCallback != null) {
			this.restoreCallback.onRestorationResponse(success);
		}
		// The update answer is the version check's own, so it waits until that check has one.
		if(this.updateCallback != null && this.versionCheckTask.getJsonObject() != null) {
			try {
				// getVersionValue must be numeric text. Only JSONException is turned into onError
				// here.
				if (this.versionCheckTask.getJsonObject().getUpdateValue()) {
					this.updateCallback.onUpdateResponse(true, this.versionCheckTask.getJsonObject().getUrlValue(),
							Float.parseFloat(this.versionCheckTask.getJsonObject().getVersionValue()));
				} else {
					// With no update the update URL is null and the version is 0.
					this.updateCallback.onUpdateResponse(false, null, 0F);
				}
			}
			catch (JSONException e) {
				Log.e(TAG, MESSAGES.UNEXPECTED_RESPONSE_ERROR + e.getMessage());
				this.updateCallback.onError();
			}
		}
	}
	
	@Override
	public void onTaskCancelled() {
		// A cancellation reports restoration as unavailable and the update check as an error.
		if(this.restoreCallback != null) {
			this.restoreCallback.onRestorationResponse(false);
		}
		if(this.updateCallback != null) {
			this.updateCallback.onError();
		}
	}

	public static interface RestoreCallback
	{
		void onRestorationResponse(boolean isRestorationAvailable);
	}
	
	public static interface UpdateCallback
	{
		void onUpdateResponse(boolean isUpdateAvailable, String updateUrl, float updateVersion);
		void onError();
	}
	
	/**
	 * Query parameter names sent to the service. URL goes in the separate base map, not with the
	 * request parameters.
	 */
	interface HTTP_PARAMS {
		String OS = "os";
		String DEVICE = "device";
		String PLATFORM = "t";
		String LAYOUT_VERSION = "v";
		String APP_VERSION = "appversion";
		
		String URL = "url";
	}
	
	private interface MESSAGES {
		String UNEXPECTED_RESPONSE_ERROR = "Erro no parseamento da resposta; causa: ";
		String REQUEST_DETAILS = "Nome da versão: %s\nAparelho: %s\nCódigo da versão do app: %s";
	}

}
