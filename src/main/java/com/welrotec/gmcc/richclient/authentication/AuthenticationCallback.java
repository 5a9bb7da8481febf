package com.welrotec.gmcc.richclient.authentication;

/**
 * This interface is used for asynchronous authentication.<br>
 * An object implementing this interface is asked to be provided at the authentication method call to
 * provide a way to be notify of the operation result.
 */
public interface AuthenticationCallback {

	/**
	 * Method to be implemented, called with the outcome of
	 * {@link Authentication#authenticate(AuthenticationCallback)}; the result status is given by
	 * the {@link AuthenticationResult} object.
	 *
	 * @param result
	 *            the result of the authentication call
	 */
	void result(final AuthenticationResult result);
}
