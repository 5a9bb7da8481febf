package com.welrotec.smsnotification;

import android.content.Context;
import android.os.Bundle;

/**
 * SMS handler interface
 */
public interface SMSHandler {
    /**
     * Handling of incoming SMS
     * @param context an application context
     * @param extras SMS data
     */
    void handleSMS(final Context context, final Bundle extras);
}
