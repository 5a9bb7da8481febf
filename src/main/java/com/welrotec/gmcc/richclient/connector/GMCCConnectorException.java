package com.welrotec.gmcc.richclient.connector;

/**
 * Exception class for the SDK.
 * 
 * 
 */
public class GMCCConnectorException extends Exception {

  private static final long serialVersionUID = 2139392067039267117L;

  /** indicates whether the situation is fatal or not - default is false */

  private boolean fatal = false;

  /**
   * Instantiates a new instance
   * 
   * @param message the message to include in the exception
   */
  GMCCConnectorException(String message) {
    // Constructors are package-private, so only connector classes create this exception.
    super(message);
  }

  /**
   * Instantiates a new instance
   * 
   * @param message the message to include in the exception
   * @param cause the root exception to include
   */
  GMCCConnectorException(String message, Throwable cause) {
    super(message, cause);
  }

  public boolean isFatal() {
    // fatal starts false and no constructor sets it.
    return fatal;
  }
}
