/*
 * Push display modes: a notification or three popup sizes, stored per LocalOffer.
 */
package com.welrotec.gmcctemplate.enums;

public enum PushNotificationMode {
    NOTIFICATION,
    POPUP_SMALL,
    POPUP_MEDIUM,
    POPUP_LARGE;
}
