/*
 * Holds the Android permission strings for reading contacts and external storage, targeted at API
 * 23 (M) and above.
 */
package br.com.galrodex.timwidget.timmusic.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(value = Build.VERSION_CODES.M)
public interface Permissions {

    String CONTACTS = Manifest.permission.READ_CONTACTS;

    String GALLERY = Manifest.permission.READ_EXTERNAL_STORAGE;

}
