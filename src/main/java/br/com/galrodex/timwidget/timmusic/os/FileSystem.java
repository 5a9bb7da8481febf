/*
 * Holds byte-size constants and a check that external storage is mounted or built in, used to pick
 * a cache directory.
 */
package br.com.galrodex.timwidget.timmusic.os;

import android.os.Environment;

public final class FileSystem {

    public static final int KIBIBYTE = 1024;

    public static final int IO_BUFFER_SIZE = 8 * KIBIBYTE;

    private FileSystem() {

    }

    public static boolean isExternalCacheDirAvailable() {

        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
            !Environment.isExternalStorageRemovable();
    }

}
