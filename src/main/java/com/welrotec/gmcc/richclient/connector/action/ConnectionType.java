/*
 * Names three network types whose toString returns a lowercase label, such as "wifi" for WIFI.
 */
package com.welrotec.gmcc.richclient.connector.action;

public enum ConnectionType
{
  MOBILE("mobile"), WIFI("wifi"), UNKNOWN("unknown");

  private String label;

  private ConnectionType(String label) { this.label = label; }

  public final String toString()
  {
    return this.label;
  }
}
