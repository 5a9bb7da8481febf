package com.welrotec.gmcc.richclient.connector.action;

import com.google.gson.annotations.SerializedName;

public class BillingFeedback {

    @SerializedName("billingDate")
    String billingDate;
    @SerializedName("billingErrorCode")
    String billingErrorCode;
    /**
     * Optional: stays null unless the builder was given an error code or message.
     */
    @SerializedName("billingErrorMsg")
    String billingErrorMsg;
    @SerializedName("billingStatus")
    String billingStatus;

    /**
     * Package-private so instances come from BillingFeedback$Builder or from Gson.
     */
    BillingFeedback() {}
}
