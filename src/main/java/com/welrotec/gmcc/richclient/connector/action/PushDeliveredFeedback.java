package com.welrotec.gmcc.richclient.connector.action;

import com.google.gson.annotations.SerializedName;

public class PushDeliveredFeedback
{
  private static final String HTTP_ERROR = "HTTP_";

  private static final String HTTP_SUCCESS = "HTTP_200";

  private static final String HTTP_TIMEOUT = "HTTP_TIMEOUT";

  @SerializedName("downloadChannel")
  String connectionType;

  @SerializedName("lastHttpStatus")
  String lastHttpStatus;

  /**
   * The attempt count is held and sent as a string, for example 3 becomes "3".
   */
  @SerializedName("attemptCount")
  String networkAttemptCount;

  @SerializedName("smsReceivedDate")
  String smsReceivedDate;

  /**
   * Package-private so instances come from PushDeliveredFeedback$Builder or from Gson.
   */
  PushDeliveredFeedback() {}
}
