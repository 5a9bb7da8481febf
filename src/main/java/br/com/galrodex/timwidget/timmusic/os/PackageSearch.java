/*
 * Reports whether the PackageManager knows a package and whether it is enabled, treating
 * NameNotFoundException as absent or disabled.
 */
package br.com.galrodex.timwidget.timmusic.os;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageSearch {

    private final PackageManager packageManager;

    public PackageSearch(PackageManager packageManager) {

        this.packageManager = packageManager;
    }

    public boolean isPackageInstalled(String packageName) {

        try {

             // Only whether this call throws matters; the returned info is discarded.
             packageManager.getApplicationInfo(packageName,PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }

    public boolean isPackageEnabled(String packageName) {

        boolean enabled;

        try {

            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName,
                PackageManager.GET_META_DATA);
            // An installed but disabled app yields false here, the same result as a missing one.
            enabled = applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {

            enabled = false;
        }

        return enabled;
    }
}
