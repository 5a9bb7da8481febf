/*
 * Holds a billing report whose four string fields Gson writes under the keys given by
 * SerializedName, and which is built through the nested Builder. The setters turn a Date and a
 * BillingFeedbackStatus into their string forms. build then copies the held values into a new
 * instance after checking that a date and a status are present; the error code and message may
 * stay null.
 */
package com.welrotec.gmcc.richclient.connector.action;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BillingFeedback {

    @SerializedName("billingDate")
    String billingDate;
    @SerializedName("billingErrorCode")
    String billingErrorCode;
    @SerializedName("billingErrorMsg")
    String billingErrorMsg;
    @SerializedName("billingStatus")
    String billingStatus;

    /**
     * Package-private so instances come from BillingFeedback.Builder or from Gson.
     */
    BillingFeedback() {}

    public static class Builder
    {
        private String billingDate;
        private String billingStatus;
        private String billingErrorCode;
        private String billingErrorMsg;

        public Builder()
        {
        }

        /**
         * Throws IllegalArgumentException when either mandatory value is null, including after a
         * setter was called with null, since that clears the stored value. A fresh instance is
         * returned on each call, so one builder can produce several.
         */
        public BillingFeedback build()
        {
            if ((this.billingDate == null) || (this.billingStatus == null)) {
                throw new IllegalArgumentException("Missing mandatory parameter.");
            }

            BillingFeedback feedback = new BillingFeedback();
            feedback.billingDate = this.billingDate;
            feedback.billingStatus = this.billingStatus;
            feedback.billingErrorCode = this.billingErrorCode;
            feedback.billingErrorMsg = this.billingErrorMsg;

            return feedback;
        }

        public Builder setBillingDate(Date date)
        {
            if (date == null) {
                this.billingDate = null;
            } else {
                // The 'Z' is printed as literal text, so the fields are rendered in UTC to match it.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // For example, the Date at epoch millisecond 0 gives "1970-01-01T00:00:00Z".
                this.billingDate = format.format(date);
            }
            return this;
        }

        public Builder setBillingErrorCode(String errorCode)
        {
            this.billingErrorCode = errorCode;
            return this;
        }

        public Builder setBillingErrorMsg(String errorMsg)
        {
            this.billingErrorMsg = errorMsg;
            return this;
        }

        public Builder setBillingStatus(BillingFeedbackStatus status)
        {
            if (status == null) {
                this.billingStatus = null;
            } else {
                // BillingFeedbackStatus does not override toString, so this stores the constant
                // name, e.g. "BILLING_RESPONSE_OK".
                this.billingStatus = status.toString();
            }
            return this;
        }
    }
}
