/*
 * Answers questions about other apps by asking the given PackageManager for their application or
 * package info. Each method treats a NameNotFoundException as "not present" and returns false or
 * null instead of throwing.
 */
package br.com.galrodex.timwidget.timmusic.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageFinder {

	private PackageManager packageManager;

	public PackageFinder(PackageManager packageManager) {
		this.packageManager = packageManager;
	}
	
	/**
	 * Any package the manager can resolve counts as installed, even a disabled one; the returned
	 * info itself is discarded.
	 */
	public boolean isPackageInstalled(String packageName) {
    	boolean installed = false;
    	try {
    	  packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
    	  installed = true;
    	} catch (PackageManager.NameNotFoundException e) {
    		
    	}
    	return installed;
    }
	
	/**
	 * An unknown package also yields false, so false alone can't tell "missing" from "installed
	 * but disabled".
	 */
	public boolean isPackageEnabled(String packageName) {
		boolean enabled = false;
		try {
			ApplicationInfo applicationInfo = 
					packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			enabled = applicationInfo.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return enabled;
	}
	
	/**
	 * Returns null when the package is unknown, after printing the stack trace.
	 */
	public String getAppVersion(String packageName) {
		String version = null;
        try {
        	version = packageManager.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        
        return version;
    }
}
