package com.welrotec.gmcctemplate.util;

import com.welrotec.gmcctemplate.enums.PushNotificationMode;

/**
 * Constants of the GMCC template
 */
public class Constants {

    /**
     * How an offer is shown when it does not say
     */
    public static final PushNotificationMode DEFAULT_NOTIFICATION_MODE = PushNotificationMode.NOTIFICATION;

    /**
     * Notification constants
     */
    public static class NotificationConstants {
        /**
         * Off/on durations in milliseconds: wait 0, vibrate 300, pause 200, vibrate 300
         */
        public static final long[] VIBRATION_PATTERN = { 0, 300, 200, 300 };
    }
}
