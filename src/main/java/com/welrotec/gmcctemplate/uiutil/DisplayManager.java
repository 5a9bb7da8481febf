package com.welrotec.gmcctemplate.uiutil;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

/**
 * A class that provides some utility functions to easily manage the device's screen dimension
 */
public class DisplayManager {

	/**
	 * @param windowManager
	 * @return the device screen's height
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
        public static int getDisplayHeight(WindowManager windowManager) {
	    
	    	int h = 0;
	    	
		// getSize does not exist before API 13, so the older getHeight call is used there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			h = windowManager.getDefaultDisplay().getHeight();
		} else {
			Point size = new Point();
			windowManager.getDefaultDisplay().getSize(size);
			h = size.y;
		}
		
		return h;
	}

	/**
	 * @param windowManager
	 * @return the device screen's width
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static int getDisplayWidth(WindowManager windowManager) {
    
    	int w;
	    	
			// getSize does not exist before API 13, so the older getWidth call is used there.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				w = windowManager.getDefaultDisplay().getWidth();
			} else {
				Point size = new Point();
				windowManager.getDefaultDisplay().getSize(size);
				w = size.x;
			}
			return w;
		}
    
    /**
     * @param windowManager
     * @return true if the screen is at most 240 (width) and 320 (height), false otherwise
     */
    public static boolean isSmallDisplay(WindowManager windowManager) {
        // This depends on orientation: 240x320 is small, but the same screen in landscape reports
        // 320x240 and is not.
        return (getDisplayWidth(windowManager) <= 240 && getDisplayHeight(windowManager) <= 320);
    }

}
