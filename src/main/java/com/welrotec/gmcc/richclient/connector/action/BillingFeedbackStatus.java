/*
 * Lists the billing states that BillingFeedback.Builder stores by constant name.
 */
package com.welrotec.gmcc.richclient.connector.action;

public enum BillingFeedbackStatus {

    NONE,
    BILLING_REQUESTED,
    BILLING_REQUEST_RECEIVED,
    BILLING_REQUEST_KO,
    BILLING_RESPONSE_OK,
    BILLING_RESPONSE_KO
}
