/*
 * Builds a delivery report for a received push, serialized by Gson with the download channel, last
 * HTTP status, attempt count and received date, all as strings. Callers set values on Builder, and
 * build copies them onto a new instance. setLastException and setLastResponse both write the same
 * status field, so whichever of them runs last decides the value.
 */
package com.welrotec.gmcc.richclient.connector.action;

import com.google.gson.annotations.SerializedName;
import com.welrotec.gmcc.richclient.connector.response.IResponse;

import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PushDeliveredFeedback
{
  /**
   * Prefix joined with the HTTP status of a failed response.
   */
  private static final String HTTP_ERROR = "HTTP_";

  private static final String HTTP_SUCCESS = "HTTP_200";

  private static final String HTTP_TIMEOUT = "HTTP_TIMEOUT";

  @SerializedName("downloadChannel")
  String connectionType;

  @SerializedName("lastHttpStatus")
  String lastHttpStatus;

  @SerializedName("attemptCount")
  String networkAttemptCount;

  @SerializedName("smsReceivedDate")
  String smsReceivedDate;

  /**
   * Package-private so instances come from PushDeliveredFeedback.Builder or from Gson.
   */
  PushDeliveredFeedback() {}

  public static class Builder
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

    /**
     * Stored as decimal text, so 3 becomes "3".
     */
    public Builder setAttemptCount(int attemptCount)
    {
      this.networkAttemptCount = String.valueOf(attemptCount);
      return this;
    }

    public Builder setConnectionType(String connectionType)
    {
      this.connectionType = connectionType;
      return this;
    }

    public Builder setLastException(Throwable throwable)
    {
      // Cleared first, so a null throwable leaves the status null instead of keeping an earlier
      // value.
      this.lastHttpStatus = null;

      if (throwable == null)
        return this;

      // Walk the cause chain looking for a socket timeout
      Throwable cause;
      // Checks the throwable itself and then every cause. An IOException wrapping a
      // SocketTimeoutException therefore gives "HTTP_TIMEOUT".
      for (cause = throwable; cause != null; cause = cause.getCause()) {
        if (SocketTimeoutException.class.isInstance(cause)) {
          this.lastHttpStatus = HTTP_TIMEOUT;
          break;
        }
      }

      if (this.lastHttpStatus == null) {
        // Uses the outermost throwable, not the cause that was reached. Class.toString adds a
        // "class " prefix, and a null message appears as "null".
        this.lastHttpStatus = ("Unknown exception. " + throwable.getClass() + ":" + throwable.getMessage());
      }

      return this;
    }
    /**
     * A successful response gives "HTTP_200". A failed one with a GmccError status of 404 gives
     * "HTTP_404". A failed one with no GmccError leaves the previous status in place, and a null
     * response clears it.
     */
    public Builder setLastResponse(IResponse response) {
      if (response != null) {
        if (response.isSuccessful())
          this.lastHttpStatus = HTTP_SUCCESS;
        else if (response.getGmccError() != null)
          this.lastHttpStatus = (HTTP_ERROR + response.getGmccError().getHttpStatus());
      }
      else
        this.lastHttpStatus = null;

      return this;
    }

    public Builder setPushReceivedDate(Date date)
    {
      // The 'Z' is literal text, so the time is rendered in UTC.
      if (date != null) {
        // For the epoch instant, Date(0), this yields "1970-01-01T00:00:00Z". Locale.US keeps the
        // digits ASCII whatever the default locale is.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.smsReceivedDate = utc.format(date);
      }
      else {
        this.smsReceivedDate = null;
      }
      return this;
    }
  }
}
