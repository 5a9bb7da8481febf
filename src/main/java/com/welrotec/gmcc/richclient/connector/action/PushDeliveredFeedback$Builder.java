package com.welrotec.gmcc.richclient.connector.action;

import com.welrotec.gmcc.richclient.connector.response.IResponse;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * setLastException and setLastResponse write the same lastHttpStatus field, so whichever is called
 * last decides the value.
 */
public class PushDeliveredFeedback$Builder
{
  private String connectionType;
  private String lastHttpStatus;
  private String networkAttemptCount;
  private String smsReceivedDate;

  public PushDeliveredFeedback build()
  {
    PushDeliveredFeedback pushDeliveredFeedback = new PushDeliveredFeedback();
    pushDeliveredFeedback.networkAttemptCount = this.networkAttemptCount;
    pushDeliveredFeedback.smsReceivedDate = this.smsReceivedDate;
    pushDeliveredFeedback.lastHttpStatus = this.lastHttpStatus;
    pushDeliveredFeedback.connectionType = this.connectionType;
    return pushDeliveredFeedback;
  }

  public PushDeliveredFeedback$Builder setAttemptCount(int attemptCount)
  {
    this.networkAttemptCount = String.valueOf(attemptCount);
    return this;
  }

  public PushDeliveredFeedback$Builder setConnectionType(String connectionType)
  {
    this.connectionType = connectionType;
    return this;
  }

  public PushDeliveredFeedback$Builder setLastException(Throwable throwable)
  {
    // Cleared first so a status left by an earlier call never survives. A null throwable leaves it
    // null.
    this.lastHttpStatus = null;

    if (throwable == null)
      return this;

    // Walk the cause chain looking for a socket timeout
    Object cause;
    // A timeout anywhere in the cause chain counts, even when it is wrapped in other exceptions.
    for (cause = throwable; cause != null; cause = ((Throwable)cause).getCause()) {
      if (SocketTimeoutException.class.isInstance(cause)) {
        this.lastHttpStatus = "HTTP_TIMEOUT";
        break;
      }
    }

    if (this.lastHttpStatus == null) {
      // Uses the outer throwable, not the cause, for example "Unknown exception. class
      // java.io.IOException:reset".
      this.lastHttpStatus = ("Unknown exception. " + throwable.getClass() + ":" + throwable.getMessage());
    }

    return this;
  }
  public PushDeliveredFeedback$Builder setLastResponse(IResponse response) {
    // A failed response with a null error leaves the previous status unchanged.
    if (response != null) {
      if (response.isSuccessful())
        this.lastHttpStatus = "HTTP_200";
      else if (response.getGmccError() != null)
        this.lastHttpStatus = ("HTTP_" + response.getGmccError().getHttpStatus());
    }
    else
      this.lastHttpStatus = null;

    return this;
  }

  public PushDeliveredFeedback$Builder setPushReceivedDate(Date date)
  {
    // The 'Z' is literal text. The time is rendered in the formatter's default time zone.
    if (date != null)
      this.smsReceivedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).format(date);
    else {
      this.smsReceivedDate = null;
    }
    return this;
  }
}
