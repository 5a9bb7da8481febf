package com.welrotec.gmcc.richclient.authentication;

/**
 * This class represents the exception that may be thrown by the {@link AuthenticationFactory}
 * or {@link SMSAuthentication} class.
 */
public final class AuthenticationException extends Exception {

  /** serialVersionUID. */
  private static final long serialVersionUID = -673969061108816151L;

  /**
   * Constructor.
   * 
   * @param message
   *            the detail message which can be retrieved with the {@link #getMessage()} method.
   */
  public AuthenticationException(final String message) {
    // This exception is checked, so callers of getSMSAuthentication must handle configuration
    // failures.
    super(message);
  }

  /**
   * Constructor.
   * 
   * @param message
   *            the detail message which can be retrieved with the {@link #getMessage()} method.
   * @param cause
   *            the exception which has caused this exception
   */
  public AuthenticationException(final String message, final Throwable cause) {
    // Keeps the underlying failure available through getCause().
    super(message, cause);
  }
}
