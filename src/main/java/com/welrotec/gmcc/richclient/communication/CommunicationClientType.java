package com.welrotec.gmcc.richclient.communication;

/**
 * Valid types of client that can be requested from the factory.
 * 
 * 
 */
public enum CommunicationClientType {
  /**
   * GMCCConnector fetches images over HTTP. All other requests go over HTTPS.
   */
  HTTP, HTTPS
}
