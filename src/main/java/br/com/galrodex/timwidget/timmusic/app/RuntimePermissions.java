/*
 * Short aliases for three Android dangerous permissions, marked for API 23, the level that
 * introduced runtime permission requests.
 */
package br.com.galrodex.timwidget.timmusic.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.M)
public interface RuntimePermissions {
    String PHONE = Manifest.permission.READ_PHONE_STATE;
    String CONTACTS = Manifest.permission.READ_CONTACTS;
    String GALLERY = Manifest.permission.READ_EXTERNAL_STORAGE;
}
