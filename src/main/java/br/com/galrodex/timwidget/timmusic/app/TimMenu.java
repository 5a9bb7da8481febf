/*
 * Application subclass that prepares the on-disk layout JSON and chooses the screen shown after
 * the splash. onCreate sets up or disables GMCC push registration depending on the API level. A
 * caller then runs initialize. It either extracts the bundled layout zip, when the stored layout
 * is missing or older than 2.8, or asks LayoutAPI whether a backup should be restored. Both paths
 * report back through callbacks on this object, which can set the ready flag that isReady exposes.
 * displaySplashSubsequentScreen then picks the tutorial, login or main screen.
 */
package br.com.galrodex.timwidget.timmusic.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.AndroidRuntimeException;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.app.asset.LayoutAsset;
import br.com.galrodex.timwidget.timmusic.app.asset.LayoutJSONObject;
import br.com.galrodex.timwidget.timmusic.app.component.activity.LoginActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivity;
import br.com.galrodex.timwidget.timmusic.app.component.activity.MainActivityLauncher;
import br.com.galrodex.timwidget.timmusic.app.component.activity.TutorialActivity;
import br.com.galrodex.timwidget.timmusic.facebook.Gate;
import br.com.galrodex.timwidget.timmusic.hardware.Device;
import br.com.galrodex.timwidget.timmusic.os.LayoutDirectory;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.persistence.LayoutBackupManager;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.persistence.preference.TutorialPreference;
import br.com.galrodex.timwidget.timmusic.task.ExtractionTask;
import br.com.galrodex.timwidget.timmusic.webservice.layout.LayoutAPI;

import com.welrotec.gmcc.richclient.controller.GMCCGeneralReceiver;
import com.welrotec.gmcctemplate.GmccTemplate;
import com.welrotec.gmcctemplate.services.BackgroundRegistrationService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;

/**
 * Classe que é inicializada com ordem para inicializar o aplicativo TIM Menu.
 */
public class TimMenu extends Application implements ExtractionTask.Callback, LayoutAPI.RestoreCallback {

    private static final String TAG = TimMenu.class.getSimpleName();
    /**
     * Assigned only in initialize, so startAssetExtraction and both callbacks need initialize to
     * have run first.
     */
    private LayoutPreference layoutPreference;
    /**
     * Becomes true after a 2.8 extraction completes, after a backup is recovered, or when
     * restoration is declined; nothing here resets it to false.
     */
    private boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, MESSAGES.APP_INITIALIZATION_INFO);
        // Below API 23 the GMCC template is initialized and its registration service is started; a
        // NullPointerException there is only printed, so startup goes on. From API 23 on, the GMCC
        // receiver is disabled instead, and DONT_KILL_APP keeps the process running.
        if (Version.API_LEVEL < Build.VERSION_CODES.M) {
            try {
                GmccTemplate.initialize(this);
                Intent i = new Intent(this, BackgroundRegistrationService.class);
                this.startService(i);
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            ComponentName component = new ComponentName(this, GMCCGeneralReceiver.class);
            getPackageManager().setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load.
        MultiDex.install(this);
    }

    public void initialize() {
        layoutPreference = LayoutPreference.getInstance(this);
        float layoutVersion = layoutPreference.getVersion();
        // Example: a stored version of 2.7, or 2.8 with the JSON not ready, goes to extraction and
        // returns. A stored 2.8 with the JSON ready goes to the restoration check instead, and its
        // answer arrives in onRestorationResponse.
        if (layoutPreference.isJsonReady() == false || layoutVersion < 2.8F) {
            try {
                startAssetExtraction();
                return;
            }
            catch (IOException e) {
                throw new AndroidRuntimeException(e);
            }
        }
        // The server receives the version name, device name and version code, and replies through
        // this object's RestoreCallback.
        LayoutAPI layoutAPI = new LayoutAPI(layoutPreference.getVersion(), this);
        layoutAPI.checkRestoration(Version.NAME, Device.getName(), getVersionCode(), this);
    }

    /**
     * Sets the restore flag before extracting. The cache file is copied only when it is absent.
     * ExtractionTask then unpacks it into the layout directory and reports to onExtractionComplete
     * or onExtractionError.
     */
    public void startAssetExtraction() throws IOException {
        layoutPreference.setRestore(true);
        LayoutAsset layoutAsset = LayoutAsset.getInstance(this);
        if (layoutAsset.toFile().exists() == false) {
            /*
             * Garante que o arquivo de cache está presente.
             */
            layoutAsset.copyToCache();
        }
        ExtractionTask extractionTask = new ExtractionTask(this);
        extractionTask.execute(layoutAsset.toFile(), LayoutDirectory.getDir(this));
    }

    /**
     * Any failure (missing file, bad JSON, unparsable number) counts as an unconfirmed update and
     * returns true. Example: 2.8 against "2.8" gives false, because parseFloat yields the same
     * float; against "2.9" it gives true.
     */
    public boolean containsUnconfirmedLayoutUpdate(float layoutVersion) {
        try {
            String versionFromJson = getLayoutJsonObject().getLayoutVersion();
            return (layoutVersion != Float.parseFloat(versionFromJson));
        }
        catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onExtractionError() {
        throw new IllegalStateException(MESSAGES.EXTRACTION_ERROR);
    }

    @Override
    public void onExtractionComplete(File zipFile, File layoutDir) {
        // Once unpacked, the zip is no longer needed; a failed delete is only logged, and a null
        // zipFile skips deletion.
        if (zipFile != null) {
            if (zipFile.delete() == false) {
                Log.w(LayoutAsset.TAG, MESSAGES.FILE_NOT_DELETED_WARNING);
            }
        }
        try {
            float versionFromJson = Float.parseFloat(getLayoutJsonObject().getLayoutVersion());
            // The extracted JSON must carry exactly 2.8, the same constant initialize checks.
            // Example: a JSON version of "2.7" throws with "constante: 2.8; json: 2.7".
            if (versionFromJson == 2.8F) {
                layoutPreference.setVersion(versionFromJson);
                Log.i(TAG, MESSAGES.LAYOUT_VERSION_INFO + versionFromJson);
                layoutPreference.setJsonReady(true);
                ready = true;
                return;
            }
            throw new IllegalStateException(String.format(MESSAGES.ASSET_LAYOUT_VERSION_ERROR,
                    2.8F, versionFromJson));
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onRestorationResponse(boolean restore) {
        // On true, a successful recovery deletes the backup and marks the app ready. Otherwise any
        // leftover backup and the layout directory are wiped and the asset is extracted again, so
        // readiness then comes from onExtractionComplete. On false, the current layout is kept.
        if (restore) {
            layoutPreference.setRestore(restore);
            LayoutBackupManager layoutBackupManager = new LayoutBackupManager(this);
            if (layoutBackupManager.backupExists() && layoutBackupManager.recover()) {
                layoutBackupManager.deleteBackupDir();
                ready = true;
                Log.i(TAG, MESSAGES.LAYOUT_RESTORED_INFO);
            } else {
                if (layoutBackupManager.backupExists()) {
                    layoutBackupManager.deleteBackupDir();
                }
                layoutBackupManager.clearLayoutDir();
                Log.e(TAG, MESSAGES.BACKUP_RESTORE_ERROR);
                try {
                    startAssetExtraction();
                } catch (IOException e) {
                    // Clearing JSON-ready makes the next initialize extract again.
                    layoutPreference.setJsonReady(false);
                    throw new AndroidRuntimeException(e);
                }
            }
        } else {
            ready = true;
        }
    }

    /**
     * Reads and parses the layout file on every call, without caching, and wraps I/O and parse
     * errors in RuntimeException. An exception from close in the finally block replaces the return
     * value or the earlier exception.
     */
    public LayoutJSONObject getLayoutJsonObject() {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(LayoutDirectory.getDir(this).getPath() + File.separator + LayoutJSONObject.FILE_NAME);
            return new LayoutJSONObject(IOUtils.toString(fileInputStream, "UTF-8"));
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
        finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * If the tutorial has not been shown, the tutorial opens. Otherwise an open Gate leads to the
     * main screen and a closed one to login.
     */
    public void displaySplashSubsequentScreen() {
        TutorialPreference tutorialPreference = TutorialPreference.getInstance(this);
        if (tutorialPreference.hasShown()) {
            if (Gate.isOpen()) {
                try {
                    displayMainScreen();
                }
                catch (Exception e) {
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
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the Application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void displayLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(LoginActivity.EXTRAS.START_MAIN, true);
        startActivity(intent);
    }

    private void displayMainScreen() throws JSONException {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The layout JSON is read from disk at this point and handed to MainActivityLauncher
        // together with the intent.
        MainActivityLauncher.launch(getLayoutJsonObject(), intent, this);
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail; if it does, the error surfaces as
            // an UnknownError.
            throw new UnknownError(e.getMessage());
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * ASSET_LAYOUT_VERSION_ERROR takes the expected constant first, then the JSON version.
     */
    private interface MESSAGES {

        String APP_INITIALIZATION_INFO = "-----INICIALIZAÇÃO DO APLICATIVO-----";

        String EXTRACTION_ERROR = "Erro na extração dos arquivos do asset layout.zip";

        String LAYOUT_VERSION_INFO = "Versão do json embarcado: ";

        String ASSET_LAYOUT_VERSION_ERROR = "Versão da constante deve ser igual a versão do json - constante: %s; json: %s";

        String FILE_NOT_DELETED_WARNING = "Não foi possível remover o cache do layout embarcado";

        String LAYOUT_RESTORED_INFO = "Layout restaurado do backup";

        String BACKUP_RESTORE_ERROR = "Erro na recuperação do backup do layout ou backup não existe";
    }
}
