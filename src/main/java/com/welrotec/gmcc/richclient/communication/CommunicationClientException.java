/*
 * Checked exception declared by CommunicationClient.execute; GMCCConnectorInternal rewraps it as a
 * GMCCConnectorException that keeps it as the cause.
 */
package com.welrotec.gmcc.richclient.communication;

/**
 * Exception returned by the communication client
 * 
 * 
 */
public class CommunicationClientException extends Exception {

  private static final long serialVersionUID = 1L;

  public CommunicationClientException(String message) {
    super(message);
  }

  public CommunicationClientException(String message, Throwable cause) {
    super(message, cause);
  }

}
