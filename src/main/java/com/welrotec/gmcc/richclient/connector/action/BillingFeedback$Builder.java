package com.welrotec.gmcc.richclient.connector.action;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds a BillingFeedback. The date and the status are required, and the error code and message
 * are optional.
 */
public class BillingFeedback$Builder
{
  private String billingDate;
  private String billingStatus;
  private String billingErrorCode;
  private String billingErrorMsg;

  public BillingFeedback$Builder()
  {
  }

  public BillingFeedback build()
  {
    // Passing null to setBillingDate or setBillingStatus clears the value, so that also makes
    // build() throw.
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

  public BillingFeedback$Builder setBillingDate(Date date)
  {
    if (date == null) {
      this.billingDate = null;
    } else {
      // The 'Z' is printed as literal text, not as an offset. The fields are rendered in the
      // formatter's default time zone.
      this.billingDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(date);
    }
    return this;
  }

  public BillingFeedback$Builder setBillingErrorCode(String errorCode)
  {
    this.billingErrorCode = errorCode;
    return this;
  }

  public BillingFeedback$Builder setBillingErrorMsg(String errorMsg)
  {
    this.billingErrorMsg = errorMsg;
    return this;
  }

  public BillingFeedback$Builder setBillingStatus(BillingFeedbackStatus status)
  {
    if (status == null) {
      this.billingStatus = null;
    } else {
      // Stores the enum constant name, so renaming a BillingFeedbackStatus constant changes the
      // value that is sent.
      this.billingStatus = status.toString();
    }
    return this;
  }
}
