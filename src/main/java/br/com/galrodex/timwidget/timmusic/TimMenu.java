/*
 * Drives app startup. onCreate sets up analytics, the Facebook SDK, layout preferences and
 * GmccTemplate with its BackgroundRegistrationService. initialize() then does one of three things:
 * it requests phone permission, extracts the bundled layout zip when the stored JSON is missing or
 * older than VERSION, or asks LayoutAPI whether a restoration is needed. Callbacks chain from
 * there: extraction records the JSON version, and a restoration status recovers a backup or
 * re-extracts, before ads are requested per zone. Once every zone has replied, ready becomes true,
 * and displaySplashSubsequentScreen routes to the tutorial, login or main screen, handing the
 * layout JSON and ads to the main screen.
 */
package br.com.galrodex.timwidget.timmusic;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.WindowManager;

import br.com.galrodex.timwidget.timmusic.adserver.MobAdServer;
import br.com.galrodex.timwidget.timmusic.app.Actions;
import br.com.galrodex.timwidget.timmusic.app.asset.LayoutAsset;
import br.com.galrodex.timwidget.timmusic.app.asset.LayoutJSONObject;
import br.com.galrodex.timwidget.timmusic.app.asset.SourcesAsset;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LoginActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivityLauncher;
import br.com.galrodex.timwidget.timmusic.app.component.activity.TutorialActivity;
import br.com.galrodex.timwidget.timmusic.facebook.User;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.hardware.Device;
import br.com.galrodex.timwidget.timmusic.hardware.Screen;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.os.LayoutDirectory;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.persistence.LayoutBackupManager;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LocalPreference;
import br.com.galrodex.timwidget.timmusic.persistence.preference.TutorialPreference;
import br.com.galrodex.timwidget.timmusic.task.ExtractionTask;
import br.com.galrodex.timwidget.timmusic.update.LayoutAPI;

import com.facebook.FacebookSdk;
import com.welrotec.gmcctemplate.GmccTemplate;
import com.welrotec.gmcctemplate.services.BackgroundRegistrationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

/**
 * Application provides the best screen.
 * <p>
 * <p>
 * Change it: If the app main flow changes.</p>
 * Change it: If asset layout json file changes.</p>
 * Change it: If menu structure changes.</p>
 */
public class TimMenu extends Application implements ExtractionTask.Callback, LayoutAPI.RestorationCallback, MobAdServer.AdCallback {

    /**
     * Change it: Layout json file version.
     */
    private static final float VERSION = 3.2F;
    private static final String TAG = TimMenu.class.getSimpleName();
    /**
     * Stays null until requestAdvertisements first runs, so getAds and displayMainScreen can hand
     * out null; each new batch replaces the list.
     */
    private @Nullable ArrayList<Advertisement> advertisements;
    /**
     * Cleared by initialize and startAssetExtraction, and raised only in onAdResponse after a full
     * batch of replies with no permission request pending.
     */
    private boolean ready;
    /**
     * Number of zones requested in the current batch; onAdResponse compares adResponses against
     * it.
     */
    private int numberOfAds;
    private int adResponses;
    private LayoutPreference layoutPreference;
    /**
     * Set when requestPhonePermission fires and cleared on every initialize; while true, a
     * completed ad batch leaves ready false.
     */
    private boolean pendingPermission;

    @Override
    public void onCreate() {
        super.onCreate();
        // Logged only for diagnostics; the memory class is in megabytes.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Log.i(TAG, String.format("-----INICIALIZAÇÃO DO APLICATIVO----- \nmemory class: %s MB",
                activityManager.getMemoryClass()));
        GAManager.getInstance(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(false);
        layoutPreference = LayoutPreference.getInstance(this);
        // A failure here is not rethrown; the exception message is shown in a dialog and startup
        // continues.
        try {
            GmccTemplate.initialize(getApplicationContext());
            Intent registrationIntent = new Intent(this, BackgroundRegistrationService.class);
            startService(registrationIntent);
        } catch (Exception ex) {
            AlertDialog crashDialog = new AlertDialog.Builder(getApplicationContext())
                    .setTitle("crash!!!!")
                    .setMessage(ex.getMessage())
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                               }
                           }
                    ).create();
            // The application has no window token: the dialog shows as a system alert
            // (SYSTEM_ALERT_WINDOW, declared in the manifest).
            crashDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            crashDialog.show();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, which precedes onCreate, so classes in secondary dex files
        // are loadable before any SDK initialization touches them.
        MultiDex.install(this);
    }

    /**
     * denied skips the permission request so a refused permission does not loop. If mainActivity
     * is true on Android M or later without READ_PHONE_STATE, no restoration check is sent, so no
     * ads are requested and ready stays false.
     */
    public void initialize(Activity activity, boolean denied, boolean mainActivity) {
        ready = false;
        pendingPermission = false;
        // When the permission is requested, nothing else runs in this call; extraction and
        // restoration are left to a later initialize.
        if (Version.isCompatibleWith(Build.VERSION_CODES.M) && !denied && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            requestPhonePermission(activity);
        } else {
            float layoutJsonVersion = layoutPreference.getVersion();
            // Example: a stored version of 3.1 against the constant 3.2 forces extraction, and so
            // does a JSON never marked ready, whatever its version.
            if (!layoutPreference.isJsonReady() || (layoutJsonVersion < VERSION)) {
                try {
                    startAssetExtraction();
                } catch (IOException e) {
                    throw new AndroidRuntimeException(e);
                }
            } else {
                // The restoration check reports back through onRestorationStatus, since this
                // object is passed as the callback.
                LayoutAPI layoutAPI = new LayoutAPI(layoutPreference.getVersion(), this);
                if (Version.isCompatibleWith(Build.VERSION_CODES.M)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        layoutAPI.checkRestoration(Version.NAME, Device.getName(), Device.getIMEI(this), getVersionCode(), this);
                    } else {
                        if (!mainActivity) {
                            // Without the permission, "-1" is sent in the IMEI position instead of
                            // calling Device.getIMEI.
                            layoutAPI.checkRestoration(Version.NAME, Device.getName(), "-1", getVersionCode(), this);
                        }
                    }
                } else {
                    layoutAPI.checkRestoration(Version.NAME, Device.getName(), Device.getIMEI(this), getVersionCode(), this);
                }
            }
        }
    }

    public void startAssetExtraction() throws IOException {
        ready = false;
        // Marks the layout as restored before the new files land; the extracted JSON is only
        // flagged ready in onExtractionComplete.
        layoutPreference.setRestore(true);
        LayoutAsset layoutAsset = LayoutAsset.getInstance(this);
        // Copying the embedded asset to the cache is skipped when a cached copy is already
        // present; onExtractionComplete deletes that copy afterwards.
        if (!layoutAsset.toFile().exists()) {
            layoutAsset.copyToCache();
        }
        ExtractionTask extractionTask = new ExtractionTask(this);
        // Runs asynchronously with the cached zip and the layout directory as arguments; the
        // result arrives in onExtractionComplete or onExtractionError.
        extractionTask.execute(layoutAsset.toFile(), LayoutDirectory.getDir(this));
    }

    private void requestPhonePermission(Activity activity) {
        pendingPermission = true;
        // Both permissions share the request code PHONE_PERMISSION, and Android delivers the
        // result to the given activity.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                RequestCodes.PHONE_PERMISSION);
    }

    /**
     * Returns true when the given version differs from the version in the layout JSON, e.g. 3.2
     * against "3.3". It also returns true when reading or parsing fails, after reporting the error
     * to analytics.
     */
    public boolean containsUnconfirmedLayoutUpdate(float version) {
        try {
            return (version != Float.parseFloat(getLayoutJsonObject().getLayoutVersion()));
        } catch (Exception e) {
            GAManager.getInstance(getApplicationContext()).
                    sendExceptionReport(e, "Erro na comparação da versão da preferência com a versão do json", true);
        }
        return true;
    }

    /**
     * Reads the flag, which defaults to true, and then always writes false. Only the first call on
     * a fresh install returns true, and every later call returns false.
     */
    public static boolean isRunningForTheFirstTime(Context context) {
        FirstRunPreference firstRunPreference = new FirstRunPreference(context);
        boolean running = firstRunPreference.onGoing();
        firstRunPreference.persist(firstRunPreference.PREF_NAME, false);
        return running;
    }

    /**
     * {@link ExtractionTask.Callback} implementation.
     */
    @Override
    public void onExtractionError() {
        // Extraction failure is fatal: the app cannot continue without the layout files.
        throw new IllegalStateException("Erro na extração dos arquivos do asset layout.zip");
    }

    /**
     * {@link ExtractionTask.Callback} implementation.
     */
    @Override
    public void onExtractionComplete(File asset, File layout) {
        if (asset != null) {
            // A cache file that cannot be deleted only logs a warning; the next
            // startAssetExtraction reuses it because it still exists.
            if (!asset.delete()) {
                Log.w(LayoutAsset.TAG, "Não foi possível remover o cache do layout embarcado");
            }
        }
        try {
            float version = Float.parseFloat(getLayoutJsonObject().getLayoutVersion());
            // The bundled JSON must match VERSION exactly, e.g. a JSON of 3.1 with the constant at
            // 3.2 throws instead of being saved.
            if (version != VERSION)
                throw new IllegalStateException(String.format("Versão da constante deve ser igual a versão do json - constante: %s; json: %s", VERSION, version));
            // Saving the version and the ready flag lets the next initialize skip extraction and
            // go straight to the restoration check.
            layoutPreference.setVersion(version);
            Log.i(TAG, "Versão do json embarcado: " + version);
            layoutPreference.setJsonReady(true);
            requestAdvertisements();
        } catch (JSONException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void requestAdvertisements() throws IOException {
        HashMap<String, String> adsZoneIds = getAdsZoneIds();
        // The counters are reset before getAds so that onAdResponse counts only replies belonging
        // to this batch.
        numberOfAds = adsZoneIds.size();
        adResponses = 0;
        advertisements = new ArrayList<>();
        MobAdServer adServer = MobAdServer.getInstance();
        adServer.getAds(getApplicationContext(), adsZoneIds, this);
    }

    @NonNull
    private HashMap<String, String> getAdsZoneIds() throws IOException {
        // A LinkedHashMap keeps the CSV row order. Rows are keyed by column 2 with column 1 as the
        // value, so a duplicate key keeps the last matching row.
        HashMap<String, String> zoneIds = new LinkedHashMap<>();
        SourcesAsset sourcesAsset = new SourcesAsset(this);
        List<String[]> entries = sourcesAsset.getEntries();
        Screen.Density density = Screen.getDensity(this);
        for (String[] columns : entries) {
            String csvDensity = columns[0];
            // An exact density match is taken first. Example: an XXHDPI device also takes rows
            // whose density column equals XHDPI's string, and a later row for the same zone
            // overwrites an earlier one.
            if (density.toString().equals(csvDensity)) {
                zoneIds.put(columns[2], columns[1]);
            } else {
                // Fall back to the nearest density listed in the sources
                switch (density) {
                    case TVDPI:
                        if (csvDensity.equals(Screen.Density.HDPI.toString()))
                            zoneIds.put(columns[2], columns[1]);
                        break;
                    case LDPI:
                        if (csvDensity.equals(Screen.Density.MDPI.toString()))
                            zoneIds.put(columns[2], columns[1]);
                        break;
                    case XXHDPI:
                    case XXXHDPI:
                        if (csvDensity.equals(Screen.Density.XHDPI.toString()))
                            zoneIds.put(columns[2], columns[1]);
                        break;
                }
            }
        }
        return zoneIds;
    }

    /**
     * {@link MobAdServer.AdCallback} implementation.
     */
    @Override
    public void onAdResponse(@Nullable Advertisement ad, int requestNumber) {
        if (ad != null) {
            // A null ad adds nothing to the list but still counts as a reply below.
            advertisements.add(ad);
        }
        // Every callback counts toward the batch, including null ads, which are simply not stored.
        // Readiness is only raised once the replies counted reach the number of zones requested
        // (requestNumber only tells the requests apart, and replies come in any order), and never
        // while a permission request is still pending.
        if (numberOfAds == ++adResponses)
            ready = !pendingPermission;
    }

    /**
     * {@link LayoutAPI.RestorationCallback} implementation.
     */
    @Override
    public void onRestorationStatus(boolean status) {
        // true means the layout must be restored. The backup is tried first and the bundled asset
        // is re-extracted otherwise; false goes straight to requesting ads with the current
        // layout.
        if (status) {
            layoutPreference.setRestore(status);
            LayoutBackupManager backupManager = new LayoutBackupManager(this);
            // recover() runs only when a backup exists, and the backup directory is removed only
            // after a successful recovery.
            if (backupManager.backupExists() && backupManager.recover()) {
                backupManager.deleteBackupDir();
                Log.i(TAG, "Layout restaurado do backup");
                try {
                    requestAdvertisements();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                if (backupManager.backupExists()) {
                    backupManager.deleteBackupDir();
                }
                // The layout directory is emptied so that extraction starts from a clean directory
                // rather than on top of partial files.
                backupManager.clearLayoutDir();
                Log.e(TAG, "Erro na recuperação do backup do layout ou backup não existe");
                try {
                    startAssetExtraction();
                } catch (IOException e) {
                    // Clearing the ready flag makes the next initialize extract again instead of
                    // trusting the broken layout.
                    layoutPreference.setJsonReady(false);
                    throw new AndroidRuntimeException(e);
                }
            }
        } else {
            try {
                requestAdvertisements();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Change it: If layout json file changes.</p>
     *
     * @return java object representing json file.
     */
    public LayoutJSONObject getLayoutJsonObject() {
        InputStream in = null;
        try {
            in = new FileInputStream(LayoutDirectory.getDir(this).getPath() + File.separator + LayoutJSONObject.FILE_NAME);
            return new LayoutJSONObject(IOUtils.toString(in, "UTF-8"));
        } catch (IOException | JSONException e) {
            // Any read or parse failure clears the ready flag, so the next initialize re-extracts
            // the layout before it is read again.
            layoutPreference.setJsonReady(false);
            throw new IllegalStateException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // An exception thrown from close in this finally block replaces both the
                    // returned object and any earlier exception.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    public void displaySplashSubsequentScreen() {
        TutorialPreference tutorialPreference = new TutorialPreference(this);
        // Checked in this order: tutorial not yet shown, then not logged in, then the main screen.
        if (tutorialPreference.hasShown()) {
            if (User.isLoggedIn()) {
                try {
                    displayMainScreen();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                displayLoginScreen();
            }
        } else {
            displayTutorialScreen();
        }
    }

    private void displayTutorialScreen() {
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.setAction(Actions.VIEW_TUTORIAL_FIRST_TIME);
        // NEW_TASK is needed because startActivity is called from the Application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void displayLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // START_MAIN is passed so the login screen is launched with that extra set.
        intent.putExtra(LoginActivity.EXTRAS.START_MAIN, true);
        startActivity(intent);
    }

    private void displayMainScreen() throws JSONException {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the ads gathered by the last batch, which may be null or partial if the screen is
        // reached before a batch is requested or finished.
        new MainActivityLauncher().launch(getLayoutJsonObject(), advertisements, intent, this);
    }

    /**
     * The installed version code is sent with every restoration check.
     */
    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isReady() {
        return ready;
    }

    @Nullable
    public List<Advertisement> getAds() {
        return advertisements;
    }

    /**
     * The codes are distinct ints used to tell results apart; SOURCE retention keeps the
     * annotation out of the compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestCodes {
        int PHONE_PERMISSION = 1;
        int MY_MENU_PERMISSIONS = 2;
        int LOGIN_SCREEN = 3;
    }

    /**
     * The preference name and the stored key are both "first-run", so the flag lives under the
     * same string it is stored in.
     */
    private static final class FirstRunPreference extends LocalPreference {

        private static final String PREF_NAME = "first-run";

        private FirstRunPreference(Context context) {
            super(PREF_NAME, context);
        }

        private boolean onGoing() {
            return sharedPreferences.getBoolean(PREF_NAME, true);
        }

        @Override
        protected void persist(String key, Object value) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The value is cast to Boolean, so passing any non-Boolean throws ClassCastException;
            // apply writes it asynchronously.
            editor.putBoolean(key, (Boolean) value);
            editor.apply();
        }
    }
}
