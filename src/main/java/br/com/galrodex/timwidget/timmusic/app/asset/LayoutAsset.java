/*
 * Keeps one copy of the bundled layout zip asset in the layout cache directory and exposes it as a
 * File. The single instance, made on first getInstance, creates the directory and copies the asset
 * only when no copy exists yet, so a copy made earlier is reused as it is. copyToCache can be
 * called again to overwrite the copy. A missing asset is only logged, while other copy failures
 * abort construction.
 */
package br.com.galrodex.timwidget.timmusic.app.asset;

import android.content.Context;
import android.util.AndroidRuntimeException;
import android.util.Log;

import br.com.galrodex.timwidget.timmusic.os.LayoutCacheDirectory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LayoutAsset {

    public static final float VERSION = 3.2F;
    public static final String FILE_NAME = "layout.zip";
    public static final String TAG = LayoutAsset.class.getSimpleName();
    private static final String PATH = "layout" + File.separator + FILE_NAME;
    /**
     * Made lazily under the class lock, and given the application context so the singleton never
     * holds on to an activity.
     */
    private static LayoutAsset instance;
    private final Context context;
    private final File dir;
    private final File file;

    public static synchronized LayoutAsset getInstance(Context context) {
        if (instance == null) {
            instance = new LayoutAsset(context.getApplicationContext());
        }
        return instance;
    }

    private LayoutAsset(Context context) {

        this.context = context;
        this.dir = LayoutCacheDirectory.getDir(context);
        this.file = new File(dir.getPath(), FILE_NAME);

        // mkdirs returns false for a directory that already exists, so existence is checked first
        // to avoid a false error.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new AndroidRuntimeException(MESSAGES.CREATE_CACHE_DIR_ERROR + dir.getAbsolutePath());
        }

        if (!file.exists()) {
            try {
                copyToCache();
                Log.d(TAG, MESSAGES.FILE_CREATED + file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                throw new AndroidRuntimeException(MESSAGES.CREATE_FILE_ERROR + dir.getAbsolutePath());
            }
        } else {
            Log.w(TAG, MESSAGES.ALREADY_EXISTS + file.getAbsolutePath());
        }
    }

    /**
     * Writes to the same path as file, replacing any existing copy, and streams the asset in
     * 4096-byte chunks until read returns -1.
     */
    public void copyToCache() throws IOException {
        OutputStream osFile = null;
        InputStream isAsset = null;
        try {
            // The folder may be gone since the constructor made it (a cache that cleans itself).
            dir.mkdirs();
            osFile = new FileOutputStream(dir.getPath() + File.separator + FILE_NAME);
            isAsset = context.getAssets().open(PATH);
            int length;
            byte[] buf = new byte[4096];
            while ((length = isAsset.read(buf)) != -1) {
                osFile.write(buf, 0, length);
            }
        } catch (IOException e) {
            // A partial copy is removed, so that the next start copies the asset again.
            file.delete();
            throw e;
        } finally {
            if (osFile != null) {
                osFile.flush();
                osFile.close();
            }
            if (isAsset != null) {
                isAsset.close();
            }
        }
    }

    public File toFile() {
        // The file may not exist if the first copy failed with FileNotFoundException, so callers
        // should check before reading.
        return file;
    }

    private interface MESSAGES {
        String ALREADY_EXISTS = "Uma cópia do asset já existe: ";
        String FILE_CREATED = "Uma cópia do asset foi criada como cache em: ";
        String CREATE_FILE_ERROR = "Não foi possível criar uma cópia do asset no destino: ";
        String CREATE_CACHE_DIR_ERROR = "Não foi possível criar diretório no cache do aparelho: ";
    }

}
