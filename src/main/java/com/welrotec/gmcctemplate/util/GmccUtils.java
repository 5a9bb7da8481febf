package com.welrotec.gmcctemplate.util;

import android.content.Context;

import com.welrotec.gmcc.richclient.connector.GMCCConnector;

/**
 * Helpers of the GMCC template
 */
public class GmccUtils {
    private static final String PREFERENCES_NAME = "gmcc_template";
    private static final String KEY_PHONE_NUMBER = "phone_number";

    /**
     * Keeps the phone number the subscriber was authenticated with. A null number removes it.
     *
     * @param context the Android context
     * @param phoneNumber the phone number, or null
     */
    public static void savePhoneNumber(Context context, String phoneNumber) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_PHONE_NUMBER, phoneNumber)
                .apply();
    }

    /**
     * @return true when the library holds credentials of the device
     */
    public static boolean isAuthenticated() {
        return GMCCConnector.getInstance().isAuthenticated();
    }
}
