/*
 * Holds a keep-alive answer read by Gson, exposing the request interval, app status and
 * registration channel, plus values flattened from the two nested KeepAliveParameters objects.
 * Each getter for a nested value falls back to a default when its object is absent.
 */
package com.welrotec.gmcc.richclient.connector.action;

import com.google.gson.annotations.SerializedName;

public class KeepAlive
{

  @SerializedName("pushNotificationChannelParameters")
  private KeepAliveParameters pushNotificationChannelParameters;

  @SerializedName("registrationChannel")
  private String registrationChannel;

  @SerializedName("registrationParameters")
  private KeepAliveParameters registrationParameters;

  @SerializedName("requestInterval")
  private long requestInterval;

  @SerializedName("appStatus")
  private String seedingState;

  public String getGcmProjectId()
  {
    if (this.pushNotificationChannelParameters != null)
      return this.pushNotificationChannelParameters.gcmProjectId;
    return null;
  }

  public String getRegistrationChannel() {
    return this.registrationChannel;
  }

  public long getRequestInterval() {
    return this.requestInterval;
  }

  public String getSeedingState() {
    return this.seedingState;
  }

  /**
   * Returns -1 both when registrationParameters is missing and when it lacks smsPort, since
   * KeepAliveParameters defaults that field to -1.
   */
  public int getSmsPort() {
    int i;
    if (this.registrationParameters != null)
      i = this.registrationParameters.smsPort;
    else
      i = -1;

    return i;
  }

  public String getSmsShortCode() {
    if (this.registrationParameters != null)
      return this.registrationParameters.smsShortCode;
    return null;
  }
}
