package com.welrotec.gmcc.richclient.connector.action;

import com.google.gson.annotations.SerializedName;

/**
 * Parameters of a keep-alive answer: the SMS registration channel ("registrationParameters") and
 * the push channel ("pushNotificationChannelParameters"). Keys missing from the JSON leave the
 * defaults below.
 */
class KeepAliveParameters
{
  @SerializedName("smsShortCode")
  String smsShortCode;

  /**
   * -1 when the key is absent, which KeepAliveHandler reads as "no port".
   */
  @SerializedName("smsPort")
  int smsPort = -1;

  @SerializedName("gcmProjectId")
  String gcmProjectId;
}
