/*
 * Unzips a file into a target directory in the background through ZipUtils and reports the result
 * through a weakly held callback. The zip file is the first argument and the directory the second.
 * On an IOException the task cancels itself, so onCancelled reports the error instead of
 * onPostExecute. On success onPostExecute passes both the zip file and the directory to the
 * callback.
 */
package br.com.galrodex.timwidget.timmusic.task;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.os.Version;
import br.com.galrodex.timwidget.timmusic.util.io.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Extrai um arquivo zip para um diretório de destino.
 */

public class ExtractionTask extends AsyncTask<File, Void, File> {

    /**
     * Receives the outcome on the UI thread, from onPostExecute or onCancelled.
     */
    public interface Callback {

        void onExtractionComplete(File zipFile, File extractionDir);

        void onExtractionError();
    }

    private static final String TAG = ExtractionTask.class.getSimpleName();

    /**
     * Weak so an unfinished extraction does not keep the caller alive; if the callback is
     * collected, the result is silently dropped.
     */
    private final WeakReference<Callback> callbackReference;

    /**
     * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background step.
     */
    private File targetDir;

    public ExtractionTask(Callback callback) {
        callbackReference = new WeakReference<>(callback);
    }

    @Override
    protected File doInBackground(File... params) {
        // At least two arguments are needed, the zip file and then the target directory; fewer
        // throw ArrayIndexOutOfBoundsException.
        File zipFile = params[0];
        targetDir = params[1];
        Log.i(TAG, String.format(MESSAGES.EXTRACTION_STARTED_INFO, zipFile.getName()));
        try {
            ZipUtils.unzip(zipFile, targetDir);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, MESSAGES.EXTRACTION_ERROR);
            zipFile = null;
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute.
            cancel(true);
        }
        return zipFile;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        Callback callback = callbackReference.get();
        if (callback != null) {
            callback.onExtractionError();
        }
    }

    @Override
    protected void onPostExecute(File zipFile) {
        super.onPostExecute(zipFile);
        Callback callback = callbackReference.get();
        if (callback != null) {
            if (Version.isCompatibleWith(Build.VERSION_CODES.ICE_CREAM_SANDWICH) || zipFile != null) {
                Log.i(TAG, String.format(MESSAGES.EXTRACTION_COMPLETE_INFO, zipFile.getName()));
                callback.onExtractionComplete(zipFile, targetDir);
            } else {
                callback.onExtractionError();
            }
        }
    }

    private interface MESSAGES {
        String EXTRACTION_STARTED_INFO = "Extração do arquivo %s iniciada";
        String EXTRACTION_COMPLETE_INFO = "Extração do arquivo %s finalizada";
        String EXTRACTION_ERROR = "Erro na extração dos arquivos";
    }
}
