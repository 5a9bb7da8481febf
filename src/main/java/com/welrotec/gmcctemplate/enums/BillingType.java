/*
 * Enumerates three billing kinds: SMS, CUSTOM and NONE.
 */
package com.welrotec.gmcctemplate.enums;

public enum BillingType {
    SMS,
    CUSTOM,
    NONE
}
