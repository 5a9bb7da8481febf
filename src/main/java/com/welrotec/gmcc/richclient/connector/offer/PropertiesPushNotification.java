/*
 * Read-only pair of the push notification mode and teasing message strings, created by
 * Properties.getPushNotification and read back by the Properties copy constructor.
 */
package com.welrotec.gmcc.richclient.connector.offer;

public class PropertiesPushNotification
    {

        @SuppressWarnings("unused")
		private String pushNotificationMode;
        @SuppressWarnings("unused")
		private String pushTeasingMessage;

        PropertiesPushNotification()
           {
        }

        /**
         * Mode first, then teasing message; both are Strings, so swapped arguments still compile.
         */
        PropertiesPushNotification(String pushNotificationMode, String pushTeasingMessage)
           {
            this.pushNotificationMode = pushNotificationMode;
            this.pushTeasingMessage = pushTeasingMessage;
        }

        public String getPushNotificationMode()
           {
            return pushNotificationMode;
        }

        public String getPushTeasingMessage()
           {
            return pushTeasingMessage;
        }
    }
