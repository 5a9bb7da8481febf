/*
 * Downloads a layout update zip, backs up the current layout, extracts the zip and checks that the
 * rebuilt layout's version equals the server version passed in the launching intent. On a match it
 * hands off to the main screen and finishes. On a mismatch it restores the backup, or, when
 * nothing can be restored, restarts the application's asset extraction and polls every two seconds
 * until the application reports ready. Control passes through callbacks: DownloadTask reports to
 * onDownloadComplete or onDownloadFail, and onDownloadComplete starts an ExtractionTask that
 * reports to onExtractionComplete or onExtractionError. Download progress is saved across
 * recreation and sent back as Range/If-Range headers so the download can resume.
 */
package br.com.galrodex.timwidget.timmusic.app.component.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.text.AllCapsTransformationMethod;
import android.util.AndroidRuntimeException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import br.com.galrodex.timwidget.timmusic.R;
import br.com.galrodex.timwidget.timmusic.TimMenu;
import br.com.galrodex.timwidget.timmusic.app.asset.LayoutJSONObject;
import br.com.galrodex.timwidget.timmusic.google.analytics.GAManager;
import br.com.galrodex.timwidget.timmusic.model.Advertisement;
import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.persistence.LayoutBackupManager;
import br.com.galrodex.timwidget.timmusic.persistence.preference.LayoutPreference;
import br.com.galrodex.timwidget.timmusic.task.DownloadTask;
import br.com.galrodex.timwidget.timmusic.task.ExtractionTask;
import br.com.galrodex.timwidget.timmusic.ui.listener.NonMultiTappingOnClickListener;
import br.com.galrodex.timwidget.timmusic.util.ui.DrawableUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class LayoutUpdateActivity extends Activity
        implements DownloadTask.Callback, ExtractionTask.Callback,
        NonMultiTappingOnClickListener.OnClickListener,
        DialogInterface.OnClickListener {

    private static final String TAG = LayoutUpdateActivity.class.getSimpleName();

    /**
     * Created on each onCreate; its started, done and cancelled flags decide what the cancel
     * button, the back key, state saving and onDestroy do.
     */
    private DownloadTask downloadTask;

    /**
     * Starts as layout.zip in the layout directory, is restored from saved state after recreation,
     * and is replaced by the file each download or extraction callback reports; deleteTempFile
     * removes it after success or failure.
     */
    private File tempFile;

    private LayoutBackupManager layoutBackupManager;

    /**
     * Kept so that a download failure, a finished extraction and onDestroy can dismiss it if it is
     * still showing.
     */
    private AlertDialog cancelDialog;

    /**
     * Created lazily by hold on the thread that calls it; onDestroy removes every pending
     * HoldAction post through it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layout_update);

        // Cancel button
        final Button cancelButton = (Button) findViewById(R.id.button_layout_update_cancel);
        cancelButton.setOnClickListener(new NonMultiTappingOnClickListener(this));
        cancelButton.setTransformationMethod(new AllCapsTransformationMethod(this));

        downloadTask = new DownloadTask(this);
        layoutBackupManager = new LayoutBackupManager(getApplicationContext());

        // After recreation the saved path is reused, so a resumed download targets the same file.
        if (savedInstanceState != null) {
            tempFile = (File) savedInstanceState.getSerializable(ARGS.TEMP_FILE);
        } else {
            tempFile = new File(layoutBackupManager.getLayoutDir(), "layout.zip");
        }

        // TASK_DONE is saved as true when the task finished and also when it never started, so a
        // recreated activity whose download never began just finishes.
        boolean taskDone = savedInstanceState != null
                           && savedInstanceState.getBoolean(ARGS.TASK_DONE);

        boolean taskCancelled = savedInstanceState != null
                                && savedInstanceState.getBoolean(ARGS.TASK_CANCELLED);

        // Done and cancelled shows the error state, done and not cancelled closes the activity,
        // and anything else, including a first launch, starts or resumes the download.
        if (taskDone) {
            if (taskCancelled) {
                onDownloadFail();
            } else {
                finish();
            }
        } else {
            downloadUpdate(savedInstanceState);
        }
    }

    private void downloadUpdate(@Nullable Bundle savedInstanceState) {
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_layout_update_download);
        downloadTask.setConnectionTimeouts(15000, 300000);
        downloadTask.setProgressBar(progressBar);

        // On recreation these are the headers built in onSaveInstanceState; for example 4096 saved
        // bytes give "Range: bytes=4096-". On a first launch null is passed.
        @SuppressWarnings("unchecked")
        HashMap<String, String> headers = savedInstanceState != null
                ? (HashMap) savedInstanceState.getSerializable(ARGS.REQUEST_HEADERS)
                : null;
        downloadTask.setRequestHeaders(headers);

        Bundle taskArgs = new Bundle();
        // The launching intent must carry extras, because getExtras() is dereferenced directly for
        // the "update-url" value.
        taskArgs.putString(DownloadTask.PARAMS.URL, getIntent().getExtras().getString("update-url"));
        taskArgs.putString(DownloadTask.PARAMS.TARGET_DIR, tempFile.getParent());
        taskArgs.putString(DownloadTask.PARAMS.FILE_NAME, tempFile.getName());
        // Merging the saved bundle passes RESUME, FILE_LENGTH and FILE_BYTES from
        // onSaveInstanceState to the task along with the other saved keys.
        if (savedInstanceState != null) {
            taskArgs.putAll(savedInstanceState);
        }

        downloadTask.execute(taskArgs);
    }

    @Override
    @SuppressLint("NewApi")
    public void onDownloadFail() {
        View iconProgressBar = findViewById(R.id.progress_layout_update_circle);

        if ((Version.isCompatibleWith(Build.VERSION_CODES.JELLY_BEAN_MR1)
                             &&
                             !(isDestroyed()))
                        ||
                        iconProgressBar != null) {
            findViewById(R.id.progress_layout_update_circle).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_layout_update_error_message).setVisibility(View.VISIBLE);
            deleteTempFile();
        }

        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
    }

    private void deleteTempFile() {
        // A missing file is only logged; nothing is thrown.
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                Log.w(TAG, "Não foi possível deletar o arquivo " + tempFile.getPath());
            }
        } else {
            Log.e(TAG, String.format("O arquivo temporário(%s) não existe", tempFile.getPath()));
        }
    }

    @Override
    public void onDownloadComplete(@NonNull final File file) {
        tempFile = file;

        layoutBackupManager.createBackup();
        layoutBackupManager.clearLayoutDir();

        final ExtractionTask extractionTask = new ExtractionTask(this);
        extractionTask.execute(tempFile, layoutBackupManager.getLayoutDir());
    }

    @Override
    public void onExtractionError() {
        if (layoutBackupManager.recover()) {
            // Reading a zip without layout.json marked the JSON not ready; the restored one is.
            LayoutPreference.getInstance(this).setJsonReady(true);
            layoutBackupManager.deleteBackupDir();
            onDownloadFail();
        } else {
            layoutBackupManager.clearLayoutDir();
            final TimMenu application = (TimMenu) getApplication();
            try {
                application.startAssetExtraction();
                hold(2000);
            } catch (IOException e) {
                deleteTempFile();
                LayoutPreference.getInstance(this).setJsonReady(false);
                throw new AndroidRuntimeException(e);
            }
        }
    }

    /**
     * Each call posts one HoldAction. That action calls back here while the application is not
     * ready, so the delays chain until it becomes ready or onDestroy clears the handler.
     */
    private void hold(int milliseconds) {
        if (handler == null) {
            handler = new Handler();
        }
        handler.postDelayed(new HoldAction(this), milliseconds);
    }

    /**
     * Static with a weak reference, so a pending post does not keep the activity reachable; once
     * the activity is collected, run does nothing and the chain stops.
     */
    private static final class HoldAction implements Runnable {
        private final WeakReference<LayoutUpdateActivity> activityReference;

        private HoldAction(LayoutUpdateActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            LayoutUpdateActivity activity = activityReference.get();
            if (activity != null) {
                TimMenu application = (TimMenu) activity.getApplication();
                if (application.isReady()) {
                    activity.onDownloadFail();
                } else {
                    activity.hold(2000);
                }
                // The reference is cleared after one check, so each instance runs once; a repost
                // from hold creates a fresh HoldAction.
                activityReference.clear();
            }
        }
    }

    @Override
    public void onExtractionComplete(File extractionFile, File dir) {
        this.tempFile = extractionFile;

        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }

        // Any exception here, such as a NumberFormatException from the version string or a
        // JSONException, is reported to analytics and then handled like an extraction error.
        try {
            final TimMenu application = (TimMenu) getApplication();
            LayoutJSONObject layoutJsonObject = application.getLayoutJsonObject();
            float layoutVersion = Float.parseFloat(layoutJsonObject.getLayoutVersion());
            float serverLayoutVersion = getIntent().getExtras().getFloat(EXTRAS.SERVER_LAYOUT_VERSION);
            if (layoutVersion == serverLayoutVersion) {
                displayMainScreen(layoutJsonObject, application.getAds());
                Log.i(TAG, "Layout versão " + layoutVersion);
                deleteTempFile();
                finish();
            } else {
                Log.e(TAG, String.format("A versão de layout no json não é a mesma do servidor\n" +
                                "json: versão %s\n" +
                                "servidor: versão %s",
                        layoutVersion,
                        serverLayoutVersion));
                onExtractionError();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            GAManager.getInstance(getApplicationContext()).sendExceptionReport(e, "Não foi possível reconstruir o layout a partir da atualização", true);
            onExtractionError();
        }
    }

    private void displayMainScreen(LayoutJSONObject layoutJSONObject, List<Advertisement> ads) throws JSONException {
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Keeps the launching action. SINGLE_TOP with CLEAR_TOP brings an existing MainActivity in
        // the task to the front instead of stacking a new one.
        mainIntent.setAction(getIntent().getAction());
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        new MainActivityLauncher().launch(layoutJSONObject, ads, mainIntent, getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_layout_update_cancel:
                if (downloadTask.isCancelled()) {
                    finish();
                } else {
                    displayCancelDialog();
                }
                break;
        }
    }

    private void displayCancelDialog() {
        // The resume button has no listener, so it only dismisses; the cancel button routes to
        // onClick(DialogInterface, int).
        this.cancelDialog = new AlertDialog.Builder(this)
                .setNegativeButton(R.string.resume_update, null)
                .setPositiveButton(R.string.cancel_update, this)
                .create();
        cancelDialog.setTitle(R.string.app_name);
        cancelDialog.setMessage(getString(R.string.update_cancel_warning));
        cancelDialog.setCanceledOnTouchOutside(true);
        cancelDialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Only an unfinished download is cancelled, but the positive button always closes
                // the activity.
                if (downloadTask.isStarted() && !downloadTask.isDone()) {
                    downloadTask.cancel(true);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // RESUME is always set. For example, 10240 downloaded bytes give "Range: bytes=10240-",
        // and If-Range carries the resource tag so a server holding a changed file sends it whole.
        outState.putBoolean(DownloadTask.PARAMS.RESUME, true);
        int downloadedBytes = downloadTask.getDownloadedBytes();
        outState.putInt(DownloadTask.PARAMS.FILE_LENGTH, downloadTask.getFileLength());
        outState.putInt(DownloadTask.PARAMS.FILE_BYTES, downloadedBytes);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Range", "bytes=" + downloadedBytes + "-");
        headers.put("If-Range", downloadTask.getResourceTag());
        outState.putSerializable(ARGS.REQUEST_HEADERS, headers);
        outState.putSerializable(ARGS.TEMP_FILE, tempFile);
        outState.putBoolean(ARGS.TASK_DONE, downloadTask.isDone() || !downloadTask.isStarted());
        outState.putBoolean(ARGS.TASK_CANCELLED, downloadTask.isCancelled());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (downloadTask.isStarted() && !downloadTask.isCancelled() && !downloadTask.isDone()) {
            displayCancelDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask.isStarted() && !downloadTask.isDone()) {
            downloadTask.cancel(true);
        }
        if (cancelDialog != null && cancelDialog.isShowing()) {
            cancelDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        DrawableUtils.unbindDrawables(findViewById(R.id.container));
    }

    /**
     * Keys this activity writes into its saved state next to the DownloadTask.PARAMS keys.
     */
    private interface ARGS {
        String TEMP_FILE = "temp-file";
        String REQUEST_HEADERS = "request-headers";
        String TASK_DONE = "task-done";
        String TASK_CANCELLED = "task-cancelled";
    }

    /**
     * Extras the launching intent supplies; SERVER_LAYOUT_VERSION is read as a float.
     */
    public interface EXTRAS {
        String SERVER_LAYOUT_VERSION = "server-layout-version";
    }
}
